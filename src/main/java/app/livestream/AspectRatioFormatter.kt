/*
 * Reduces width and height by their greatest common divisor, using Euclid's remainder loop, so
 * 1920 by 1080 gives "16:9".
 */
package app.livestream

class AspectRatioFormatter {

    fun ratio(width: Int, height: Int): String {
        val gcd = gcd(width, height)
        return "${width / gcd}:${height / gcd}"
    }

    fun gcd(a: Int, b: Int): Int {
        var _a = a
        var _b = b
        while (_b != 0) {
            val t = _a % _b
            _a = _b
            _b = t
        }
        return _a
    }
}
