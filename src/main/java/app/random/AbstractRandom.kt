/*
 * Adapts a subclass-supplied java.util.Random to RandomSource by delegating nextInt to it.
 */
package app.random

import java.util.Random

abstract class AbstractRandom : RandomSource() {
    abstract val random: Random
    override fun nextInt(): Int = random.nextInt()
}
