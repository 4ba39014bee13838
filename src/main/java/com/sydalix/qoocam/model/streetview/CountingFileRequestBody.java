/*
 * Streams a file into an OkHttp request in reads of at most 2048 bytes, and calls an optional
 * listener with the running byte total after each read has been flushed.
 */
package com.sydalix.qoocam.model.streetview;

import java.io.File;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;

/**
 * A request body that sends a file and reports, after each segment written, how many bytes have
 * gone out so far.
 */
public class CountingFileRequestBody extends RequestBody {

    private static final int SEGMENT_SIZE = 2048;

    private final File file;
    private final ProgressListener listener;
    private final String contentType;

    public CountingFileRequestBody(File file, String contentType, ProgressListener listener) {
        this.file = file;
        this.contentType = contentType;
        this.listener = listener;
    }

    @Override
    public long contentLength() {
        // The declared length is the file's size, so the listener's last total equals it when the
        // file does not change during the upload.
        return file.length();
    }

    @Override
    public MediaType contentType() {
        return MediaType.parse(contentType);
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        try (Source source = Okio.source(file)) {
            // The total restarts at 0 on every writeTo call.
            long total = 0;
            long read;
            // Each read moves up to SEGMENT_SIZE bytes straight into the sink's own buffer and
            // returns -1 at end of file; a 5000-byte file gives reads of 2048, 2048 and 904.
            while ((read = source.read(sink.buffer(), SEGMENT_SIZE)) != -1) {
                total += read;
                // Flushing before reporting pushes each segment on, so the total counts bytes
                // handed onward, not bytes still sitting in the buffer.
                sink.flush();
                if (listener != null) {
                    listener.transferred(total);
                }
            }
        }
    }

    public interface ProgressListener {
        void transferred(long num);
    }
}
