// Stand-in for Fast Android Networking's com.androidnetworking.common.ANRequest (POST with a JSON body, answered as a JSONObject).
package com.androidnetworking.common;

import android.os.Handler;
import android.os.Looper;

import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.androidnetworking.internal.InternalNetworking;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class ANRequest {

    private static final MediaType JSON_MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");

    private final PostRequestBuilder builder;

    public ANRequest(PostRequestBuilder builder) {
        this.builder = builder;
    }

    /** Sends the request on OkHttp's threads and answers the listener on the main thread. */
    public void getAsJSONObject(final JSONObjectRequestListener listener) {
        Request.Builder request = new Request.Builder().url(builder.url)
                .post(RequestBody.create(JSON_MEDIA_TYPE, builder.body.toString()));
        for (Map.Entry<String, String> header : builder.headers.entrySet()) {
            request.addHeader(header.getKey(), header.getValue());
        }
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        InternalNetworking.sHttpClient.newCall(request.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                ANError error = new ANError(e);
                error.setErrorDetail("connectionError");
                deliverError(mainHandler, listener, error);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String body = response.body().string();
                if (!response.isSuccessful()) {
                    ANError error = new ANError();
                    error.setErrorCode(response.code());
                    error.setErrorBody(body);
                    error.setErrorDetail("responseFromServerError");
                    deliverError(mainHandler, listener, error);
                    return;
                }
                try {
                    final JSONObject json = new JSONObject(body);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onResponse(json);
                        }
                    });
                } catch (JSONException e) {
                    ANError error = new ANError(e);
                    error.setErrorBody(body);
                    error.setErrorDetail("parseError");
                    deliverError(mainHandler, listener, error);
                }
            }
        });
    }

    private static void deliverError(Handler mainHandler, final JSONObjectRequestListener listener, final ANError error) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onError(error);
            }
        });
    }

    public static class PostRequestBuilder {

        private final String url;
        private final Map<String, String> headers = new HashMap<>();
        private JSONObject body;
        /**
         * The tag and priority are stored but never read in this stub, so they neither order
         * requests nor allow cancelling by tag as the library's do.
         */
        private Object tag;
        private Priority priority = Priority.MEDIUM;

        public PostRequestBuilder(String url) {
            this.url = url;
        }

        public PostRequestBuilder addHeaders(Map<String, String> headerMap) {
            headers.putAll(headerMap);
            return this;
        }

        public PostRequestBuilder addJSONObjectBody(JSONObject jsonObject) {
            body = jsonObject;
            return this;
        }

        public PostRequestBuilder setTag(Object tag) {
            this.tag = tag;
            return this;
        }

        public PostRequestBuilder setPriority(Priority priority) {
            this.priority = priority;
            return this;
        }

        public ANRequest build() {
            return new ANRequest(this);
        }
    }
}
