/*
 * Holds a keyboard open flag and a height; equality and hash compare only the open flag.
 */
package app.keyboard

class KeyboardInfo (val open: Boolean, private val height: Int) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as KeyboardInfo

        // Height is ignored, so ObservedValue treats only open/closed flips as changes.
        if (open != other.open) return false

        return true
    }

    override fun hashCode(): Int {
        return open.hashCode()
    }

    override fun toString(): String {
        return "KeyboardInfo(open=$open, height=$height)"
    }
}
