package text

import java.text.Normalizer

/**
 * Interacts with things making up graphemes. This class is inherently stateless.
 */
class GraphemeClusters {

    /**
     * Returns the length in chars of each grapheme, minus 1.
     */
    fun splitGraphemes(str: String): List<Int> {
        // Each entry is the cluster size minus one, so a lone BMP char gives 0 and a surrogate
        // pair gives 1.
        val clusterEnds = mutableListOf<Int>()

        var i = 0
        while (i < str.length) {
            val cp = str.codePointAt(i)

            var clusterSize = Character.charCount(cp)

            // Two chars are added for a regional indicator, enough for the second surrogate pair
            // of a flag.
            if (isRegionalIndicator(cp)) {
                // a flag is a pair of regional indicators
                clusterSize += 2
            } else if (cp == emojiVariationBase) {
                // One char is added to cover a variation selector that follows this base.
                clusterSize++
            }

            var after = i + clusterSize

            // Variation selectors and skin-tone modifiers stay with the preceding code point, and a
            // zero-width joiner pulls the next code point into the cluster. Joins are followed
            // repeatedly.
            while (after < str.length) {
                val cp2 = str.codePointAt(after)
                if (isEmojiExtender(cp2)) {
                    after += Character.charCount(cp2)
                } else if (cp2 == zwj && after + 1 < str.length) {
                    after++
                    val cp3 = str.codePointAt(after)
                    after += Character.charCount(cp3)
                } else {
                    break
                }
                clusterSize = after - i
            }

            clusterEnds.add(clusterSize - 1)

            i += clusterSize
        }

        return clusterEnds
    }

    fun isRegionalIndicator(cp: Int) = cp >= regionalIndicatorStart && cp <= regionalIndicatorEnd

    private fun isEmojiExtender(cp: Int) = cp in 0xFE00..0xFE0F || cp in 0x1F3FB..0x1F3FF

    fun normalizeNfc(str: String): String = Normalizer.normalize(str, Normalizer.Form.NFC)

    companion object {
        const val emojiVariationBase = 0x1F3F3
        const val regionalIndicatorStart = 0x1F1E6
        const val regionalIndicatorEnd = 0x1F1FF
        const val zwj = 0x200D
    }

}
