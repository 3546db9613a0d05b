/*
 * Gson model holding the viewer count from the JSON "count" key.
 */
package app.livestream2

import com.google.gson.annotations.SerializedName

data class ViewerCountDto(@SerializedName("count") private val count: Long)
