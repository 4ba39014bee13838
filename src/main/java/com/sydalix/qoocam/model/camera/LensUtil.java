package com.sydalix.qoocam.model.camera;

import android.util.Log;

import com.sydalix.common.util.LogU;
import com.sydalix.qoocam.model.configure.GlobalSetting;
import com.sydalix.qoocam.model.media.Media;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads lens calibration strings from a media file, a lens text file or the connected camera, and
 * always leaves the caller's list refilled.
 */
public class LensUtil {
    private static final int PHOTO_PARAM_SEARCH_BLOCK_SIZE = 5 * 1024;
    private static final int VIDEO_PARAM_SEARCH_BLOCK_SIZE = 3 * 1024 * 1024;
    /**
     * Hex text searched for in the decoded file bytes; each hit marks the start of one lens
     * parameter record.
     */
    private static final String SEARCH_PATTERN = "4b614e44614f43406d455261";

    // mediaType: 1 = photo, 0 = video
    public static boolean getLensParams(int mediaType, String mediaFilePath, List<String> paramStrList) {
        boolean result = false;
        // The caller's list is cleared first, so it only ever holds this call's results.
        paramStrList.clear();
        if (mediaFilePath != null) {
            if (mediaType == Media.MEDIA_TYPE_PHOTO) {
                LogU.d("mediaType photo");
                result = getLensFromPhoto(mediaFilePath, paramStrList);
            } else if (mediaType == Media.MEDIA_TYPE_VIDEO) {
                LogU.d("mediaType video");
                result = getLensFromVideo(mediaFilePath, paramStrList);
            }
            if (result) {
                // A photo succeeds with only two records, so the third slot is taken from the
                // camera's lens 2 to keep three entries.
                if (paramStrList.size() < 3) {
                    paramStrList.add(CameraManager.getInstance().getCamera().getLensParams(2, false));
                }
            }

        }
        // On failure, including a null path or an unknown media type, all three entries come from
        // the camera instead.
        if (!result) {
            paramStrList.clear();
            for (int i = 0; i < 3; i++) {
                paramStrList.add(CameraManager.getInstance().getCamera().getLensParams(i, false));
            }
        }

        LogU.d("getLensParams. result = " + result);
        return result;
    }


    public static boolean getLensParamsFromFile(String path, List<String> paramLists) {
        return getLensParamsFromFile(path, paramLists, 3);
    }

