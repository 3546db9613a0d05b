/*
 * Finds the hosting activity's floating action button, or null when the fragment has no activity;
 * the second function wraps the extension.
 */
package app.fragment

import androidx.fragment.app.Fragment
import com.google.android.material.floatingactionbutton.FloatingActionButton
import uk.co.valroro.odins.R

fun Fragment.getFloatingButton(): FloatingActionButton? = activity?.findViewById(R.id.floating_button)

@JvmName("getFloatingButtonOf")
fun getFloatingButton(fragment: Fragment): FloatingActionButton? = fragment.getFloatingButton()
