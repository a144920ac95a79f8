/*
 * Page details that Moshi serializes as the nested pageView object of PageViewEventDto, with each
 * key named after its property.
 */
package zendesk.android.pageviewevents.internal

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
internal data class PageViewDto(
    @Json(name = "pageTitle")
    val pageTitle: String,
    @Json(name = "navigatorLanguage")
    val navigatorLanguage: String,
    @Json(name = "userAgent")
    val userAgent: String
)
