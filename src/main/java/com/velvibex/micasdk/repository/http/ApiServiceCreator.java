/*
 * Builds a Retrofit service on each call. Every getApiService call creates a new OkHttpClient with
 * the current timeouts, optionally adds a logging interceptor, then wires Gson conversion and
 * RxJava2 call adapters. setConnectTimeOut returns this, so it can be chained before
 * getApiService. It affects only clients built afterwards.
 */
package com.velvibex.micasdk.repository.http;

import com.velvibex.baselib.utils.LogU;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 创建 Retrofit 接口实例：OkHttp + Gson + RxJava2，打开日志时输出请求和返回的内容
 */
public class ApiServiceCreator {

    /**
     * Both timeouts are in milliseconds and default to 15 s. The read/write value has no setter
     * and is used for both reading and writing.
     */
    private int connectTimeOutMillis = 15 * 1000;
    private int readWriteTimeOutMillis = 15 * 1000;

    public ApiServiceCreator setConnectTimeOut(int connectTimeOutMillis) {
        this.connectTimeOutMillis = connectTimeOutMillis;
        return this;
    }

    /**
     * baseUrl 必须以 "/" 结尾，否则 Retrofit 会抛出异常
     */
    public <T> T getApiService(Class<T> service, String baseUrl, boolean isOpenLog) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(connectTimeOutMillis, TimeUnit.MILLISECONDS)
                .readTimeout(readWriteTimeOutMillis, TimeUnit.MILLISECONDS)
                .writeTimeout(readWriteTimeOutMillis, TimeUnit.MILLISECONDS);
        if (isOpenLog) {
            HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
                @Override
                public void log(String message) {
                    // Each log line from OkHttp goes to LogU at debug level.
                    LogU.d(message);
                }
            });
            // BODY logs request and response lines, headers and full bodies.
            loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
            builder.addInterceptor(loggingInterceptor);
        }
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(builder.build())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
        // The returned object implements the interface; its annotated methods become calls on the
        // client built above.
        return retrofit.create(service);
    }
}
