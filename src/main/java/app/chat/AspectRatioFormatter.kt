/*
 * Reduces a width and height to lowest terms by dividing both by their greatest common divisor.
 */
package app.chat

class AspectRatioFormatter {
    fun format(width: Int, height: Int): String {
        val gcd = gcd(width, height)
        // For 1920 and 1080 the divisor is 120, which gives 16:9.
        return "${width / gcd}:${height / gcd}"
    }

    // Euclid's algorithm
    fun gcd(a: Int, b: Int): Int {
        var first = a
        var second = b
        while (second != 0) {
            val temp: Int = first % second
            first = second
            second = temp
        }

        return first
    }
}
