package com.fennelin.ps.lockscreen.util;

import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;

/**
 * The one HTTP client every request shares, built on first use. Its connection pool lets the
 * requests of several threads run at once. The server is plain http; the platform's own older
 * org.apache.http ssl classes clash with the library's, so no https factory is set up.
 */
public class HttpClientHolder {

    private static final int TIMEOUT = 20000;
    private static HttpClient client;

    public static synchronized HttpClient getClient() {
        if (client == null) {
            PoolingHttpClientConnectionManager pool = new PoolingHttpClientConnectionManager(
                    RegistryBuilder.<ConnectionSocketFactory>create()
                            .register("http", PlainConnectionSocketFactory.getSocketFactory())
                            .build());
            pool.setMaxTotal(20);
            pool.setDefaultMaxPerRoute(10);
            RequestConfig config = RequestConfig.custom()
                    .setConnectTimeout(TIMEOUT)
                    .setSocketTimeout(TIMEOUT)
                    .setConnectionRequestTimeout(TIMEOUT)
                    .build();
            client = HttpClients.custom()
                    .setConnectionManager(pool)
                    .setDefaultRequestConfig(config)
                    // HttpUtil asks for gzip and unpacks it itself.
                    .disableContentCompression()
                    .build();
        }
        return client;
    }
}
