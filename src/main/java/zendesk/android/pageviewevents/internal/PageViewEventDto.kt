/*
 * Event payload serialized by a Moshi-generated adapter: seven keys named after their properties,
 * all strings except pageView, which holds a nested PageViewDto.
 */
package zendesk.android.pageviewevents.internal

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
internal data class PageViewEventDto(
    @Json(name = "url")
    val url: String,
    @Json(name = "buid")
    val buid: String,
    @Json(name = "channel")
    val channel: String,
    @Json(name = "version")
    val version: String,
    @Json(name = "timestamp")
    val timestamp: String,
    @Json(name = "suid")
    val suid: String,
    @Json(name = "pageView")
    val pageView: PageViewDto
)
