/*
 * Stand-in for the view properties that the kotlinx.android.synthetic plugin generated from the
 * layout activity_main: each looks its view up by id in the activity.
 */
package kotlinx.android.synthetic.main.activity_main

import android.app.Activity
import com.google.android.material.floatingactionbutton.FloatingActionButton
import uk.co.valroro.odins.R

val Activity.fab: FloatingActionButton?
    get() = findViewById(R.id.fab)
