/*
 * Rewrites every call that passes through the OkHttp client. A request body is read as UTF-8,
 * passed through NetData.wrap, URL-encoded and sent as the single form field data, keeping the
 * method. A response body must be a JSON object whose data string NetData.parse turns into JSON,
 * which is put back as a nested object. Any failing step throws IOException, which Retrofit
 * reports as a failure.
 */
package net.welbedex.sdk.data.api;

import android.support.annotation.NonNull;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.Charset;

import net.welbedex.sdk.util.NetData;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;

import org.json.JSONObject;

// Wraps the request body into a form "data" field and unwraps the "data" field of responses.
final class CryptoInterceptor implements Interceptor {

    private static final Charset utf8 = Charset.forName("UTF-8");
    private static final MediaType formMediaType = MediaType.parse("application/x-www-form-urlencoded; charset=UTF-8");
    private static final MediaType jsonMediaType = MediaType.parse("application/json; charset=UTF-8");

    @Override
    public Response intercept(@NonNull Chain chain) throws IOException {

        Request request = chain.request();
        RequestBody body = request.body();
        // Requests without a body, such as GET, pass through unchanged.
        if (body != null) {
            Buffer buffer = new Buffer();
            body.writeTo(buffer);
            String source = buffer.readString(utf8);
            String data;
            try {
                String encode = NetData.wrap(source);
                data = "data=" + URLEncoder.encode(encode, "utf-8");
            } catch (Exception e) {
                throw new IOException("er... Shit Happens", e);
            }
            buffer.close();
            // The form media type replaces the original content type, and the new body holds only
            // data=<encoded text>.
            RequestBody newBody = RequestBody.create(formMediaType, data);
            request = request.newBuilder()
                    .method(request.method(), newBody)
                    .build();
        }

        Response response = chain.proceed(request);

        ResponseBody responseBody = response.body();
        if (responseBody != null) {
            // string() reads the whole body and consumes it, so a new body must be built for the
            // reply.
            String content = responseBody.string();
            JSONObject wrapper;
            try {
                wrapper = new JSONObject(content);
                String data = wrapper.getString("data");
                String dataContent = NetData.parse(data);
                JSONObject dataObj = new JSONObject(dataContent);
                // For example {"data":"<text>"} leaves as {"data":{...}}, so Gson can map data as
                // an object.
                wrapper.put("data", dataObj);
            } catch (Exception e) {
                throw new IOException("er... Shit Happens", e);
            }
            String newContent = wrapper.toString();
            return response.newBuilder()
                    .body(ResponseBody.create(jsonMediaType, newContent))
                    .build();
        }

        // Reached only when the reply has no body.
        return response;
    }
}
