/*
 * Accepts a TLS hostname only when it is in a fixed allow-list and also passes the platform's
 * default HttpsURLConnection verifier. The list includes ApiConfig.serverHost and the saved
 * "host_name" preference. It is rebuilt on every call, so a newly saved host name applies from the
 * next connection.
 */
package com.renvenix.vdcs.utils;

import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public class TrustedHostnameVerifier implements HostnameVerifier {

    public String getHostName() {

        // Falls back to ApiConfig.serverHost when no host name has been saved.
        return AppPreferences.getStringOrDefault("host_name", ApiConfig.serverHost);
    }

    @Override
    public boolean verify(String hostname, SSLSession session) {

        final List<String> hostList = new ArrayList<>();

        hostList.add(ApiConfig.serverHost);
        hostList.add(getHostName());
        hostList.add("service-a.example");
        hostList.add("service-b.example");
        hostList.add("service-c.example");
        hostList.add("api.crashlytics.com");
        hostList.add("settings.crashlytics.com");
        hostList.add("reports.crashlytics.com");
        hostList.add("reports.crashlytics.com");
        // Both checks must hold: a listed host whose certificate does not match still fails, and a
        // valid certificate for an unlisted host is rejected.
        return hostList.contains(hostname)
                && HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
    }
}
