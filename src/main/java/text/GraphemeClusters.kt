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
            val cp2 = if (after < str.length) {
                str.codePointAt(after)
            } else 0

            // A zero-width joiner pulls the next code point into the cluster. Only one join is
            // followed per cluster.
            if (cp2 == zwj) {
                after++
                if (after < str.length) {
                    val cp3 = str.codePointAt(after)
                    clusterSize++
                    clusterSize += Character.charCount(cp3)
                }
            }

            clusterEnds.add(clusterSize - 1)

            i += clusterSize
        }

        return clusterEnds
    }

    fun isRegionalIndicator(cp: Int) = cp >= regionalIndicatorStart && cp <= regionalIndicatorEnd

    fun normalizeNfc(str: String): String = Normalizer.normalize(str, Normalizer.Form.NFC)

    companion object {
        const val emojiVariationBase = 0x1F3F3
        const val regionalIndicatorStart = 0x1F1E6
        const val regionalIndicatorEnd = 0x1F1FF
        const val zwj = 0x200D
    }

}
