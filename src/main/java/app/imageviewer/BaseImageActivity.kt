package app.imageviewer

import androidx.appcompat.app.AppCompatActivity

/**
 * Base of the full-screen image viewers.
 */
open class BaseImageActivity : AppCompatActivity()
