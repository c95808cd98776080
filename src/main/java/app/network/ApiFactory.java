/*
 * Builds a Retrofit client whose OkHttp interceptor stamps session and device headers onto every
 * request. The header values are read from AppSettings each time a request is sent, so stored
 * values that change later still reach an existing client. The base URL, by contrast, is fixed
 * from a stored flag when createRetrofit runs. Responses are decoded by a scalars converter first
 * and by lenient Gson otherwise, and the header values are logged for each request.
 */
package app.network;

import android.content.Context;
import android.os.Build;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import app.config.ApiField;
import app.config.AppConstants;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

import utils.ApiUrls;
import utils.AppLogger;
import utils.AppSettings;

public class ApiFactory {

    /**
     * Only the first productid element is used; when it is absent or null, the stored
     * SubscriberProductID is sent instead.
     */
    public static Retrofit createRetrofit(final Context context, final String... productid) {
        // isBaseurl: true -> primary base url, false -> alternate base url
        boolean isBaseurl = AppSettings.getInstance(context).getBoolean(context, "isBaseurl", Boolean.TRUE);
        // Connect timeout is 100 seconds; read and write timeouts are 1000 minutes each, so slow
        // transfers are rarely cut off.
        OkHttpClient.Builder builder = new OkHttpClient.Builder().connectTimeout(100, TimeUnit.SECONDS).readTimeout(1000, TimeUnit.MINUTES).writeTimeout(1000, TimeUnit.MINUTES);
        builder.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request original = chain.request();
                // Authorization is the token type joined directly to the access token with nothing
                // added between them, and both default to empty. addHeader appends a header, so a
                // header the request already carries is sent twice. DeviceName falls back to the
                // device model and LanguageID falls back to 1.
                Request.Builder request = original.newBuilder()
                        .addHeader("Authorization", AppSettings.getInstance(context).getString(context, ApiField.token_type.name(), "") +
                                AppSettings.getInstance(context).getString(context, ApiField.access_token.name(), ""))
                        .addHeader("DeviceType", "android")
                        .addHeader("DeviceName", AppSettings.getInstance(context).getString(context, "MMR_5", Build.MODEL))
                        .addHeader("TrackingID", AppSettings.getInstance(context).getString(context, AppConstants.trackingIdKey, ""))
                        .addHeader("LanguageID", String.valueOf(AppSettings.getInstance(context).getInt(context, AppConstants.languageIdKey, 1)))
                        .addHeader("EnterprisePartnerID", AppSettings.getInstance(context).getString(context, AppConstants.enterprisePartnerIdKey, ""))
                        .addHeader("CacheManagerID", AppSettings.getInstance(context).getString(context, AppConstants.cacheManagerIdKey, ""))
                        .addHeader("SubscriberProductID", (productid != null && productid.length > 0 && productid[0] != null) ? productid[0] : AppSettings.getInstance(context).getString(context, ApiField.SubscriberProductID.name(), ""));
                // Logging runs before the request proceeds, once per request, and its own
                // exceptions are caught inside it.
                logHeaders(context, productid);
                return chain.proceed(request.build());
            }
        });
        OkHttpClient client = builder.build();
        // Lenient mode lets Gson accept loosely formed JSON instead of failing on it.
        Gson gson = new GsonBuilder().setLenient().create();

        // Retrofit tries converters in the order they were added, so String and primitive bodies
        // go to the scalars converter and every other type falls through to Gson.
        Retrofit retrofit = isBaseurl ?
                new Retrofit.Builder()
                        .baseUrl(ApiUrls.baseUrl)
                        .addConverterFactory(ScalarsConverterFactory.create())
                        .addConverterFactory(GsonConverterFactory.create(gson))
                        .client(client)
                        .build() :
                new Retrofit.Builder()
                        .baseUrl(ApiUrls.alternateBaseUrl)
                        .addConverterFactory(ScalarsConverterFactory.create())
                        .addConverterFactory(GsonConverterFactory.create(gson))
                        .client(client)
                        .build();

        return retrofit;
    }

    // Logs the header values sent with each request; the authorization token is not logged.
    private static void logHeaders(Context context, String[] productid) {
        // Repeats the interceptor's lookups so the logged values match what was sent; any
        // exception is printed and swallowed.
        try {
            AppLogger.log("DeviceType", "android");
            AppLogger.log("DeviceName", AppSettings.getInstance(context).getString(context, "MMR_5", Build.MODEL));
            AppLogger.log("TrackingID", AppSettings.getInstance(context).getString(context, AppConstants.trackingIdKey, ""));
            AppLogger.log("LanguageID", String.valueOf(AppSettings.getInstance(context).getInt(context, AppConstants.languageIdKey, 1)));
            AppLogger.log("EnterprisePartnerID", AppSettings.getInstance(context).getString(context, AppConstants.enterprisePartnerIdKey, ""));
            AppLogger.log("CacheManagerID", AppSettings.getInstance(context).getString(context, AppConstants.cacheManagerIdKey, ""));
            AppLogger.log("SubscriberProductID", (productid != null && productid.length > 0) ? productid[0] : AppSettings.getInstance(context).getString(context, ApiField.SubscriberProductID.name(), ""));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
