package http2

/**
 * A potentially-partial representation of a connection's configuration.
 * Unspecified settings inherit the current value.
 */
class Settings2 {
  @JvmField
  var flags: Int = 0

  /**
   * Each set id holds one bit in flags, so the bit count is the number of settings present, not
   * the array length.
   */
  fun size(): Int = Integer.bitCount(flags)

  @JvmField
  val values = IntArray(10) // Indexed by setting id.

  /**
   * Reads the stored value even when the id was never set, in which case it is zero. Check isSet
   * first when that difference matters.
   */
  operator fun get(id: Int): Int {
    return values[id]
  }

  /**
   * -1 marks an absent value, so callers can tell it apart from an explicit zero.
   */
  val headerTableSize: Int
    get() = if (flags and (1 shl HEADER_TABLE_SIZE) != 0) values[1] else -1

  val initialWindowSize: Int
    get() = if (flags and (1 shl INITIAL_WINDOW_SIZE) != 0) values[7] else DEFAULT_INITIAL_WINDOW_SIZE

  /**
   * An unset limit counts as unlimited.
   */
  val maxConcurrentStreams: Int
    get() = if (flags and (1 shl MAX_CONCURRENT_STREAMS) != 0) values[4] else Integer.MAX_VALUE

  fun getMaxFrameSize(defaultValue: Int): Int =
      if (flags and (1 shl MAX_FRAME_SIZE) != 0) values[5] else defaultValue

  fun isSet(id: Int): Boolean {
    val bit = 1 shl id
    return flags and bit != 0
  }

  /**
   * Only settings present in other are copied, so unset ids keep this object's values. This is how
   * a partial frame updates the current configuration.
   */
  fun merge(other: Settings2) {
    for (i in 0 until 10) {
      if (other.isSet(i)) set(i, other[i])
    }
  }

  /**
   * Ids 0 to 9 are kept. For example, set(4, 100) sets bit 1 shl 4 = 16 in flags and stores 100 at
   * index 4.
   */
  operator fun set(id: Int, value: Int): Settings2 {
    if (id < 0 || id >= values.size) {
      return this // Discard unknown settings.
    }
    val bit = 1 shl id
    flags = flags or bit
    values[id] = value
    return this
  }

  companion object {
    /** Initial window size used when the peer hasn't set one. */
    const val DEFAULT_INITIAL_WINDOW_SIZE = 65535

    /** Setting id of the header table size. */
    const val HEADER_TABLE_SIZE = 0x1

    /** Setting id of the maximum number of concurrent streams. */
    const val MAX_CONCURRENT_STREAMS = 0x4

    /** Setting id of the maximum frame size. */
    const val MAX_FRAME_SIZE = 0x5

    /** Setting id of the initial window size. */
    const val INITIAL_WINDOW_SIZE = 0x7
  }
}
