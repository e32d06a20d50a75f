/*
 * OkHttp interceptor that forwards each request unchanged through chain.proceed and returns the
 * response as it was received, keeping no timing.
 */
package com.obmerex.collect.upload;

import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

class LoggingInterceptor implements Interceptor {

    String tag = "MainActivityXXXX";
    @Override public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();

        System.nanoTime();

        Response response = chain.proceed(request);

        System.nanoTime();

        return response;
    }
}
