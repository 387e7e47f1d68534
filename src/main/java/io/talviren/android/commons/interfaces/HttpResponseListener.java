package io.talviren.android.commons.interfaces;

import okhttp3.Response;

/**
 * Answer of one asynchronous request. Every HTTP answer, whatever its status, goes to
 * successResponse, and the caller reads the status itself. A failure to connect or to read goes to
 * errorResponse.
 */
public interface HttpResponseListener {
    void successResponse(Response response);

    void errorResponse(Throwable t);
}
