/*
 * Retrofit interface whose methods all take the endpoint as a path string. They differ only in
 * HTTP verb, optional JSON body, optional Authorization header and the payload type inside
 * Response. Each returns an RxJava Observable, and ApiCommon adds the threading and lifecycle
 * handling.
 */
package com.velvibex.micasdk.repository.http;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.velvibex.micasdk.repository.bean.User;
import com.velvibex.micasdk.repository.http.response.Response;

import io.reactivex.Observable;

import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

public interface ApiService {
    // non-parameter
    @POST("{method}")
    Observable<Response<JsonArray>> postJA(@Path(value = "method", encoded = true) String method);

    /**
     * encoded = true keeps the slashes in paths such as account/realname literal, so they form
     * nested segments instead of being escaped to %2F.
     */
    @GET("{method}")
    Observable<Response<JsonObject>> getJB(@Path(value = "method", encoded = true) String method);

    @GET("{method}")
    Observable<Response<JsonArray>> getJA(@Path(value = "method", encoded = true) String method);

    // at JSONBody
    @POST("{method}")
    Observable<Response<JsonObject>> postJB(@Path(value = "method", encoded = true) String method, @Body JsonObject jb);

    /**
     * The token is sent as the Authorization header value exactly as passed; no scheme prefix is
     * added here.
     */
    @POST("{method}")
    Observable<Response<JsonObject>> postJB(@Path(value = "method", encoded = true) String method, @Header("Authorization") String token, @Body JsonObject jb);

    /**
     * The POST overloads with a body all serialize the JsonObject through the Retrofit converter
     * and differ only in the declared response type.
     */
    @POST("{method}")
    Observable<Response<JsonArray>> postJA(@Path(value = "method", encoded = true) String method, @Body JsonObject jb);

    @POST("{method}")
    Observable<Response<User>> postUser(@Path(value = "method", encoded = true) String method, @Body JsonObject jb);

    @POST("{method}")
    Observable<Response<User>> postUser(@Path(value = "method", encoded = true) String method, @Header("Authorization") String token, @Body JsonObject jb);

    @POST("{method}")
    Observable<Response<String>> postStr(@Path(value = "method", encoded = true) String method, @Header("Authorization") String token, @Body JsonObject jb);

    @POST("{method}")
    Observable<Response<Integer>> postInteger(@Path(value = "method", encoded = true) String method, @Header("Authorization") String token, @Body JsonObject jb);


    /**
     * Each map entry becomes a query parameter appended to the resolved path.
     */
    @GET("{method}")
    Observable<Response<JsonObject>> getJB(@Path(value = "method", encoded = true) String method, @QueryMap Map<String, String> params);

    @GET("{method}")
    Observable<Response<JsonArray>> getJA(@Path(value = "method", encoded = true) String method, @QueryMap Map<String, String> params);


}
