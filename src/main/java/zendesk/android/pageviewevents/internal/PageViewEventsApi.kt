/*
 * Declares the Retrofit call that posts one page view event, with a client query parameter, to the
 * frontend events endpoint.
 */
package zendesk.android.pageviewevents.internal

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Query

internal interface PageViewEventsApi {
    /**
     * Every request sends this fixed API version header; the response body is dropped as Unit.
     */
    @Headers("X-Zendesk-Api-Version:2021-01-01")
    @POST("/frontendevents/pv")
    suspend fun sendPageViewEvent(
        @Query("client") client: String,
        @Body pageViewEventDto: PageViewEventDto,
    ): Response<Unit>
}
