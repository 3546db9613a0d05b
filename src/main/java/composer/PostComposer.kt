/*
 * Holds a post composer's state: loading and text as LiveData, and finished as a subject. submit
 * hands the content to an optional listener. The init block and submit use setValue, so they must
 * run on the main thread. reset uses postValue and emits true on finished.
 */
package composer

import androidx.lifecycle.MutableLiveData as x_2
import io.reactivex.subjects.PublishSubject as b_2

class PostComposer(val listener: PostSubmitListener? = null) {
    private val finished = b_2.create<Boolean>()
    private val loading = x_2<Boolean>()
    private val text = x_2<String?>()

    init {
        loading.setValue(false)
        text.setValue(null)
    }

    fun getText() = this.text
    fun getLoading() = this.loading
    fun getFinished() = this.finished

    fun setText(v: String?) = this.text.postValue(v)

    fun reset() {
        loading.postValue(false)
        finished.onNext(true)
        text.postValue(null)
    }

    /**
     * Loading stays true after this until reset is called; with no listener, nothing clears it.
     */
    fun submit(content: String) {
        loading.setValue(true)
        listener?.onSubmit(this, content)
    }
}
