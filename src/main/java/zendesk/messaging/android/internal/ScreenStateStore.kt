package zendesk.messaging.android.internal

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import zendesk.android.messaging.MessagingScreen

/**
 * Holds mutable state, but isolates it from the rest of the code. It is the only place where the state can be mutated.
 */
internal object ScreenStateStore {

    private val mutableCurrentlyVisibleScreen: MutableStateFlow<MessagingScreen?> =
        MutableStateFlow(null)

    /**
     * The currently visible screen.
     */
    val currentlyVisibleScreen: StateFlow<MessagingScreen?>
        get() = mutableCurrentlyVisibleScreen

    /**
     * Marks the screen as no longer visible, if it is the currently visible one.
     */
    fun MessagingScreen.clearAsVisibleMessagingScreen() {
        // Equality is checked first, so a screen being cleared after another became visible leaves
        // the newer screen in place.
        if (mutableCurrentlyVisibleScreen.value == this) {
            mutableCurrentlyVisibleScreen.value = null
        }
    }

    /**
     * Sets a screen as the currently visible screen.
     */
    fun MessagingScreen.setAsVisibleMessagingScreen() {
        // Overwrites any previously visible screen; only one screen is tracked at a time.
        mutableCurrentlyVisibleScreen.value = this
    }
}
