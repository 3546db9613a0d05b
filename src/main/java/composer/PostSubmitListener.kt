/*
 * Receives the submitting composer and the text passed to submit.
 */
package composer

interface PostSubmitListener {
    fun onSubmit(composer: PostComposer, text: String)
}
