/*
 * Provides one process-wide OkHttp client, and every request it sends passes through an
 * interceptor that may rewrite the request's scheme, host and port. Callers fetch the single
 * manager, then may call setTimeout or setCertificates. Each of these builds a new client from the
 * current one, so their settings stack and the interceptor is kept. Because the field is replaced,
 * a client obtained earlier from getClient keeps its old settings.
 */
package com.zendevan.library1.network;

import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

/**
 * Holds the one OkHttp client of the user-center requests. Like the app's HttpClient, it sends
 * every request to the scheme, host and port of the system property "http.base.override" when
 * that is set, so a run can be pointed at a server on this machine.
 */
public class OKHttpClientManager {
    private static volatile OKHttpClientManager instance;
    private OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new Interceptor() {
        @Override
        public okhttp3.Response intercept(Chain chain) throws java.io.IOException {
            okhttp3.Request request = chain.request();
            // The property is read on every request, so setting or clearing it takes effect
            // without rebuilding the client.
            String base = System.getProperty("http.base.override");
            if (base != null && !base.isEmpty()) {
                // HttpUrl.get throws IllegalArgumentException for a base it cannot parse, which
                // fails the call.
                HttpUrl baseUrl = HttpUrl.get(base);
                request = request.newBuilder().url(request.url().newBuilder().scheme(baseUrl.scheme())
                        .host(baseUrl.host()).port(baseUrl.port()).build()).build();
            }
            return chain.proceed(request);
        }
    }).build();

    private OKHttpClientManager() {
    }

    public static OKHttpClientManager getInstance() {
        // Double-checked locking: the volatile field makes the built instance visible to threads
        // that skip the lock.
        if (instance == null) {
            synchronized (OKHttpClientManager.class) {
                if (instance == null) {
                    instance = new OKHttpClientManager();
                }
            }
        }
        return instance;
    }

    public OkHttpClient getClient() {
        return client;
    }

    public void setTimeout(long timeoutMillis) {
        // The connect, read and write timeouts all get the same value.
        client = client.newBuilder()
                .connectTimeout(timeoutMillis, TimeUnit.MILLISECONDS)
                .readTimeout(timeoutMillis, TimeUnit.MILLISECONDS)
                .writeTimeout(timeoutMillis, TimeUnit.MILLISECONDS)
                .build();
    }

    /**
     * Trusts only the given certificates; with a BKS key store the client also shows its own key.
     * A certificate or key store that cannot be read throws IllegalStateException.
     */
    public void setCertificates(InputStream[] certificates, InputStream bksFile, String password) {
        try {
            // A null or empty array returns with no change, but the finally block still closes
            // bksFile.
            if (certificates == null || certificates.length == 0) {
                return;
            }
            CertificateFactory factory = CertificateFactory.getInstance("X.509");
            KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // Loading with null creates an empty store, and entries cannot be added before a store
            // is loaded.
            trustStore.load(null);
            int index = 0;
            for (InputStream certificate : certificates) {
                if (certificate == null) {
                    continue;
                }
                Certificate cert = factory.generateCertificate(certificate);
                // index advances only for non-null streams, so aliases run "0", "1" and so on
                // without gaps.
                trustStore.setCertificateEntry(Integer.toString(index++), cert);
                certificate.close();
            }
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(trustStore);
            TrustManager[] trustManagers = tmf.getTrustManagers();

            KeyManagerFactory kmf = null;
            if (bksFile != null) {
                // The same password, empty if null, unlocks both the store and its keys.
                char[] pass = password == null ? new char[0] : password.toCharArray();
                KeyStore keyStore = KeyStore.getInstance("BKS");
                keyStore.load(bksFile, pass);
                kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                kmf.init(keyStore, pass);
            }

            SSLContext sslContext = SSLContext.getInstance("TLS");
            // With a null key manager array, no client certificate is sent. The null random source
            // lets the platform choose one.
            sslContext.init(kmf == null ? null : kmf.getKeyManagers(), trustManagers, null);
            // The first trust manager is cast to X509TrustManager because OkHttp takes it together
            // with the socket factory.
            client = client.newBuilder()
                    .sslSocketFactory(sslContext.getSocketFactory(), (X509TrustManager) trustManagers[0])
                    .build();
        } catch (Exception e) {
            // Any failure, including an unreadable certificate or a wrong password, is wrapped
            // here. client is assigned only as the last step, so it stays unchanged.
            throw new IllegalStateException("setCertificates failed", e);
        } finally {
            if (bksFile != null) {
                try {
                    bksFile.close();
                } catch (java.io.IOException ignored) {
                }
            }
        }
    }
}
