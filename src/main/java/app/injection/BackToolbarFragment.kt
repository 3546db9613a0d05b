/*
 * Fragment whose toolbar provides back navigation: once the view exists, the app bar with id
 * appBar, if present, routes its navigation click to the activity's back press. The nested factory
 * returns a new fragment on each call.
 */
package app.injection

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import paywall.ui.FragmentProvider
import uk.co.valroro.lib.design.appbar.AppBarLayout
import uk.co.valroro.odins.R.id as AppViewIds

class BackToolbarFragment : HiltFragment() {

	private val viewCache = mutableMapOf<Int, View>()
	fun clearViewCache() = viewCache.clear()

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		// set navigate back on defined toolBar
		view.findViewById<AppBarLayout>(AppViewIds.appBar)?.toolBar?.setNavigationOnClickListener(::onNavigateBack)
	}

	private fun onNavigateBack(backButton: View) = requireActivity().onBackPressed()

	override fun onDestroyView() {
		super.onDestroyView()
		clearViewCache()
	}

	class ToolbarFragmentFactory : FragmentProvider {
		override fun getFragment(): Fragment = BackToolbarFragment()
	}
}
