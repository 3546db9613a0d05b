/*
 * A custom Material app bar that reads its title, title mode and navigation icon choice from XML
 * attributes when constructed. After inflation it inflates its own toolbar layout inside itself
 * and applies those choices. The constructor only stores values in fields, and the child views are
 * found and styled in onFinishInflate, so every view-touching helper depends on that call having
 * run. The title area shows either the title text or a logo image, never both.
 */
package uk.co.valroro.lib.design.appbar

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import app.actionbar.getArtistLogoId
import resources.DrawableIds
import uk.co.valroro.odins.R.id as IdRes
import resources.LayoutIds
import resources.StyleableIds
import ui.theme.ThemeColor

class AppBarLayout : com.google.android.material.appbar.AppBarLayout {

    lateinit var toolBar: Toolbar
    lateinit var toolBarText: TextView
    lateinit var logoImage: ImageView

    var title: CharSequence? = null

    enum class TitleType {
        PLAIN_TEXT,
        LOGO
    }

    // Order matches the enum values of the styleable attribute
    enum class NavigationIcon {
        NONE,
        BACK,
        CLOSE
    }

    var titleType = TitleType.PLAIN_TEXT
    /**
     * The BACK default never survives construction: readAttributes sets NONE when the attribute is
     * absent.
     */
    var navigationIcon = NavigationIcon.BACK

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        readAttributes(attrs)
    }

    private fun readAttributes(attrs: AttributeSet?) = with(getContext()) {
        val attributes = obtainStyledAttributes(attrs, StyleableIds.attrIds, 0, 0)

        // An absent attribute gives -1 and falls back to PLAIN_TEXT; any other value is used as
        // the enum ordinal, so 1 selects LOGO.
        titleType = attributes.getInt(StyleableIds.endIndex, -1)
            .let { if (it >= 0) TitleType.values()[it] else TitleType.PLAIN_TEXT }

        navigationIcon = attributes.getInt(StyleableIds.startIndex, -1)
            .let { if (it >= 0) NavigationIcon.values()[it] else NavigationIcon.NONE }

        // A resource reference wins. A literal XML string has no resource id, so the -1 default
        // leads to reading it as text, which may be null.
        title = attributes.getResourceId(StyleableIds.middleIndex, -1).let { titleResourceId ->
            if (titleResourceId == -1) {
                attributes.getString(StyleableIds.middleIndex)
            } else {
                context.getString(titleResourceId)
            }
        }

        // Recycled only after every read above has finished.
        attributes.recycle()
    }

    private fun applyColors() = with(getContext()) {
        toolBarText.setTextColor(ThemeColor.TOP_BAR_TEXT.colorInt(this))
        background = ColorDrawable(ThemeColor.TOP_BAR_BACKGROUND.colorInt(this))
    }

    // Prefers the artist logo and falls back to the launcher icon
    private fun resolveAppIcon(context: Context): Drawable? {
        val logoId = getArtistLogoId(context)
        val launcherId = context.resources.getIdentifier("ic_launcher", "drawable", context.packageName)
        // Zero means no resource. With no artist logo but a launcher drawable present, the
        // launcher id is used; if both are zero, the result is null and the image is cleared.
        val id = logoId.takeIf { it != 0 } ?: launcherId.takeIf { it != 0 }
        return id?.let { ContextCompat.getDrawable(context, it) }
    }

    private fun showTitleText() = with(getContext()) {
        logoImage.visibility = View.GONE
        toolBarText.visibility = View.VISIBLE
        toolBarText.text = title
    }

    private fun showLogo() = with(getContext()) {
        logoImage.visibility = View.VISIBLE
        toolBarText.visibility = View.GONE
        logoImage.setImageDrawable(resolveAppIcon(this@with))
    }

    private fun applyNavigationIcon() = with(getContext()) {
        val iconId = when (navigationIcon) {
            NavigationIcon.NONE -> 0
            NavigationIcon.BACK -> DrawableIds.firstResId
            NavigationIcon.CLOSE -> DrawableIds.secondResId
        }
        // NONE maps to 0, which yields a null icon and removes any navigation icon. Other choices
        // are tinted with the bar text color so they match the title.
        val icon = iconId.takeIf { it != 0 }
            ?.let { ContextCompat.getDrawable(this, it) }
            ?.also { DrawableCompat.setTint(it, ThemeColor.TOP_BAR_TEXT.colorInt(this)) }

        toolBar.navigationIcon = icon
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // The child views exist only after this inflation, so the lateinit fields must be assigned
        // here before the apply and show calls below read them.
        inflate(context, LayoutIds.firstLayoutId, this)
        toolBar = findViewById(IdRes.toolbar)
        toolBarText = findViewById(IdRes.toolbarTitle)
        logoImage = findViewById(IdRes.logoImage)
        applyNavigationIcon()
        applyColors()
        when (titleType) {
            TitleType.LOGO -> showLogo()
            TitleType.PLAIN_TEXT -> showTitleText()
        }
    }
}
