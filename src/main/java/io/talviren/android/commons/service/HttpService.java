/*
 * Sends POST requests to a server without blocking the caller: postRequestAsync sends a JSON
 * string, and postMultiRequestAsync sends a multipart form with an id and two MP4 files. Both
 * build an OkHttp request and hand it to enqueue, which passes the call's outcome to the given
 * HttpResponseListener.
 */
package io.talviren.android.commons.service;

import androidx.annotation.NonNull;

import io.talviren.android.commons.interfaces.HttpResponseListener;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Asynchronous POSTs to the document server. The answer reaches the listener on OkHttp's thread.
 */
public class HttpService {

    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");
    private static final MediaType VIDEO = MediaType.get("video/mp4");

    /**
     * One client for every instance, so all requests share OkHttp's connection pool and dispatcher
     * threads.
     */
    private static final OkHttpClient client = new OkHttpClient();

    /**
     * Posts the JSON body to url.
     */
    public void postRequestAsync(String json, String url, HttpResponseListener listener) {
        enqueue(new Request.Builder().url(url).post(RequestBody.create(json, JSON)).build(), listener);
    }

    /**
     * Posts the transaction id with both video files as one multipart form.
     */
    public void postMultiRequestAsync(String transactionId, File firstVideo, File secondVideo, String url,
                                      HttpResponseListener listener) throws IOException {
        // The files are not read here. OkHttp reads each one when it writes the request body, so
        // both files must still exist until the upload has gone out.
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("transactionId", transactionId)
                .addFormDataPart("video1", firstVideo.getName(), RequestBody.create(firstVideo, VIDEO))
                .addFormDataPart("video2", secondVideo.getName(), RequestBody.create(secondVideo, VIDEO))
                .build();
        enqueue(new Request.Builder().url(url).post(body).build(), listener);
    }

    private void enqueue(Request request, HttpResponseListener listener) {
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) {
                // Called for any HTTP status, not only success. The listener owns the response and
                // must close it.
                listener.successResponse(response);
            }

            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                listener.errorResponse(e);
            }
        });
    }
}
