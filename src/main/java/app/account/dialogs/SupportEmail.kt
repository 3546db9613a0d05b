package app.account.dialogs

import android.content.Context

// The support address is optional, so it is looked up by name and is null when not defined
fun Context.getSupportEmail(): CharSequence? {
    // getIdentifier returns 0 when no string has this name, which gives null here.
    val stringId = resources.getIdentifier("forgot_pasword_email_support", "string", packageName)
    return if (stringId == 0) null else getString(stringId)
}
