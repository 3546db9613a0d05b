/*
 * States held in UsernameViewModel.state; Saved ignores all later events, and a Dialog built from
 * an event is visible only when both its title and subtitle are null.
 */
package app.changename

sealed class UsernameState{
    class Dialog(
            val visible: Boolean,
            val title: String? = null,
            val subtitle: String? = null
    ): UsernameState()

    class Editing(
            val name: String
    ): UsernameState()

    class Saved(
            val name: String
    ): UsernameState()

    class Error(
            val message: String
    ): UsernameState()

}