    /**
     * Returns true only when the file yields at least camerNum lines; otherwise the list holds the
     * camera's values instead of the lines read.
     */
    public static boolean getLensParamsFromFile(String path, List<String> paramStrList, int camerNum) {

        paramStrList.clear();
        boolean result = false;
        File lensFile = new File(path);
        // For a directory, the first entry ending in "8k.txt" is used; with no match the directory
        // path itself is read and gives no lines.
        if (lensFile.exists() && lensFile.isDirectory()) {
            if (lensFile.listFiles() != null && lensFile.listFiles().length > 0) {
                for (File file : lensFile.listFiles()) {
                    if (file.getAbsolutePath().endsWith("8k.txt")) {
                        path = file.getAbsolutePath();
                        break;
                    }
                }
            }
        } else if (!path.endsWith(".txt")) {
            // Keeps the text before the last '/', so a path such as "/a/b" becomes "/a/lens.txt";
            // a path without '/' makes substring throw.
            path = path.substring(0, path.lastIndexOf('/')) + "/lens.txt";
        }
        paramStrList.addAll(getLensFromFile(path));
        LogU.d("paramStrList size " + paramStrList.size());

        if (paramStrList.size() < camerNum) {
            // A short file's lines are dropped, so entry i is the camera's lens i.
            paramStrList.clear();
            for (int i = 0; i < camerNum; i++) {
                try {
                    paramStrList.add(GlobalSetting.mCamera.getLensParams(i));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            result = true;
        }

        LogU.d("getLensParams. result = " + result);
        return result;
    }

    /**
     * Only the first 5 KB of the photo are searched; records past that are not found.
     */
    public static boolean getLensFromPhoto(String path, List<String> paramStrList) {

        try (RandomAccessFile file = new RandomAccessFile(path, "r")) {
            byte[] buffer = new byte[PHOTO_PARAM_SEARCH_BLOCK_SIZE];
            file.read(buffer);
            String mWholeString = new String(buffer, "UTF-8");
            Log.d("KMP", "mWholeString length = " + mWholeString.length());
            Log.d("KMP", "string:" + '\n' + mWholeString);
            KMPSearchParams(SEARCH_PATTERN, mWholeString, paramStrList);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Two records are enough for a photo; getLensParams supplies the third.
        if (paramStrList.size() >= 2) {
            return true;
        }
        return false;
    }


    public static boolean getLensFromVideo(String path, List<String> paramStrList) {
        try (RandomAccessFile file = new RandomAccessFile(path, "r")) {
            byte[] buffer = new byte[VIDEO_PARAM_SEARCH_BLOCK_SIZE];
            long fileSize = file.length();
            LogU.d("dsj fileSize = " + fileSize);
            // Searches the last 3 MB of the video; a shorter file is searched from its start.
            file.seek(Math.max(0, fileSize - VIDEO_PARAM_SEARCH_BLOCK_SIZE));
            file.read(buffer);
            String mWholeString = new String(buffer, "UTF-8");

            KMPSearchParams(SEARCH_PATTERN, mWholeString, paramStrList);


        } catch (Exception e) {
            e.printStackTrace();
        }

        // A video needs exactly three records to count as found.
        if (paramStrList.size() == 3) {
            return true;
        }
        return false;
    }

    /**
     * Replaces any existing file with paramStr in the platform default charset; always returns
     * false, even when the write works.
     */
    public static boolean saveLensToFile(String path, String paramStr) {
        File lensFile = new File(path);
        if (lensFile.exists()) {
            lensFile.delete();
        }
        try {
            FileOutputStream fos = new FileOutputStream(path);
            fos.write(paramStr.getBytes());
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Returns one entry per line; an unreadable file gives an empty list rather than an exception.
     */
    public static List<String> getLensFromFile(String path) {
        List<String> lensStrList = new ArrayList<String>();
        try {
            InputStream inputStream = new FileInputStream(path);
            InputStreamReader isr = new InputStreamReader(inputStream);
            BufferedReader br = new BufferedReader(isr);
            String line;
            while ((line = br.readLine()) != null) {
                LogU.d(" path=" + path + " line= " + line);
                lensStrList.add(line);
            }
            inputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return lensStrList;
    }

    /**
     * Knuth-Morris-Pratt search for pat in txt that stops after three matches and keeps each
     * match's record that ends in "ffffffff".
     */
    public static void KMPSearchParams(String pat, String txt, List<String> list) {
        int M = pat.length();
        int N = txt.length();
        int matchCount = 0;

        // create lps[] that will hold the longest prefix suffix
        // values for pattern
        int lps[] = new int[M];

        // Preprocess the pattern (calculate lps[] array)
        computeLPSArray(pat, M, lps);

        int i = 0;  // index for txt[]
        int j = 0;  // index for pat[]
        // matchCount counts every match, including ones rejected below, so at most three matches are
        // examined.
        while (i < N && matchCount < 3) {
            if (pat.charAt(j) == txt.charAt(i)) {

                j++;
                i++;
            }
            if (j == M) {
                matchCount++;
                // Takes 226 characters from the match start; a match closer than 226 characters to
                // the end of txt makes substring throw.
                String tmpStr = txt.substring(i - j, i - j + 226);
                // Prefixes the 1-based match number, so the record is 227 characters and the
                // checked slice 217 to 225 is the eight characters just before the last one.
                tmpStr = matchCount + tmpStr;
                String subStr = tmpStr.substring(217, 225);
                if (subStr.equals("ffffffff")) {
                    list.add(tmpStr);
                }
                // After a full match j equals M, so it is stepped back to M-1 before lps is read,
                // letting overlapping matches continue.
                j--;
                j = lps[j];

            }

            // mismatch after j matches
            else if (i < N && pat.charAt(j) != txt.charAt(i)) {
                // Do not match lps[0..lps[j-1]] characters,
                // they will match anyway
                if (j != 0)
                    j = lps[j - 1];
                else
                    i = i + 1;
            }
        }
    }

    // Fills lps[] for given pattern pat[0..M-1]
    private static void computeLPSArray(String pat, int M, int[] lps) {
        // length of the previous longest prefix suffix
        int len = 0;
        int i = 1;
        lps[0] = 0;  // lps[0] is always 0

        // the loop calculates lps[i] for i = 1 to M-1
        while (i < M) {
            if (pat.charAt(i) == pat.charAt(len)) {
                len++;
                lps[i] = len;
                i++;
            } else // (pat[i] != pat[len])
            {
                // This is tricky. Consider the example.
                // AAACAAAA and i = 7. The idea is similar
                // to search step.
                if (len != 0) {
                    // Falls back to the next shorter border without advancing i; for "AAACAAAA" at
                    // i = 7, len goes from 3 to lps[2] = 2, which then matches.
                    len = lps[len - 1];

                    // Also, note that we do not increment
                    // i here
                } else // if (len == 0)
                {
                    lps[i] = len;
                    i++;
                }
            }
        }
    }
}
