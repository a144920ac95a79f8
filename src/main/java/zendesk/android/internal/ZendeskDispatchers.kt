/*
 * Bundles the main, IO and default coroutine dispatchers; each defaults to its kotlinx Dispatchers
 * counterpart unless another is passed in.
 */
package zendesk.android.internal

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

internal class ZendeskDispatchers(
    val main: CoroutineDispatcher = Dispatchers.Main,
    val io: CoroutineDispatcher = Dispatchers.IO,
    val default: CoroutineDispatcher = Dispatchers.Default
)
