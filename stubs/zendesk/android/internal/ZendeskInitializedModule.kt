// Stand-in for the Zendesk SDK's Dagger module of the initialized graph (not served): it hands on the
// ConversationKit it is built with (ZendeskInitializedModule_ConversationKitFactory asks it for one).
package zendesk.android.internal

import dagger.Module
import dagger.Provides
import zendesk.conversationkit.android.ConversationKit

@Module
internal class ZendeskInitializedModule(private val conversationKit: ConversationKit) {
    @Provides
    fun conversationKit(): ConversationKit = conversationKit
}
