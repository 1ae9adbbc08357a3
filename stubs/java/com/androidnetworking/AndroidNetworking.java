// Stand-in for Fast Android Networking's com.androidnetworking.AndroidNetworking (the members the app calls).
package com.androidnetworking;

import android.content.Context;

import com.androidnetworking.common.ANRequest;
import com.androidnetworking.internal.InternalNetworking;

import okhttp3.OkHttpClient;

public class AndroidNetworking {

    private AndroidNetworking() {
    }

    /**
     * Ignores the context and only stores the client, unlike the library.
     */
    public static void initialize(Context context, OkHttpClient okHttpClient) {
        InternalNetworking.sHttpClient = okHttpClient;
    }

    public static ANRequest.PostRequestBuilder post(String url) {
        return new ANRequest.PostRequestBuilder(url);
    }
}
