/*
 * Holds a dotted numeric version string and orders versions part by part. The nested Factory
 * checks the format before building one, and appVersion parses the version name the Factory was
 * given.
 */
package uk.co.valroro.disciple.core.service.config.dto

import java.util.regex.Pattern
import kotlin.math.max

data class VersionDto(val version: String) : Comparable<VersionDto?> {

    override fun compareTo(dto: VersionDto?): Int {
        // A null counts as lower, so any version sorts above it.
        dto ?: return 1

        val dot = "."
        val lParts = get().split(dot).toTypedArray()
        val rParts = dto.get().split(dot).toTypedArray()
        val length = max(lParts.size, rParts.size)

        for (i in 0 until length) {
            // Absent parts count as zero, so 1.2 compares equal to 1.2.0. Parts are compared as
            // integers, so 1.10 is higher than 1.9.
            val l = if (i < lParts.size) lParts[i].toInt() else 0
            val r = if (i < rParts.size) rParts[i].toInt() else 0

            if (l < r) return -1
            if (l > r) return 1
        }
        return 0
    }

    fun get(): String = version

    class Factory(@VersionName private val versionName: String) {
        fun parse(version: String): VersionDto {
            // Only digit groups joined by single dots pass, such as 2.0.13. An empty string or
            // 1..2 throws here, before compareTo can fail on them.
            if (!VERSION.matcher(version).matches()) {
                throw IllegalArgumentException("Invalid version format: $version")
            }
            return VersionDto(version)
        }

        private companion object {
            val VERSION: Pattern = Pattern.compile("[0-9]+(\\.[0-9]+)*")
        }

        fun appVersion(): VersionDto {
            return parse(versionName)
        }
    }
}
