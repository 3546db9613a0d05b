package uk.co.valroro.theme.widget.materialdatetimepicker.date

import android.app.DatePickerDialog
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import androidx.fragment.app.DialogFragment

/**
 * The theme's date picker dialog: opens on the given date, reports the picked date to its
 * listener, and tells onDismissListener whenever it closes.
 */
class HashtagsRepository : DialogFragment() {

    interface DateSetListener {
        fun onDateSet(view: HashtagsRepository?, year: Int, monthOfYear: Int, dayOfMonth: Int)
    }

    private var listener: DateSetListener? = null
    private var year = 0
    private var month = 0
    private var day = 0
    var onDismissListener: DialogInterface.OnDismissListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Recreated by the system (a rotation, a restored process), the picker has lost its listener
        // and would drop the date picked, so it closes and is opened again from the field.
        if (listener == null) dismiss()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        DatePickerDialog(requireContext(), { _, y, m, d -> listener?.onDateSet(this, y, m, d) }, year, month, day)

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        onDismissListener?.onDismiss(dialog)
    }

    companion object {
        fun newInstance(listener: DateSetListener, year: Int, monthOfYear: Int, dayOfMonth: Int) = HashtagsRepository().apply {
            this.listener = listener
            this.year = year
            this.month = monthOfYear
            this.day = dayOfMonth
        }
    }
}
