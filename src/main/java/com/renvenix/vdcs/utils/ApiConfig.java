/*
 * Derives the base URL and API URL from serverHost once, at class load.
 */
package com.renvenix.vdcs.utils;

public class ApiConfig {
    public static String serverHost = "service.example";
    public static String baseUrl = "https://" + serverHost + "/Vdcs/";
    public static final String apiUrl = baseUrl + "GetAPIURl";
}
