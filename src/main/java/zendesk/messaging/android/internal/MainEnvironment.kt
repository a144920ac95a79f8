/*
 * Builds the message log helpers from one Context, passing the label provider and timestamp
 * formatter into the container factory and entry mapper. Each call constructs fresh instances, and
 * nothing is cached between calls.
 */
package zendesk.messaging.android.internal

import android.content.Context
import androidx.annotation.VisibleForTesting
import zendesk.messaging.android.internal.conversationscreen.MessageContainerFactory
import zendesk.messaging.android.internal.conversationscreen.MessageLogEntryMapper
import zendesk.messaging.android.internal.conversationscreen.MessageLogLabelProvider
import zendesk.messaging.android.internal.conversationscreen.MessageLogTimestampFormatter

@VisibleForTesting
internal class MainEnvironment(private val context: Context) : Environment {
    /**
     * The mapper gets its own factory, label provider and formatter, and that factory builds yet
     * another provider and formatter of its own.
     */
    override fun messageLogEntryMapper() = MessageLogEntryMapper(
        messageContainerFactory(),
        messageLogLabelProvider(),
        messageLogTimestampFormatter()
    )

    override fun messageContainerFactory() = MessageContainerFactory(
        messageLogLabelProvider(),
        messageLogTimestampFormatter()
    )

    override fun messageLogTimestampFormatter() =
        MessageLogTimestampFormatter(context)

    override fun messageLogLabelProvider() =
        MessageLogLabelProvider(context)
}
