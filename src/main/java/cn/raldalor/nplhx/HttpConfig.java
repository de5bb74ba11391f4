/*
 * Builds one OkHttp client and one Retrofit ApiService in static initializers when the class first
 * loads, and hands that service to ApiRepository. Every request passes first through the cookie
 * interceptor, which rebuilds the Cookie header from preferences, user data and device state, and
 * then through the logging interceptor. The logging interceptor prints headers and bodies but
 * drops the Cookie line. The class also offers a separate ampersand-joined identity string and a
 * cached user agent kept to plain ASCII.
 */
package cn.raldalor.nplhx;

import android.os.Build;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Base64;
import android.webkit.WebSettings;

import com.umeng.analytics.AnalyticsConfig;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;
import retrofit2.Retrofit;

import swb.npi.common.BaseApplication;

public class HttpConfig {

    /**
     * Read once at class load, so later changes to apiBackUpDomain do not alter it. ApiRepository
     * passes full URLs, which take precedence over this base.
     */
    private static final String baseUrl = AppPreferences.getInstance().getString("apiBackUpDomain", "https://api.backend.example");

    private static OkHttpClient okHttpClient = new OkHttpClient.Builder()
            .addInterceptor(new Interceptor() {
                @Override
                public Response intercept(Chain chain) throws IOException {
                    Request.Builder requestBuilder = chain.request().newBuilder();
                    // Built fresh for each request, so token, uid and timestamp reflect their
                    // values at send time.
                    requestBuilder.addHeader("Cookie", buildCookieParams());
                    return chain.proceed(requestBuilder.build());
                }
            })
            .addInterceptor(new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
                // This logger is added after the cookie interceptor, so the request it prints
                // already carries the Cookie header; the check below keeps that line out of the
                // output.
                @Override
                public void log(String message) {
                    // the Cookie header carries the user token
                    if (message != null && message.startsWith("Cookie:")) {
                        return;
                    }
                    System.out.println("httpClient---->" + message);
                }
            }).setLevel(HttpLoggingInterceptor.Level.BODY))
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS).build();

    private static ApiService apiService = new Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(okHttpClient)
            .build().create(ApiService.class);

    @NonNull
    private static String buildCookieParams() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("os", "android");
        params.put("device", Build.MODEL);
        params.put("version", VersionInfo.getInstance().getVersionName(BaseApplication.getInstance()));
        params.put("product_version", 231117);
        params.put("channel", AppPreferences.getInstance().getString("app_channel", ""));
        String token = UserPrefs.getInstance().getString("user_token", "");
        if (!TextUtils.isEmpty(token)) {
            params.put("token", token);
        }
        String timestamp=String.valueOf(System.currentTimeMillis());
        params.put("timestamp", timestamp);
        String uid = UserPrefs.getInstance().getString("user_uid", "0");
        if (!TextUtils.isEmpty(uid)) {
            params.put("uid", uid);
        }
        params.put("oaid", AppPreferences.getInstance().getString("oaid", ""));
        // The in-memory uuid wins, and the stored one is used only when it is empty. device_id_raw
        // is its Base64 text without line breaks.
        String uuid=UserState.uuid;
        if(TextUtils.isEmpty(uuid)) {
            uuid=AppPreferences.getInstance().getString("uuid", "");
        }
        params.put("device_id_raw", Base64.encodeToString(uuid.getBytes(), Base64.NO_WRAP));
        String uuidHash = DeviceIdGenerator.getInstance().hash(uuid);
        // device_id is derived from uid, a hash of the uuid and the same timestamp sent above, so
        // these fields agree within one header.
        params.put("device_id",DeviceIdGenerator.getInstance().generate(uid,uuidHash,timestamp));
        params.put("system_version",Build.VERSION.RELEASE);
        // Missing coordinates fall back to 0f and are written as 0.0.
        params.put("lat",AppPreferences.getInstance().getFloat("latitude", 0f));
        params.put("lng",AppPreferences.getInstance().getFloat("longitude", 0f));

        params.put("message_optimization","1");
        params.put("info_reward","2");

        // Only the part before the first underscore is kept, e.g. a channel store_a becomes store.
        // An empty channel adds no package_name.
        String pkgName = AnalyticsConfig.getChannel(BaseApplication.getInstance());
        if (!TextUtils.isEmpty(pkgName)) {
            if (pkgName.contains("_")) {
                params.put("package_name", pkgName.split("_")[0]);
            } else {
                params.put("package_name", pkgName);
            }
        }

        params.put("bundle_id",BaseApplication.getInstance().getPackageName());

        // normal is 0 in test mode and 1 otherwise.
        if(AppPreferences.isTestMode()){
            params.put("normal", "0");
        }else {
            params.put("normal", "1");
        }

        return toCookieString(params);
    }

    public static ApiService getApiService() {
        return apiService;
    }

    /**
     * Builds a different string from the Cookie header: ampersand-joined, with fewer fields and
     * empty defaults for uid and token. Its device id comes from ActivityHelper rather than
     * DeviceIdGenerator.
     */
    public static String getCookie() {
        return "os=android&uid=" + UserPrefs.getInstance().getString("user_uid", "")
                + "&token=" + UserPrefs.getInstance().getString("user_token", "")
                + "&device_id=" + ActivityHelper.getDeviceId(BaseApplication.getInstance())
                + "&version=" + VersionInfo.getInstance().getVersionName(BaseApplication.getInstance())
                + "&channel=" + AppPreferences.getInstance().getString("app_channel", "")
                + "&device=" + Build.MODEL;
    }

    /**
     * Computed once during class initialization. In that first call the field is still null, so
     * getUserAgent does the full work, and later calls return the cached value.
     */
    public static String userAgent = getUserAgent();

    public static String getUserAgent() {
        if (!TextUtils.isEmpty(userAgent)) {
            return userAgent;
        }

        String agent = "";
        // WebSettings.getDefaultUserAgent exists from API 17. Older devices and any exception fall
        // back to the http.agent system property, and an empty result falls back to the fixed
        // template below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            try {
                agent = WebSettings.getDefaultUserAgent(BaseApplication.getInstance());
            } catch (Exception e) {
                agent = System.getProperty("http.agent");
            }
        } else {
            agent = System.getProperty("http.agent");
        }

        if (TextUtils.isEmpty(agent)) {
            agent = String.format("Mozilla/5.0 (Linux; Android %s; %s Build/LMY47I) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/40.0.2214.127 Mobile Safari/537.36",
                    Build.VERSION.RELEASE, Build.MODEL);
        }
        StringBuffer sb = new StringBuffer();
        int length = agent.length();
        for (int i = 0; i < length; i++) {
            char c = agent.charAt(i);
            if (c > 31 && c < 127) {
                sb.append(c);
            } else {
                sb.append(String.format("\\u%04x", (int) c));
            }
        }
        return sb.toString();
    }


    /**
     * Writes each entry as key=value followed by a semicolon, with no spaces, in map order: for
     * example, os=android and normal=1 give os=android;normal=1;. Values go through toString, so
     * numbers appear in Java text form, such as 231117 or 0.0.
     */
    public static String toCookieString(HashMap data) {
        StringBuilder cookieString = new StringBuilder();
        for (Map.Entry entry : (Set<Map.Entry>) data.entrySet()) {
            String dataKey = entry.getKey().toString();
            String dataValue = entry.getValue().toString();
            cookieString.append(dataKey);
            cookieString.append("=");
            cookieString.append(dataValue);
            cookieString.append(";");
        }
        return cookieString.toString();
    }

}
