package io.audioengine.mobile

import ai.r_2
import ei.a_2
import ei.f_2
import ei.o_2
import ei.s_2
import ei.t_2
import rx.Observable

/**
 * Playlist is offered both as a suspend call that returns the body and as an Observable wrapping
 * it in r_2. Both hit the same path. The page, page_size and match values on contentList may be
 * null.
 */
interface AudioEngineService {

  /**
   * Get the audio key.
   */
  @f_2("audioKey")
  fun audioKey(): Observable<r_2<AudioKey>>

  /**
   * Gets a list of [Content] of an account
   *
   * @param id       [String] accountId
   * @param page     [Int] page number.
   * @param pageSize [Int] number of items per page.
   * @param match    [String] a simple string to filter the results of the call on.
   * @return A [r_2] with a [List] of [Content].
   */
  @f_2("accounts/{accountId}/audiobooks")
  fun contentList(
    @s_2("accountId") id: String,
    @t_2("page") page: Int?,
    @t_2("page_size") pageSize: Int?,
    @t_2("match") match: String?
  ): Observable<r_2<List<Content>>>


  /**
   * Get the content
   *
   * @param contentId [String] the id of content
   * @return content
   */
  @f_2("audiobooks/{audiobookId}")
  suspend fun content(@s_2("audiobookId") contentId: String): ContentWrapperAbomination

  /**
   * Get playlist for the passed in id.
   *
   * @param id              [String] content id
   * @param playlistRequest [PlaylistRequest] request object.
   * @return [Playlist]
   */
  @o_2("audiobooks/{audiobookId}/playlists")
  suspend fun playlist(
    @s_2("audiobookId") id: String,
    @a_2 playlistRequest: PlaylistRequest
  ): Playlist

  /**
   * Get playlist for the passed in id.
   *
   * @param id              [String] content id
   * @param playlistRequest [PlaylistRequest] request object.
   * @return [Playlist]
   */
  @o_2("audiobooks/{audiobookId}/playlists")
  fun getPlaylist(
    @s_2("audiobookId") id: String,
    @a_2 playlistRequest: PlaylistRequest
  ): Observable<r_2<Playlist>>

}
