// Stand-in for the Zendesk SDK's ConversationKit (not served): the Dagger factory hands it on; no member is called.
package zendesk.conversationkit.android

interface ConversationKit
