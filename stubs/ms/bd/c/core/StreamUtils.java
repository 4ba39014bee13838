// Stands in for the missing part of the ByteDance MetaSec fragment (ms.bd.c.core): checks the values a
// request needs before it is sent.
package ms.bd.c.core;

public final class StreamUtils {
    private StreamUtils() {
    }

    /** True when every value is present and not empty. */
    public static boolean verify(String[] values) {
        if (values == null) return false;
        for (String value : values) {
            if (value == null || value.isEmpty()) return false;
        }
        return true;
    }
}
