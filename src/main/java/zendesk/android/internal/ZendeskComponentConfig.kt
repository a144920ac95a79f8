/*
 * Values handed to the dependency graph: credentials, base URL and version strings.
 */
package zendesk.android.internal

import zendesk.android.ZendeskCredentials

internal data class ZendeskComponentConfig(
    val channelKey: ZendeskCredentials,
    val baseUrl: String,
    val versionName: String,
    val osVersion: String
)
