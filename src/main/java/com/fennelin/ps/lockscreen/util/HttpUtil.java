/*
 * Fetches a URL with HTTP GET and returns the body in one of three forms: the raw entity, a
 * readable stream, or the whole body as a string. fetchString calls openStream, which calls
 * fetchEntity. A non-200 status makes fetchEntity return null, and each level above passes that
 * null straight up. When the response's Content-Encoding mentions gzip, the body is unwrapped with
 * MultiMemberGzipInputStream, which goes on to the next gzip member each time one ends.
 */
package com.fennelin.ps.lockscreen.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;

public class HttpUtil {

    private static final String TAG = HttpUtil.class.getName();

    public static HttpEntity fetchEntity(String url) throws IOException, UnsupportedEncodingException {
        HttpGet get = new HttpGet(url);
        // Because gzip is requested here, openStream has to check Content-Encoding before handing
        // out the stream.
        get.addHeader("Accept-Encoding", "gzip");
        HttpResponse response = HttpClientHolder.getClient().execute(get);
        if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
            // Any status other than 200, for example 404 or 304, aborts the request and yields
            // null instead of an entity.
            get.abort();
            return null;
        }

        return response.getEntity();
    }

    public static InputStream openStream(String url) {
        try {
            HttpEntity httpEntity = fetchEntity(url);
            if (httpEntity == null) {
                return null;
            }

            if (httpEntity.getContentEncoding() != null) {
                String encoding = httpEntity.getContentEncoding().getValue();
                // The test is contains, so a value such as "x-gzip" is unwrapped too.
                if (encoding.contains("gzip")) {
                    return new MultiMemberGzipInputStream(httpEntity.getContent());
                }
            }
            return httpEntity.getContent();
        } catch (IOException e) {
            // The IOException leaves openStream without being declared, so callers such as
            // fetchString can still receive it unchanged.
            throw HttpUtil.<RuntimeException>sneakyThrow(e);
        }
    }

    public static String fetchString(String url) throws UnsupportedEncodingException {
        InputStream is = openStream(url);
        if (is == null) {
            return null;
        }

        ByteArrayOutputStream body = new ByteArrayOutputStream();
        int len;
        byte[] buffer = new byte[1024];
        try {
            while ((len = is.read(buffer)) != -1) {
                body.write(buffer, 0, len);
            }
        } catch (IOException e) {
            // A read failure is only printed, and the bytes read up to that point are still
            // decoded and returned.
            e.printStackTrace();

        } finally {
            if(is!=null) {
                try {
                    is.close();
                } catch (IOException e) {
                }
            }
        }
        // The bytes are decoded as UTF-8 whatever charset the response declares.
        return body.toString("UTF-8");
    }

    // 不声明受检异常而将其原样抛出
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call site and the cast is erased, so the
        // original checked exception is thrown as is. The RuntimeException return type lets the
        // caller write "throw" so the compiler sees that the path ends.
        throw (T) thrown;
    }
}
