/*
 * Declares the portal's device-registration call for Retrofit. It is a form-encoded POST whose
 * four fields are sent as strings, and the reply is delivered asynchronously to the given
 * callback.
 */
package com.quamelia.net;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

/** The portal's API. */
public interface ApiService {

    @FormUrlEncoded
    @POST("/devices/register")
    void registerDevice(@Field("token") String token, @Field("packageName") String packageName,
                        @Field("versionCode") String versionCode, @Field("deviceId") String deviceId,
                        Callback<Response> callback);
}
