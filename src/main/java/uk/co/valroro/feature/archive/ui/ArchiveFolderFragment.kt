/*
 * Shows one folder of an archive section and reacts to taps on its items. Arguments written by
 * createArguments are read back through the three properties. onCreate builds the paywall
 * navigation and obtains the view model, and onViewCreated wires the list and observers before
 * handing the folder and archive ids to the view model. Each folder the view model emits picks one
 * of three loads in loadItems. Taps go through onItemClick, which checks premium status before the
 * click code, and navigation events become deep links, web pages, external intents or a toast.
 */
package uk.co.valroro.feature.archive.ui

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.media.NavigationHandler
import archive.ArchiveItem
import archive.ui.ArchiveAdapter
import archive.ui.ArchiveViewModel
import archive.ui.ArchiveViewModel.NavigationEvent
import archive.ui.BuyArchiveDialogFragment
import di.ComponentProvider
import paywall.ui.PaywallNavigation
import uk.co.valroro.feature.archive.data.ArchiveItemDownloader
import uk.co.valroro.odins.R

/**
 * Screen of one archive folder: the archive section it belongs to (its tag), the folder shown (-1
 * for the section's top level) and whether it is the home tab. ArchiveViewModel loads the folder and
 * its folders or files into ArchiveAdapter; a tap opens a free item, offers a paid folder's in-app
 * product (BuyArchiveDialogFragment) or a plan's paywall, the download button downloads the item and
 * a long press removes a download. EntryPoint is the class the navigation graph creates; its Hilt
 * base injects it.
 */
abstract class ArchiveFolderFragment : Fragment() {

    val archiveId: String?
        get() = arguments?.getString(ARG_ARCHIVE_ID)

    val folderId: Long
        get() = arguments?.getLong(ARG_FOLDER_ID, -1L) ?: -1L

    val isHomeScreen: Boolean
        get() = arguments?.getBoolean(ARG_HOME_SCREEN, false) ?: false

    /**
     * Must be set before onCreate, like paywallNavigationFactory, because onCreate reads both. It
     * is called only when the fragment's ViewModelStore holds no ArchiveViewModel yet.
     */
    lateinit var viewModelProvider: () -> ArchiveViewModel
    lateinit var archiveItemDownloader: ArchiveItemDownloader
    lateinit var billingRepositoryFactory: ComponentProvider
    lateinit var paywallNavigationFactory: PaywallNavigation.PaywallNavigationFactory

    lateinit var viewModel: ArchiveViewModel
    private lateinit var paywallNavigation: PaywallNavigation
    /**
     * Holds the item of the last open tap, so a later documentEvents emission knows which PDF to
     * open. It stays null until the first such tap.
     */
    private var clickedItem: ArchiveItem? = null

