/*
 * Computes how many bytes the UTF-8 encoding of a substring would take without encoding it,
 * classifying each UTF-16 char by its range.
 */
package app.text

@JvmName("utf8Length")
@JvmOverloads
fun String.utf8Length(beginIndex: Int = 0, endIndex: Int = length): Long {
  require(beginIndex >= 0) { "beginIndex < 0: $beginIndex" }
  require(endIndex >= beginIndex) {
    "endIndex < beginIndex: $endIndex < $beginIndex"
  }
  require(endIndex <= length) {
    "endIndex > string.length: $endIndex > $length"
  }

  var index = beginIndex
  var count = 0L

  while (index < endIndex) {
    val c = get(index)

    when {
      c < 128.toChar() -> {
        count++
      }

      c < 2048.toChar() -> {
        count += 2
      }

      // Any non-surrogate char from 2048 up takes three bytes.
      c < 55296.toChar() || c > 57343.toChar() -> {
        count += 3
      }

      else -> {
        // At endIndex, 0 is read instead of a next char, and it fails the low-surrogate test.
        val low = if ((index + 1) < endIndex) get(index + 1) else 0.toChar()
        when {
          // A surrogate without a valid partner counts as a single byte
          c > 56319.toChar() || low < 56320.toChar() || low > 57343.toChar() -> {
            count += 1
            index++
          }

          else -> {
            // A valid pair is one supplementary code point: four bytes, with two chars consumed.
            count += 4
            index += 2
          }
        }
        continue
      }
    }

    index++
  }

  return count
}
