package zendesk.messaging.android.internal

import android.content.Context
import zendesk.messaging.android.internal.conversationscreen.MessageContainerFactory
import zendesk.messaging.android.internal.conversationscreen.MessageLogEntryMapper
import zendesk.messaging.android.internal.conversationscreen.MessageLogLabelProvider
import zendesk.messaging.android.internal.conversationscreen.MessageLogTimestampFormatter

/**
 * Provides an environment to access the different dependencies required by the Zendesk Messaging SDK.
 */
interface Environment {

    /**
     * Provides an instance of MessageLogEntryMapper.
     */
    fun messageLogEntryMapper(): MessageLogEntryMapper

    /**
     * Provides an instance of MessageContainerFactory.
     */
    fun messageContainerFactory(): MessageContainerFactory

    /**
     * Provides an instance of MessageLogTimestampFormatter.
     */
    fun messageLogTimestampFormatter(): MessageLogTimestampFormatter

    /**
     * Provides an instance of MessageLogLabelProvider.
     */
    fun messageLogLabelProvider(): MessageLogLabelProvider

    /**
     * Each call to main creates a new MainEnvironment bound to the given context. Nothing is
     * cached, so separate calls share no dependency instances.
     */
    companion object {

        /**
         * Creates an Environment for use in the final SDK, meaning that dependencies return the
         * final implementations.
         *
         * @param context The [Context] to retrieve resources from.
         *
         * @return Provides an instance of the final implementation of Environment.
         */
        fun main(context: Context): Environment =
            MainEnvironment(context)
    }
}
