// Stands in for the missing part of the ByteDance MetaSec fragment (ms.bd.c.core): the Java side of the
// native library's callbacks; a Handler answers one coded request.
package ms.bd.c.core;

public final class HandlerRegistry {
    private HandlerRegistry() {
    }

    public abstract static class Handler {
        /** Codes a subclass does not know are answered with null. */
        public Object handle(int code, int intArg, long longArg, String strArg, Object object) throws Throwable {
            return null;
        }
    }
}