    /**
     * Belongs to the fragment rather than the view, so it is kept across view recreation. Each
     * click reports the item and a click code to onItemClick.
     */
    val adapter = ArchiveAdapter { item, click -> onItemClick(item, click) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        paywallNavigation = paywallNavigationFactory.createForFragment(this)
        // ViewModelProvider returns the stored instance on later calls, for example after
        // rotation, so this factory and viewModelProvider run only the first time.
        viewModel = ViewModelProvider(this, object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T = viewModelProvider() as T
        }).get(ArchiveViewModel::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_archive_folder, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        adapter.showDownloads = true
        view.findViewById<RecyclerView>(R.id.archive_list).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = this@ArchiveFolderFragment.adapter
        }
        // Observers are bound to viewLifecycleOwner, so they stop at onDestroyView and are added
        // again for each new view. Every folder emission sets the title and view mode and reloads
        // that folder's items.
        viewModel.folder.observe(viewLifecycleOwner) { folder ->
            view.findViewById<TextView>(R.id.archive_folder_title).text = folder.name
            adapter.viewMode = folder.viewType
            loadItems(folder)
        }
        viewModel.archiveItems.observe(viewLifecycleOwner) { adapter.submitList(it) }
        viewModel.itemStatus.observe(viewLifecycleOwner) { adapter.updateItem(it) }
        // The emitted error is not read; every error shows the same load-failed text.
        viewModel.errorMessage.observe(viewLifecycleOwner) { showMessage(getString(R.string.archive_load_failed)) }
        // The event's own value is ignored: the PDF opened is clickedItem's, and nothing happens
        // before the first open tap.
        viewModel.documentEvents.observe(viewLifecycleOwner) { clickedItem?.let(archiveItemDownloader::openPdf) }
        viewModel.navigation.observe(viewLifecycleOwner) { navigate(it) }
        viewModel.attach()
        viewModel.setArguments(folderId, false, archiveId)
    }

    override fun onDestroyView() {
        // Clears the view model's subscriptions together with the view while the view model itself
        // lives on; the next onViewCreated calls attach again.
        viewModel.clearDisposables()
        super.onDestroyView()
    }

    /**
     * Picks the load by the folder's kind: a placeholder lists downloaded items, a folder with
     * nested folders is refreshed, and any other folder loads its items. The same call reloads the
     * current folder after a purchase.
     */
    private fun loadItems(folder: ArchiveItem) = when {
        folder.isPlaceholder -> viewModel.getDownloadedItems()
        folder.hasNestedFolders -> viewModel.refreshFolder(folder.id)
        else -> viewModel.loadFolderItems(folder.id)
    }

    /** Click codes of ContentItemViewHolder: 1 opens, 2 downloads, 3 (long press) removes a download. */
    private fun onItemClick(item: ArchiveItem, click: Int) {
        // Premium status is checked first, so any click code on a locked item, even a long press
        // or the download button, leads to the offer or the paywall instead.
        when (val status = item.premiumStatus) {
            is ArchiveItem.PremiumStatus.InAppPurchase -> offerProduct(status.productName)
            is ArchiveItem.PremiumStatus.Subscription -> paywallNavigation.launch(status.requiredPlans.map { it.name }.toSet()) { result ->
                if (result is PaywallNavigation.PurchaseResult.PurchaseSuccess) viewModel.getCurrentFolder()?.let(::loadItems)
            }
            else -> when (click) {
                2 -> viewModel.downloadItem(item)
                // A long press on an item that is not downloaded does nothing.
                3 -> if (item.isDownloaded) viewModel.removeItem(item)
                else -> viewModel.getCurrentFolder()?.let { folder ->
                    clickedItem = item
                    // The whole adapter list, cast unchecked, goes to the view model with the
                    // current folder; while there is no current folder the tap is dropped and
                    // clickedItem is left as it was.
                    @Suppress("UNCHECKED_CAST")
                    viewModel.onItemClicked(folder, item, adapter.items as List<ArchiveItem>, archiveId)
                }
            }
        }
    }

    private fun offerProduct(productName: String) {
        // The billing factory and purchase listener are set on the instance, not in its arguments.
        // A completed purchase reloads the current folder through loadItems.
        val dialog = BuyArchiveDialogFragment.newInstance(productName)
        dialog.billingRepositoryFactory = billingRepositoryFactory
        dialog.purchaseListener = object : BuyArchiveDialogFragment.PurchaseListener {
            override fun onPurchaseComplete() {
                viewModel.getCurrentFolder()?.let(::loadItems)
            }
        }
        dialog.show(childFragmentManager, TAG_BUY_DIALOG)
    }

    private fun navigate(event: NavigationEvent) {
        val navigationHandler = NavigationHandler.create(requireActivity())
        when (event) {
            is NavigationEvent.OpenFolder -> navigationHandler.openArchiveFolder(event.archiveSectionTag, event.folderId, false, true)
            is NavigationEvent.OpenArticle -> openLink("deeplink://articles/${event.id}")
            is NavigationEvent.OpenDeepLink -> openLink("deeplink:/${event.url}")
            is NavigationEvent.OpenWebView -> navigationHandler.openWebPage(event.url, event.showButtons, true, false, false, false, "")
            is NavigationEvent.OpenBrowser -> openExternal(event.url)
            is NavigationEvent.OpenSpotify -> openExternal(event.url)
            is NavigationEvent.OpenMusicPlayer -> navigationHandler.openMusicPlayerForTrack(event.albumTrack, false)
            is NavigationEvent.OpenMedia, NavigationEvent.Unavailable -> showMessage(getString(R.string.archive_item_unavailable))
        }
    }

    private fun openLink(link: String) {
        try {
            // NavController throws IllegalArgumentException when no destination in the graph
            // matches the link; that case shows the unavailable message.
            findNavController().navigate(Uri.parse(link))
        } catch (e: IllegalArgumentException) {
            showMessage(getString(R.string.archive_item_unavailable))
        }
    }

    private fun openExternal(url: String) {
        try {
            // ActivityNotFoundException means no installed app handles the url.
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        } catch (e: android.content.ActivityNotFoundException) {
            showMessage(getString(R.string.archive_item_unavailable))
        }
    }

    private fun showMessage(message: String) = Toast.makeText(requireContext(), message, Toast.LENGTH_SHORT).show()

    companion object {
        private const val ARG_ARCHIVE_ID = "archiveId"
        private const val ARG_FOLDER_ID = "folderId"
        private const val ARG_HOME_SCREEN = "isHomeScreen"
        private const val TAG_BUY_DIALOG = "buy_archive"

        // The keys match the getters above, so a Bundle built here is read back unchanged.
        fun createArguments(archiveId: String?, folderId: Long, isHomeScreen: Boolean): Bundle = bundleOf(
            ARG_ARCHIVE_ID to archiveId,
            ARG_FOLDER_ID to folderId,
            ARG_HOME_SCREEN to isHomeScreen
        )
    }

    class EntryPoint : ArchiveFolderFragmentBase()
}
