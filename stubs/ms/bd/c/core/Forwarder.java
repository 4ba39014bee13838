// Stands in for the missing part of the ByteDance MetaSec fragment (ms.bd.c.core): the bridge into the
// native security library, which is not present here. Its strings stay hidden: nothing is decoded.
package ms.bd.c.core;

public final class Forwarder {
    private Forwarder() {
    }

    /** Native entry of the MetaSec library (not loaded here: calling it fails with UnsatisfiedLinkError). */
    public static native Object call(int code, int intArg, long longArg, String strArg, Object object);
}
