/*
 * Builds readable names for Android resource ids in the form @package:type/entry by asking
 * Resources for each part, leaving out the package for id 0x7f. Without Resources, or in
 * describeResourceSafely when a lookup throws NotFoundException, it returns '#' plus the id in
 * hex.
 */
package app.resource2

import android.content.res.Resources

object ResourceNames {

    @JvmStatic
    @Throws(Resources.NotFoundException::class)
    fun describeResource(resources: Resources?, resourceId: Int): String {
        if (resources == null) {
            return hexFallbackName(resourceId)
        }
        // Example: 0x7f010002 shifts down to package id 0x7f and gives @type/entry, while
        // 0x01080000 gives 0x01 and gets @package:type/entry.
        val (packageName, packageDelimiter) =
            if (getPackageId(resourceId) == 0x7f) {
                // Resources of the app's own package (id 0x7f) are written without a package name
                Pair("", "")
            } else {
                Pair(resources.getResourcePackageName(resourceId), ":")
            }
        val typeName = resources.getResourceTypeName(resourceId)
        val entryName = resources.getResourceEntryName(resourceId)
        // The capacity is exact: one char each for '@' and '/', plus the four parts.
        return StringBuilder(
            1 +
                    packageName.length +
                    packageDelimiter.length +
                    typeName.length +
                    1 +
                    entryName.length
        )
            .append("@")
            .append(packageName)
            .append(packageDelimiter)
            .append(typeName)
            .append("/")
            .append(entryName)
            .toString()
    }

    /**
     * Returns a string similar to a @ResId
     * If unavailable shows #hex-resource-value
     */
    @JvmStatic
    fun describeResourceSafely(resources: Resources?, resourceId: Int): String {
        return try {
            describeResource(resources, resourceId)
        } catch (e: Resources.NotFoundException) {
            hexFallbackName(resourceId)
        }
    }

    fun hexFallbackName(resourceId: Int): String {
        return "#" + Integer.toHexString(resourceId);
    }

    fun getPackageId(resourceId: Int): Int {
        return resourceId ushr 24 and 0xff
    }
}
