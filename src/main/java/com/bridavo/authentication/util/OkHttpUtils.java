/*
 * Hands out two lazily built, shared OkHttp clients: a plain one and one that routes its requests
 * through an HTTP proxy.
 */
package com.bridavo.authentication.util;

import java.net.InetSocketAddress;
import java.net.Proxy;

import okhttp3.OkHttpClient;

/**
 * okhttp 配置项
 **/
public class OkHttpUtils {
    private static OkHttpClient okHttpClient = null;

    public static OkHttpClient getInstance() {
        if (okHttpClient == null) {
            okHttpClient = new OkHttpClient.Builder()
                    .build();
        }
        return okHttpClient;
    }

    private static OkHttpClient okHttpProxyClient = null;

    /**
     * The first call builds the proxy client from its own ip and port. Later calls return that
     * same client and do not use their arguments.
     */
    public static OkHttpClient getProxyInstance(String ip, Integer port) {
        if (okHttpProxyClient == null) {
            Proxy proxy = new Proxy(Proxy.Type.HTTP,
                    new InetSocketAddress(ip, port));
            OkHttpClient.Builder builder = new OkHttpClient.Builder()
                    .proxy(proxy);
            okHttpProxyClient = builder.build();
        }
        return okHttpProxyClient;
    }
}
