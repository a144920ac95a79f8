// Stand-in for the Zendesk SDK's public types (zendesk.messaging:messaging-android, not served) that the
// SDK files in the tree name: types only, no member of them is called.
package zendesk.android

class Zendesk

class ZendeskCredentials

sealed class ZendeskResult<out T, out E>
