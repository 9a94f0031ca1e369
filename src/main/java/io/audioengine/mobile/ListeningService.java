/*
 * Retrofit interface that POSTs JSON-style bodies to relative paths, sending the caller's token in
 * the Session-Key header on both calls.
 */
package io.audioengine.mobile;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;

interface ListeningService {

    @POST("analytics")
    Call<Object> sendAnalytics(@Header("Session-Key") String userKey, @Body AnalyticsRequest analytics);

    @POST("migrated")
    Call<Object> migrate(@Header("Session-Key") String tokenString, @Body MigrationRequest request);
}
