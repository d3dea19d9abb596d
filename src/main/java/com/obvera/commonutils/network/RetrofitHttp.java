package com.obvera.commonutils.network;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.obvera.commonutils.utils.SpUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import retrofit2.Retrofit;

/**
 * Builds the Retrofit clients of the app's API.
 * <p>
 * The server address is a setting: the system property obvera.server.official (server type 1,
 * the default) or obvera.server.test (type 2), chosen by the preference sp_server_type that the
 * hidden server switch stores; both default to http://127.0.0.1:8080/. Every request carries the
 * headers token and deviceUUID from HttpBean. String bodies are sent as JSON and answers are read
 * as org.json.JSONObject (JSONObjectConverterFactory).
 * <p>
 * The outside hosts the code names are settings too: when obvera.version.server is set, requests
 * to the host given to getRetrofit(type, baseUrl) (the version check) go to that address instead,
 * and when obvera.face.server is set, so do requests to the face API host; their paths are kept.
 */
public class RetrofitHttp {
    public static final String DEFAULT_SERVER = "http://127.0.0.1:8080/";
    private static final String FACE_HOST = "aip.baidubce.com";

    /** The server address last chosen; getBaseUrl() refreshes it. */
    public static String baseUrl = System.getProperty("obvera.server.official", DEFAULT_SERVER);

    private static final Map<String, Retrofit> retrofits = new HashMap<>();

    /**
     * The API server address for the stored server type.
     */
    public static String getBaseUrl() {
        int serverType = SpUtils.INSTANCE.getIntNotSp(SpUtils.SP_SERVER_TYPE, 1);
        baseUrl = serverType == 2
                ? System.getProperty("obvera.server.test", DEFAULT_SERVER)
                : System.getProperty("obvera.server.official", DEFAULT_SERVER);
        return baseUrl;
    }

    /**
     * The address the H5 pages are served from: the API server.
     */
    public static String getWebUrl() {
        return getBaseUrl();
    }

    /**
     * The client of the API server. Only type 0, the JSON API, is used.
     */
    public static Retrofit getRetrofit(int type) {
        return build(getBaseUrl(), null);
    }

    /**
     * A client of another server, whose host the setting obvera.version.server redirects.
     */
    public static Retrofit getRetrofit(int type, String baseUrl) {
        return build(baseUrl, HttpUrl.get(baseUrl).host());
    }

    private static synchronized Retrofit build(String url, String versionHost) {
        String key = url + "|" + versionHost;
        Retrofit retrofit = retrofits.get(key);
        if (retrofit == null) {
            OkHttpClient.Builder client = new OkHttpClient.Builder()
                    .addInterceptor(new HeaderInterceptor())
                    .addInterceptor(new HostSetting(FACE_HOST, "obvera.face.server"));
            if (versionHost != null) {
                client.addInterceptor(new HostSetting(versionHost, "obvera.version.server"));
            }
            // Answers reach the callbacks on the main thread, as Retrofit arranges by itself on a
            // phone; it does not take Robolectric's JVM for one.
            Handler main = new Handler(Looper.getMainLooper());
            retrofit = new Retrofit.Builder()
                    .baseUrl(url)
                    .client(client.build())
                    .callbackExecutor(main::post)
                    .addConverterFactory(new JSONObjectConverterFactory())
                    .build();
            retrofits.put(key, retrofit);
        }
        return retrofit;
    }

    /** Adds the encrypted token (empty when signed out) and device id to every request. */
    private static final class HeaderInterceptor implements Interceptor {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request().newBuilder()
                    .header("token", HttpBean.INSTANCE.getAESToken())
                    .header("deviceUUID", HttpBean.INSTANCE.getAESDeviceUUID())
                    .build();
            return chain.proceed(request);
        }
    }

    /**
     * Sends requests for host to the address in the system property instead (scheme, host and
     * port; the path and query stay), when the property is set.
     */
    private static final class HostSetting implements Interceptor {
        private final String host;
        private final String property;

        HostSetting(String host, String property) {
            this.host = host;
            this.property = property;
        }

        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            String target = System.getProperty(property);
            if (!TextUtils.isEmpty(target) && request.url().host().equals(host)) {
                HttpUrl to = HttpUrl.get(target);
                HttpUrl url = request.url().newBuilder().scheme(to.scheme()).host(to.host()).port(to.port()).build();
                request = request.newBuilder().url(url).build();
            }
            return chain.proceed(request);
        }
    }
}
