/*
 * Shows a paragraph of text from a ParagraphWidgetVM in one of two modes: a truncating text view
 * with a "show more" link (type 1, the default) or a plain full-length text view. The mode comes
 * from the first styled attribute at construction and can be changed later through
 * setParagraphType, which re-renders the current text. bind swaps in a view model and observes its
 * text LiveData with the given owner, and each emitted value goes through setParagraphText for the
 * active mode. unsubscribe detaches that same observer instance. Tapping "show more" is forwarded
 * to the bound view model.
 */
package uk.co.valroro.widgets.paragraph

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import app.ui.attrs.getCustomThemeFromContext
import app.ui.attrs.withStyledAttributes
import app.lifecycle.ViewModelView
import text.ClickSpanMovementMethod
import app.ui3.EllipsizingTextView
import uk.co.valroro.odins.R

class ParagraphWidget @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttrs: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttrs),
    ViewModelView<ParagraphWidgetVM> {

    override var vm: ParagraphWidgetVM? = null
    override fun bind(owner: LifecycleOwner, vm: ParagraphWidgetVM) {
        // Detaches any previous view model first, so only one text source drives the widget.
        unsubscribe()
        this.vm = vm
        vm.textLiveData().observe(owner, textObserver)
    }

    private var paragraphType: Int = 1

    private var ellipsizedText: EllipsizingTextView

    private var showMoreView: TextView

    private var fullText: TextView

    init {
        // Reads attribute index 0, defaulting to 1 (ellipsized mode) when it is not set.
        context.withStyledAttributes(attrs, R.styleable.ParagraphWidget) {
            paragraphType = it.getInt(0, 1)
        }
        // Inflation must come before the lookups below, and setParagraphType needs those views, so
        // this order is required.
        View.inflate(context, R.layout.widget_paragraph, this)
        ellipsizedText = findViewById(R.id.post_text_ellipsize)
        fullText = findViewById(R.id.post_text_full)
        showMoreView = findViewById(R.id.showMore)
        showMoreView.setVisibility(View.GONE)
        setParagraphType(paragraphType)
        showMoreView.setOnClickListener { vm?.onMoreClick() }
    }

    fun setParagraphType(type: Int) {
        paragraphType = type
        // Any value other than 1 selects the full-text view; only the visible view gets the themed
        // link color.
        if (paragraphType == 1) {
            fullText.setVisibility(View.GONE)
            ellipsizedText.setVisibility(View.VISIBLE)
            ellipsizedText.setLinkTextColor(context.getCustomThemeFromContext().getColor("post_tint"))
        } else {
            fullText.setVisibility(View.VISIBLE)
            ellipsizedText.setVisibility(View.GONE)
            fullText.setLinkTextColor(context.getCustomThemeFromContext().getColor("post_tint"))
        }
        // Re-renders the current text into the newly chosen view; with no view model yet, as
        // during init, an empty string is set.
        setParagraphText(vm?.textLiveData()?.value ?: "")
    }

    /**
     * Kept as a single instance so that unsubscribe removes exactly the observer that bind added.
     */
    private val textObserver: Observer<CharSequence> = Observer { text ->
        setParagraphText(text)
    }

    private fun setParagraphText(text: CharSequence) {
        if (paragraphType == 1) {
            ellipsizedText.setText(text)
            // "Show more" is only offered once the layout reveals that the text was cut off
            ellipsizedText.post {
                if (ellipsizedText.isTruncated()) {
                    showMoreView.setVisibility(View.VISIBLE)
                } else {
                    showMoreView.setVisibility(View.GONE)
                }
            }
            // The shared movement method lets clickable spans respond to taps. The flags are set
            // afterwards because assigning a movement method can make a TextView clickable and
            // focusable again.
            ellipsizedText.movementMethod = movementMethod
            ellipsizedText.setClickable(false)
            ellipsizedText.setLongClickable(false)
            ellipsizedText.setVerticalScrollBarEnabled(false)
            ellipsizedText.setHorizontalScrollBarEnabled(false)
        } else {
            fullText.setText(text)
            fullText.movementMethod = movementMethod
            fullText.setClickable(false)
            fullText.setLongClickable(false)
            fullText.setVerticalScrollBarEnabled(false)
            fullText.setHorizontalScrollBarEnabled(false)
        }
    }

    override fun unsubscribe() {
        vm?.textLiveData()?.removeObserver(textObserver)
        vm = null
    }

    companion object {
        /**
         * One instance shared by every ParagraphWidget.
         */
        private val movementMethod = ClickSpanMovementMethod()
    }
}
