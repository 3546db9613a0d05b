/*
 * Turns a friend-request ErrorKind into a localized message and shows it in a fragment dialog with
 * OK and Cancel buttons. ErrorDialogHelper asks its ErrorMessageMapper for the text, and only a
 * tap on the positive button runs the caller's callback.
 */
package friends

import android.app.Application
import androidx.fragment.app.Fragment
import app.apierror.ErrorKind
import app.dialog.showFragmentDialog
import uk.co.valroro.lib.dialog.ThemedDialog
import uk.co.valroro.odins.R

class ErrorDialogHelper(private val errorCodeMapper: ErrorMessageMapper) {

    /**
     * Returns the dialog built by showFragmentDialog. The negative button gets no listener here,
     * so Cancel never calls onActionClick.
     */
    fun showErrorDialog(fragment: Fragment, errorCode: ErrorKind, onActionClick: () -> Unit): ThemedDialog =
            fragment.showFragmentDialog {
                message = errorCodeMapper.getErrorMessage(errorCode)
                setPositiveText(fragment.getString(R.string.ok_button))
                setNegativeText(fragment.getString(R.string.cancel_button))
                setPositiveListener { onActionClick() }
            }

    class ErrorMessageMapper(val application: Application) {

        fun getErrorMessage(errorCode: ErrorKind): CharSequence =
                when (errorCode) {
                    ErrorKind.IGNORED -> application.getString(R.string.user_friend_request_error_ignored)
                    ErrorKind.ALREADY_EXISTS -> application.getString(R.string.user_friend_request_error_already_exists)
                    ErrorKind.DISABLED -> application.getString(R.string.user_friend_request_error_disabled)
                    ErrorKind.CANNOT_BE_ANONYMOUS -> application.getString(R.string.user_friend_request_error_anonymous)
                    ErrorKind.CANNOT_SEND_TO_ITSELF, ErrorKind.CANNOT_BE_SELF -> application.getString(R.string.user_friend_request_error_itself)
                    ErrorKind.ERROR_404 -> application.getString(R.string.user_friend_request_error_404)
                    ErrorKind.ERROR_400 -> application.getString(R.string.user_friend_request_error_400)
                    ErrorKind.MUST_BE_USER -> application.getString(R.string.user_friend_request_must_be_user)
                    ErrorKind.NONE -> ""
                }
    }
}
