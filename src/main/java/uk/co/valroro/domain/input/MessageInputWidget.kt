/*
 * Provides a message entry bar where the user types text and sends it to a bound PostComposer.
 * Binding wires three composer outputs into the view. The loading flag swaps the send icon for a
 * progress bar and locks the field. A non-null text replaces the hint and locks input and sending.
 * Each finished event clears the field. The send control stays disabled while the field is empty.
 * bind calls unsubscribe first, so rebinding to another composer drops the previous subscriptions
 * and observers.
 */
package uk.co.valroro.domain.input

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import composer.PostComposer
import app.lifecycle.ViewModelView
import uk.co.valroro.odins.R.styleable as Styleables
import io.reactivex.disposables.Disposable
import io.reactivex.android.schedulers.AndroidSchedulers
import ui.theme.ThemeColor
import uk.co.valroro.odins.R

class MessageInputWidget @JvmOverloads constructor(
    context: Context,
    attr: AttributeSet? = null,
    defStyleAttr: Int = 0) : RelativeLayout(context, attr, defStyleAttr), ViewModelView<PostComposer> {


    /**
     * Set by bind and cleared by unsubscribe; while it is null, taps on the send control submit
     * nothing.
     */
    override var vm: PostComposer? = null

    private val sendingObserver = Observer<Boolean> { setLoading(it) }
    private var disposable: Disposable? = null
    private val hintObserver = Observer<String?> { updateHint(it) }

    /**
     * Default hint. It is replaced by the styled attribute when the layout supplies one, and
     * updateHint restores it whenever the composer's text is null.
     */
    private var hint: String = context.getString(R.string.type_your_message)

    //region Views
    private val sendButton: ImageView
    private val sendContainer: ViewGroup
    private val input: EditText
    private val progressBar: ProgressBar

    init {
        val attributes = context.obtainStyledAttributes(attr, Styleables.MessageInputWidget, 0, 0)
        // Index 0 is the first attribute of the MessageInputWidget styleable; if that attribute is
        // present but getString yields null, the default hint is kept.
        if (attributes.hasValue(0)) {
            hint = attributes.getString(0) ?: hint
        }
        attributes.recycle()

        LayoutInflater.from(context).inflate(R.layout.widget_message_input, this, true)

        setBackgroundColor(ThemeColor.POST_BACKGROUND.colorInt(context))

        sendButton = findViewById(R.id.btn_send)
        sendContainer = findViewById(R.id.btn_send_container)
        input = findViewById(R.id.fm_chat_content)
        progressBar = findViewById(R.id.progress_bar_send)

        input.setHint(hint)

        // Both send views start disabled because the field starts empty; the text watcher below
        // enables them once text appears.
        sendContainer.isEnabled = false
        sendButton.isEnabled = false

        // Submits the current field text without clearing it; the field is cleared only when the
        // composer's finished stream emits and resetInput runs.
        sendContainer.setOnClickListener {
            val message = input.text.toString()
            vm?.submit(message)
        }

        input.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                if (s != null) {
                    val valid = s.isNotEmpty()
                    sendContainer.isEnabled = valid
                    sendButton.isEnabled = valid
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
    }
    //endregion

    //region Methods

    fun setSingleLineMode() {
        input.setLines(1)
        input.setSingleLine(true)
    }

    /**
     * A non-null textHint is shown in place of the hint and locks both input and sending. Null
     * restores the default hint and re-enables sending only if the field holds text: "hi" enables
     * the send views, while "" keeps them disabled. Either way, any progress spinner is hidden.
     */
    fun updateHint(textHint: String?){
        sendButton.visibility = View.VISIBLE
        progressBar.visibility = View.GONE
        if (textHint != null) {
            input.setHint(textHint)
            input.setEnabled(false)
            sendButton.isEnabled = false
            sendContainer.isEnabled = false
        } else {
            input.setHint(hint)
            input.setEnabled(true)
            sendButton.isEnabled = input.text?.isNotEmpty() == true
            sendContainer.isEnabled = input.text?.isNotEmpty() == true
        }
    }

    /**
     * Setting empty text fires the text watcher, which disables the send views again.
     */
    fun resetInput() {
        sendButton.visibility = View.VISIBLE
        progressBar.visibility = View.GONE
        input.setText("")
        input.setEnabled(true)
    }

    fun setLoading(loading: Boolean) {
        sendButton.visibility = if (loading) View.GONE else View.VISIBLE
        progressBar.visibility = if (loading) View.VISIBLE else View.GONE
        input.setEnabled(!loading)
    }

    override fun bind(lifecycleOwner: LifecycleOwner, vm: PostComposer) {
        unsubscribe()
        this.vm = vm

        // The empty error handler swallows failures, so an error ends this subscription without
        // resetting the input.
        disposable = vm.getFinished()
            .subscribeOn(AndroidSchedulers.mainThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ resetInput() }, { })

        vm.getLoading().observe(lifecycleOwner, sendingObserver)
        vm.getText().observe(lifecycleOwner, hintObserver)
    }

    override fun unsubscribe() {
        disposable?.dispose()
        disposable = null

        // Observers are detached from the old composer before vm is cleared, because they were
        // registered with a lifecycle owner that may outlive this binding.
        vm?.getLoading()?.removeObserver(sendingObserver)
        vm?.getText()?.removeObserver(hintObserver)

        vm = null
    }
//endregion

}
