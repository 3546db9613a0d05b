package util

import android.content.Context
import app.ui.versionCode

/**
 * The app's version code, as the package manager reports it.
 */
fun getVersionCode(context: Context): Long = context.versionCode
