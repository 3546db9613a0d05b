package uk.co.valroro.lib.network

import be.t_2
import kh.a_2
import kh.o_2
import network.SessionResponse
import retrofit2.http.Path

interface SessionsApi {
  /**
   * The secret id goes in the path while the secret and refresh token go as query parameters.
   */
  @o_2("/api/v1/sessions/{secret_id}/refresh")
  fun refreshSession(
    @Path("secret_id") secretId: String,
    @kh.t_2("secret") secret: String,
    @kh.t_2("refresh_token") refreshToken: String,
    @a_2 body: Any,
  ): t_2<SessionResponse>
}
