/*
 * Extends the JDK's byte output stream so its internal array can be read and released.
 */
package uk.co.valroro.disciple.core.kernel.io

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.InputStream

/**
 * A ByteArrayOutputStream whose bytes can be read back without a copy.
 */
class ByteArrayInOutStream : ByteArrayOutputStream() {
    /**
     * Shares the array and fixes the readable length at the current count, so later writes are not
     * seen.
     */
    fun asInputStream(): InputStream = ByteArrayInputStream(buf, 0, count)

    /**
     * Drops the buffer so its memory can be reclaimed even while this stream is still referenced.
     */
    fun forceFree() {
        buf = ByteArray(0)
        count = 0
    }
}
