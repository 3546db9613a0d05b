/*
 * Holds an image id with its versions and picks, for a requested size, a version of the same
 * aspect ratio that is large enough. Both the request and each version are reduced to a
 * lowest-terms width:height key, and the versions are grouped by that key. The first version in
 * the matching group that meets the size along the longer side is returned.
 */
package uk.co.valroro.disciple.core.kernel.model.value

import android.os.Parcel
import android.os.Parcelable
import model.Identifiable
import kotlin.math.roundToInt

data class ImageFromApi(
        override val id: String,
        val versions: ImageVersions2 = ImageVersions2()
) : Identifiable, Parcelable {

    // Reduces the size to its simplest width:height ratio
    private fun aspectRatio(height: Int, width: Int): Pair<Int, Int> {
        val gcf = greatestCommonFactor(width, height)
        return Pair(width/gcf, height/gcf)
    }

    /**
     * Euclid's algorithm: for 1920 and 1080, b goes through 840, 240, 120 and 0, which leaves 120.
     */
    private fun greatestCommonFactor(width: Int, height: Int): Int {
        var a = width
        var b = height
        while (b != 0) {
            val temp = b
            b = a % b
            a = temp
        }
        return a
    }

    fun bestByRatioAndSpec(width: Float, height: Float): ImageVersion2? {
        val iWidth = width.roundToInt()
        val iHeight = height.roundToInt()
        val (widthRatio, heightRatio) = aspectRatio(iHeight, iWidth)

        // A 1920x1080 request becomes "16:9", and only versions that reduce to the same key are
        // candidates.
        val ratioKey = "$widthRatio:$heightRatio"
        val imagesByRatio: Map<String, MutableList<ImageVersion2>>? = versions.images?.fold(mutableMapOf()) {
            result, image ->
            val (aspectH, aspectV) = aspectRatio(image.height, image.width)
            val key = "$aspectH:$aspectV"
            result.getOrPut(key, { mutableListOf() }).add(image)
            result
        }

        return imagesByRatio?.get(ratioKey)
                ?.find {
                    image ->
                    if (widthRatio > heightRatio) {
                        image.width >= iWidth
                    } else {
                        image.height >= iHeight
                    }
                }
    }


    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(this.id)
        versions.writeToParcel(out, flags)
    }

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<ImageFromApi> = object : Parcelable.Creator<ImageFromApi> {
            override fun createFromParcel(parcel: Parcel) = ImageFromApi(
                    parcel.readString(),
                    ImageVersions2.CREATOR.createFromParcel(parcel)
            )

            override fun newArray(size: Int): Array<ImageFromApi?> = arrayOfNulls(size)
        }
    }
}
