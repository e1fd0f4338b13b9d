/*
 * Sends one "init" log event through ApiClientInit.sdkLog, tagged with the shared
 * SdkStatics.traceId and an empty payload.
 */
package com.velvibex.micasdk.sdk.log;

import android.content.Context;

import com.google.gson.JsonObject;
import com.velvibex.micasdk.repository.http.ApiClientInit;
import com.velvibex.micasdk.repository.http.response.Response;
import com.velvibex.micasdk.sdk.SdkStatics;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public class SdkLogUp {

    public static void initLog(Context ctx) {
        ApiClientInit.getInstance()
                .sdkLog(ctx, SdkStatics.traceId, "init", "")
                .subscribe(new Observer<Response<JsonObject>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Response<JsonObject> response) {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

}
