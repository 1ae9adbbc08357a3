// Stand-in for Fast Android Networking's com.androidnetworking.internal.InternalNetworking: holds the client given to initialize.
package com.androidnetworking.internal;

import okhttp3.OkHttpClient;

public final class InternalNetworking {

    public static OkHttpClient sHttpClient = new OkHttpClient();

    private InternalNetworking() {
    }
}
