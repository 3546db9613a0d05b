/*
 * A dialog fragment that builds a custom AlertDialog from parcelable Args and reports what happens
 * to it as events on a DialogViewModel. onCreate reads the Args, and then onCreateDialog fills the
 * layout, posts the content container, and wires the clicks and show to events. The view model is
 * looked up by tag, scoped to the parent fragment when there is one and to the activity otherwise.
 */
package uk.co.valroro.lib.dialog

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import app.dialog.createBackgroundDrawable
import uk.co.valroro.odins.R.id as DialogIds
import uk.co.valroro.odins.R.layout as DialogLayoutRes
import app.dialog.DialogViewModel
import android.os.Parcel
import android.text.TextUtils

class ThemedDialogFragment : DialogFragment() {

    data class Args(
        var title: CharSequence? = null,
        var contentView: Int? = null,
        var actionButtonText: CharSequence? = null,
        var cancelButtonText: CharSequence? = null
    ) : Parcelable {
        override fun describeContents(): Int = 0

        /**
         * The write order must match createFromParcel: title, content view, action text, cancel
         * text. writeValue lets a null content view round-trip.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            TextUtils.writeToParcel(title, parcel, flags)
            parcel.writeValue(contentView)
            TextUtils.writeToParcel(actionButtonText, parcel, flags)
            TextUtils.writeToParcel(cancelButtonText, parcel, flags)
        }

        companion object CREATOR : Parcelable.Creator<Args> {
            override fun createFromParcel(parcel: Parcel): Args = Args(
                TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(parcel),
                parcel.readValue(Int::class.java.classLoader) as Int?,
                TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(parcel),
                TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(parcel)
            )

            override fun newArray(size: Int): Array<Args?> = arrayOfNulls(size)
        }
    }

    private var viewModel: DialogViewModel? = null

    private lateinit var args: Args

    @SuppressLint("InflateParams")
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val viewModel = getViewModel()
        this.viewModel = viewModel

        val inflater = LayoutInflater.from(requireActivity())

        val dialogView = inflater.inflate(DialogLayoutRes.layout, null) as ViewGroup
        dialogView.background = dialogView.context.createBackgroundDrawable()

        dialogView.findViewById<TextView>(DialogIds.titleTextView).apply {
            val formattedContent = args.title
            // A blank title hides the view, so three spaces are not shown. The buttons below are
            // hidden only for null, so empty text still shows a button.
            val isEmpty = formattedContent.isNullOrBlank()
            isVisible = !isEmpty
            text = args.title
        }

        val actionButton: TextView = dialogView.findViewById(DialogIds.actionButton)
        actionButton.apply {
            text = args.actionButtonText
            isVisible = args.actionButtonText != null
        }

        val cancelButton: TextView = dialogView.findViewById(DialogIds.cancelButton)
        cancelButton.apply {
            text = args.cancelButtonText
            isVisible = args.cancelButtonText != null
        }

        val contentContainer: ViewGroup = dialogView.findViewById(DialogIds.contentPanel)

        // Posted while the dialog is being built, so a content listener can add views to the
        // container before it is shown.
        viewModel.events.value = DialogViewModel.DialogEvent.ContentEvent(contentContainer)

        val dialog = AlertDialog.Builder(inflater.context)
            .apply { setView(dialogView) }
            .create()
            .apply {
                // A transparent window leaves only the background drawable set on dialogView
                // visible.
                window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            }

        actionButton.setOnClickListener {
            viewModel.events.value = DialogViewModel.DialogEvent.ActionEvent(dialog)
            // Posting before dismiss makes the action or cancel event arrive ahead of the dismiss
            // event from onDismiss.
            dismiss()
        }

        cancelButton.setOnClickListener {
            viewModel.events.value = DialogViewModel.DialogEvent.CancelEvent(dialog)
            dismiss()
        }

        dialog.setOnShowListener {
            viewModel.events.value = DialogViewModel.DialogEvent.ShowEvent(it as Dialog)
        }

        return dialog
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Runs before onCreateDialog, which reads the lateinit args. Arguments lacking Args fail
        // this check.
        val argsIntent = checkNotNull(requireArguments().getParcelable<Args>("args"))

        args = argsIntent
    }

    private fun getViewModel(): DialogViewModel {
        val parent = parentFragment
        val factory = if (parent == null) {
            ViewModelProvider(requireActivity(), DialogViewModel.Factory)
        } else {
            ViewModelProvider(
                parent.viewModelStore,
                DialogViewModel.Factory
            )
        }
        // Keying by tag gives each tagged dialog its own view model within the same owner.
        return factory[requireTag(), DialogViewModel::class.java]
    }

    override fun onDismiss(dialog: DialogInterface) {
        // viewModel is null if onCreateDialog never ran; then no dismiss event is posted.
        viewModel?.events?.value = DialogViewModel.DialogEvent.DismissEvent(dialog as Dialog)
        super.onDismiss(dialog)
    }

    private fun requireTag() =
        tag ?: throw IllegalArgumentException("The DialogFragment should be launched with tag")

    companion object FACTORY {

        fun newInstance(args: Args): ThemedDialogFragment {
            val fragment = ThemedDialogFragment()
            fragment.arguments = bundleOf("args" to args)
            return fragment
        }
    }
}
