package com.fennelin.ps.lockscreen.util;

import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.impl.client.HttpClients;

/**
 * The one HTTP client every request shares, built on first use. Its connection pool lets the
 * requests of several threads run at once.
 */
public class HttpClientHolder {

    private static final int TIMEOUT = 20000;
    private static HttpClient client;

    public static synchronized HttpClient getClient() {
        if (client == null) {
            RequestConfig config = RequestConfig.custom()
                    .setConnectTimeout(TIMEOUT)
                    .setSocketTimeout(TIMEOUT)
                    .setConnectionRequestTimeout(TIMEOUT)
                    .build();
            client = HttpClients.custom()
                    .setDefaultRequestConfig(config)
                    .setMaxConnPerRoute(10)
                    .setMaxConnTotal(20)
                    // HttpUtil asks for gzip and unpacks it itself.
                    .disableContentCompression()
                    .build();
        }
        return client;
    }
}
