/*
 * Events passed to UsernameViewModel.sendEvent; only Input is mutable, and its nullable input must
 * be set after construction.
 */
package app.changename

sealed class UsernameEvent {
    class Input: UsernameEvent() {
        var input: String? = null
    }

    class TitleSubtitle(
            val title: String? = null,
            val subtitle: String? = null
    ): UsernameEvent()

    class UsernameSaved(val name: String): UsernameEvent()

    class Error(val message: String? = null): UsernameEvent()

}
