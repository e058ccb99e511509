package com.braradex.braradex.webtv.util;

/**
 * The middleware's base URL, without a trailing "/". The SERVER preference overrides the default.
 */
public class Server {
    public static String currentServer = "http://localhost:8080";
    public static String AppHost = currentServer;
    public static String Log_Server = currentServer;
}
