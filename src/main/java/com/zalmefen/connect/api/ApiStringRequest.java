/*
 * Turns a Volley network response into its body text for ApiRequest. It first tries to read the
 * bytes as gzip; when that fails, it decodes them as plain text, so compressed and uncompressed
 * bodies reach the listener the same way.
 */
package com.zalmefen.connect.api;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Map;
import java.util.zip.GZIPInputStream;

/**
 * ApiRequest whose response is the body text itself rather than a parsed class. Auth headers,
 * error delivery and the notify hooks are those of ApiRequest.
 */
public class ApiStringRequest extends ApiRequest<String> {

    public ApiStringRequest(int method, String url, Map<String, String> params, RequestCallback callback,
                            ApiResponseListener<String> responseListener, ApiErrorListener errorListener) {
        // String.class is handed to ApiRequest as the response type, matching the String this
        // subclass delivers.
        super(method, url, String.class, params, callback, responseListener, errorListener);
    }

    /**
     * The body is gunzipped when it is gzip, else decoded with the header charset.
     */
    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        String body;
        try {
            // The GZIPInputStream constructor reads the gzip header, so a body that is not gzip
            // throws here and is decoded as plain text in the catch block.
            InputStream in = new GZIPInputStream(new ByteArrayInputStream(response.data));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            in.close();
            // Decompressed bytes are always read as UTF-8; the header charset is used only on the
            // plain-text path.
            body = new String(out.toByteArray(), "UTF-8");
        } catch (Exception e) {
            try {
                body = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
            } catch (Exception ex) {
                // The platform default charset is the last resort when the header charset cannot
                // be used.
                body = new String(response.data);
            }
        }
        // Parsing never reports an error: any bytes become some string.
        return Response.success(body, HttpHeaderParser.parseCacheHeaders(response));
    }
}
