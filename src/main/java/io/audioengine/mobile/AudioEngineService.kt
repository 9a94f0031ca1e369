package io.audioengine.mobile

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import rx.Observable

/**
 * Playlist is offered both as a suspend call that returns the body and as an Observable wrapping
 * it in Response. Both hit the same path. The page, page_size and match values on contentList may be
 * null.
 */
interface AudioEngineService {

  /**
   * Get the audio key.
   */
  @GET("audioKey")
  fun audioKey(): Observable<Response<AudioKey>>

  /**
   * Gets a list of [Content] of an account
   *
   * @param id       [String] accountId
   * @param page     [Int] page number.
   * @param pageSize [Int] number of items per page.
   * @param match    [String] a simple string to filter the results of the call on.
   * @return A [Response] with a [List] of [Content].
   */
  @GET("accounts/{accountId}/audiobooks")
  fun contentList(
    @Path("accountId") id: String,
    @Query("page") page: Int?,
    @Query("page_size") pageSize: Int?,
    @Query("match") match: String?
  ): Observable<Response<List<Content>>>


  /**
   * Get the content
   *
   * @param contentId [String] the id of content
   * @return content
   */
  @GET("audiobooks/{audiobookId}")
  suspend fun content(@Path("audiobookId") contentId: String): ContentWrapperAbomination

  /**
   * Get playlist for the passed in id.
   *
   * @param id              [String] content id
   * @param playlistRequest [PlaylistRequest] request object.
   * @return [Playlist]
   */
  @POST("audiobooks/{audiobookId}/playlists")
  suspend fun playlist(
    @Path("audiobookId") id: String,
    @Body playlistRequest: PlaylistRequest
  ): Playlist

  /**
   * Get playlist for the passed in id.
   *
   * @param id              [String] content id
   * @param playlistRequest [PlaylistRequest] request object.
   * @return [Playlist]
   */
  @POST("audiobooks/{audiobookId}/playlists")
  fun getPlaylist(
    @Path("audiobookId") id: String,
    @Body playlistRequest: PlaylistRequest
  ): Observable<Response<Playlist>>

}
