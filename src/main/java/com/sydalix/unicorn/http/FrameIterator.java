/*
 * Splits a multipart HTTP response body into frames. The constructor wraps the connection's input
 * in a buffered stream and fixes the boundary string. Each next() call skips lines until that
 * boundary, reads header lines up to a blank line, and then reads exactly the number of bytes
 * given by the content-length header. readLine consumes the stream one line at a time using mark
 * and reset, so the bytes after a line end stay buffered for the next read. hasNext, next and
 * close synchronize on the iterator and share the hasNext flag, which goes false at the end
 * marker, on an I/O failure or on close.
 */
package com.sydalix.unicorn.http;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/*
 * Iterates over the frames of a multipart http stream
 * */
public class FrameIterator implements Iterator<byte[]> {
    private final String TAG = "FrameIterator";
    private final static String CONTENT_LENGTH_HEADER = "content-length";
    private InputStream stream;
    private boolean hasNext;
    private String boundary;

    private byte LF = (byte) '\n';
    private byte CR = (byte) '\r';
    private final int FRAME_CAPCITY = 512;
    public FrameIterator(HttpURLConnection conn, String boundaryPart) throws IOException {
        Log.d(TAG, "FrameIterator boundaryPart " + boundaryPart);
        // The boundary always carries a "---" prefix: "frame" becomes "---frame", while "---frame"
        // is kept as given.
        boundary = boundaryPart.startsWith("---") ? boundaryPart : "---" + boundaryPart;
        stream = new BufferedInputStream(conn.getInputStream(),
                8192);
        hasNext = true;
    }

    @Override
    public boolean hasNext() {
        synchronized (this) {
            return hasNext;
        }
    }

    // return frame 
    public byte[] next() {
        synchronized (this) {
            int totalRead = 0;
            // Stays empty when the content-length header is missing, unparsable or negative, so
            // the caller gets a zero-length frame while hasNext remains true.
            byte[] frame = {};
            try {
                readUntilBoundary();
                Map<String, String> headers = readHeaders();
                String contentLength = headers.get(CONTENT_LENGTH_HEADER);
                Log.d(TAG, "next contentLength " + contentLength);
                
                int frameLength;
                try {
                    // A missing header gives null here, which parseInt rejects with
                    // NumberFormatException.
                    frameLength = Integer.parseInt(contentLength);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    return frame;
                }
                if (frameLength < 0) {
                    return frame;
                }
                byte[] chunk = new byte[8192];
                ByteArrayOutputStream frameBuffer = new ByteArrayOutputStream(
                        Math.min(frameLength, chunk.length));
                // Loops because a single read can return fewer bytes than asked for. Each read is
                // capped at the bytes still owed, so a length of 20000 takes at least three reads
                // (8192, 8192, 3616) and nothing of the next part is consumed.
                while (totalRead < frameLength) {
                    int bytesRead = stream.read(chunk, 0, Math.min(chunk.length,
                            frameLength - totalRead));
                    if (bytesRead < 0) {
                        // The stream ending before the frame is complete becomes an IOException,
                        // which clears hasNext and makes next return null.
                        throw new EOFException();
                    }
                    frameBuffer.write(chunk, 0, bytesRead);
                    totalRead += bytesRead;
                }
                frame = frameBuffer.toByteArray();

                // 返回frame数据
                return frame;
            } catch (IOException e) {
                e.printStackTrace();
                hasNext = false;
            }
            // null, rather than an empty array, signals an I/O failure.
            return null;
        }
    }

    /**
     * Returns the next line with surrounding whitespace trimmed, which includes the CR of a CRLF
     * ending; lines longer than 512 bytes are gathered across several reads.
     */
    private String readLine() throws IOException {
        byte[] buf = new byte[FRAME_CAPCITY];
        StringBuilder sb = new StringBuilder();
        while (true) {
            // The mark allows rewinding over this read, which is at most FRAME_CAPCITY bytes, so
            // the mark is still valid at reset.
            stream.mark(FRAME_CAPCITY);
            int bytesRead = stream.read(buf, 0, FRAME_CAPCITY);
            if (bytesRead < 0) {
                Log.e(TAG, " read line failed ");
                if (sb.length() == 0) {
                    // At end of stream with nothing collected the caller gets EOFException;
                    // partial text without a line end is returned as a final line.
                    throw new EOFException();
                }
                break;
            }

            int i = 0;
            for (i=0; i < bytesRead; ++i) {
                if (buf[i] == LF) {
                    // Rewinds and re-reads only up to and including the LF, leaving the bytes
                    // after it in the stream for the next read.
                    stream.reset();
                    stream.read(buf, 0, i+1);
                    // Bytes are decoded with the platform default charset.
                    sb.append(new String(buf, 0, i));
                    return sb.toString().trim();
                }
            }

            String content = new String(buf, 0, bytesRead);
            Log.d(TAG, "capacity= " + FRAME_CAPCITY + " bytes " + bytesRead + " string " + content);
            sb.append(content);
        }

        String reqContent = sb.toString();
        return reqContent.trim();
    }

    /**
     * Discards lines until the boundary line; the boundary followed by "---" marks the end of the
     * stream and clears hasNext.
     */
    private void readUntilBoundary() throws IOException {
        while (true) {  
            String line = readLine();
            if (boundary.equals(line)) {
                break;
            } else if (!hasNext) {
                break; 
            }
            // check end 
            if (line != null  && line.equals(boundary + "---")) {
                hasNext = false;
                break;
            }
        }
    }

    /**
     * Header names are lowercased so the content-length lookup ignores case. A line without ": "
     * is skipped, and for "Key: a: b" only "a" is kept as the value.
     */
    private Map<String, String> readHeaders() throws IOException {
        HashMap<String, String> headers = new HashMap<String, String>();

        while (true) {
            String headerLine = readLine();
            Log.d(TAG, "readHeaders " + headerLine);
            if (headerLine == null
                    || headerLine.trim().length() == 0) {
                break;
            } else {
                String[] parts = headerLine.split(": ");
                if (parts.length > 1) {
                    headers.put(parts[0].toLowerCase(), parts[1]);
                }
            }
        }

        return headers;
    }

    /**
     * Also ends iteration loops that test hasNext; closing the stream makes further reads fail.
     */
    synchronized void close() {
        hasNext = false;
        try {
            stream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
