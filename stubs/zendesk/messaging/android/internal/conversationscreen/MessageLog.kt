// Stand-in for the Zendesk messaging SDK's conversation-screen helpers (not served): the constructors
// that MainEnvironment calls; the conversation screen that would use them is not in the tree.
package zendesk.messaging.android.internal.conversationscreen

import android.content.Context

class MessageLogLabelProvider(private val context: Context)

class MessageLogTimestampFormatter(private val context: Context)

class MessageContainerFactory(
    private val labelProvider: MessageLogLabelProvider,
    private val timestampFormatter: MessageLogTimestampFormatter
)

class MessageLogEntryMapper(
    private val containerFactory: MessageContainerFactory,
    private val labelProvider: MessageLogLabelProvider,
    private val timestampFormatter: MessageLogTimestampFormatter
)
