package app.random

import java.io.Serializable
import kotlin.random.Random

abstract class RandomSource {
    abstract fun nextInt(): Int

    /**
     * This is the shared default source, and nextInt delegates to DEFAULT.
     */
    companion object Default : RandomSource(), Serializable {
        private val DEFAULT = Random.Default

        override fun nextInt(): Int = DEFAULT.nextInt()

        // Serialized as a proxy that resolves back to the shared instance
        private fun writeReplace(): Any = SerializationProxy

        object SerializationProxy : Serializable {
            /**
             * Returning Default keeps the companion a single instance after deserialization.
             */
            private fun readResolve(): Any = Default
        }
    }
}
