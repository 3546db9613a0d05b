/*
 * Retrofit POST that refreshes a session: the secret id goes in the path, the secret and refresh
 * token go in the query, any object is the body, and a Single of SessionResponse is the result.
 */
package uk.co.valroro.lib.network

import io.reactivex.Single as t_2
import retrofit2.http.Body as a_2
import retrofit2.http.POST as o_2
import retrofit2.http.Query
import network.SessionResponse
import retrofit2.http.Path

interface SessionsApi {
  @o_2("/api/v1/sessions/{secret_id}/refresh")
  fun refreshSession(
    @Path("secret_id") secretId: String,
    @Query("secret") secret: String,
    @Query("refresh_token") refreshToken: String,
    @a_2 body: Any,
  ): t_2<SessionResponse>
}
