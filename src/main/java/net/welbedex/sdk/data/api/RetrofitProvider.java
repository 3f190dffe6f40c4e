package net.welbedex.sdk.data.api;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds a single Retrofit instance at class load. All services share one OkHttp client and its
 * CryptoInterceptor.
 */
public class RetrofitProvider {

    private static OkHttpClient.Builder clientBuilder;
    private static Retrofit.Builder builder;
    private static Retrofit retrofit;

    static {
        clientBuilder = new OkHttpClient.Builder()
                .addInterceptor(new CryptoInterceptor());

        // The trailing "/" makes the relative paths in ApiService resolve under v1. The system
        // property "welbedex.sdk.api" points it at another server.
        builder = new Retrofit.Builder()
                .baseUrl(System.getProperty("welbedex.sdk.api", "https://api.sdk-host.example/app/sdk/v1/"))
                .client(clientBuilder.build())
                .addConverterFactory(GsonConverterFactory.create());

        retrofit = builder.build();
    }

    public static <S> S createService(Class<S> serviceClass) {
        return retrofit.create(serviceClass);
    }

}
