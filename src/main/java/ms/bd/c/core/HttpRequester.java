/*
 * Dispatches three request codes to abstract download, GET and POST methods, passing the URL in
 * strArg and the remaining arguments in an Object array. A StreamUtils.verify check runs before
 * any dispatch. Unknown codes go to the parent Handler, and the closeQuietly helpers let
 * subclasses release streams without throwing.
 */
package ms.bd.c.core;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class HttpRequester extends HandlerRegistry.Handler {
    @Override
    public Object handle(int code, int intArg, long longArg, String strArg, Object object) throws Throwable {
        // When the check fails, every code returns null, including codes that would otherwise
        // reach super.handle.
        if(!StreamUtils.verify(new String[]{(String) Forwarder.call(16777217, 0, 0L, "", new byte[]{})})){
            return null;
        }
        switch (code){
            case 196611:
                // Object array layout here is download path, then headers.
                Object[] results = downloadFile(strArg, (String)((Object[])object)[0], (String)((Object[])object)[1]);
                return results;
            case 196610:
                // Object array layout here is accept type, then headers.
                results = getWithHeaders(strArg, (String)((Object[])object)[0], (String)((Object[])object)[1]);
                return results;
            case 196609:
                // Object array layout here is body bytes, content type, then headers.
                results = postRequest(strArg, (byte[])((Object[])object)[0], (String)((Object[])object)[1], (String)((Object[])object)[2]);
                return results;
            default:
                return super.handle(code, intArg, longArg, strArg, object);
        }
    }

    public abstract Object[] downloadFile(String urlString, String downloadPath, String headers);

    public abstract Object[] getWithHeaders(String urlString, String acceptType, String headers);

    public abstract Object[] postRequest(String urlString, byte[] postBytes, String contentType, String headers);

    /**
     * Accepts null, and routes an IOException to Forwarder.call instead of rethrowing, so a
     * finally block that calls it cannot throw.
     */
    protected void closeQuietly(InputStream in){
        if(in != null){
            try {
                in.close();
            } catch (IOException e) {
                Forwarder.call(16777217, 0, 0L, "", new byte[]{});
            }
        }
    }

    protected void closeQuietly(OutputStream out){
        if(out != null){
            try {
                out.close();
            } catch (IOException e) {
                Forwarder.call(16777217, 0, 0L, "", new byte[]{});
            }
        }
    }
}
