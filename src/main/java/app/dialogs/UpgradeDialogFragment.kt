/*
 * Shows an upgrade prompt whose mode comes from a Boolean argument. create and update build the
 * argument bundle. openStore reads it to choose between the repository's enterprise URL and a
 * market URI built from the package name. The close button defers to a listener that the host
 * sets.
 */
package app.dialogs

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import uk.co.valroro.disciple.core.repository.app.AppRepository
import javax.inject.Inject
import uk.co.valroro.odins.R

/**
 * Asks the user to install a newer version of the app. Its update button opens the app's store
 * page, or the enterprise download page for an enterprise distribution; its close button runs the
 * close listener.
 */
class UpgradeDialogFragment : HiltRepositoryFragment() {

    @Inject lateinit var appRepository: AppRepository

    /**
     * Kept in a field rather than in the arguments, so a recreated fragment has no listener until
     * the host sets it again.
     */
    private var closeListener: ((View) -> Unit)? = null

    companion object {
        private const val ENTERPRISE_DISTRIBUTION = "ENTERPRISE_DISTRIBUTION"

        fun create(enterpriseDistribution: Boolean): UpgradeDialogFragment =
            UpgradeDialogFragment().apply { arguments = update(enterpriseDistribution) }

        /**
         * Exposed separately so an existing dialog can be given new arguments through
         * updateArguments.
         */
        fun update(enterpriseDistribution: Boolean): Bundle =
            Bundle().apply { putBoolean(ENTERPRISE_DISTRIBUTION, enterpriseDistribution) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Turns off dismissal by the back press and by touches outside the dialog.
        isCancelable = false
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.dialog_upgrade, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<TextView>(R.id.upgrade_button).setOnClickListener { openStore() }
        // If no listener is set, the close button does nothing.
        view.findViewById<TextView>(R.id.upgrade_close_button).setOnClickListener { v -> closeListener?.invoke(v) }
    }

    fun updateArguments(args: Bundle) {
        arguments = args
    }

    fun setCloseListener(listener: (View) -> Unit) {
        closeListener = listener
    }

    private fun openStore() {
        val context = requireContext()
        // A missing argument counts as a store install, not an enterprise one.
        val enterprise = arguments?.getBoolean(ENTERPRISE_DISTRIBUTION) ?: false
        val url = if (enterprise) {
            appRepository.enterpriseUrl()
        } else {
            "market://details?id=" + context.packageName
        }
        // A null enterprise URL starts no activity.
        url?.let {
            try {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(it)))
            } catch (e: ActivityNotFoundException) {
                // No app on the device can open this link; the dialog stays open.
            }
        }
    }
}
