/*
 * Runs a block under a lock, releasing the lock even if the block throws.
 */
package uk.co.valroro.disciple.core.kernel.multithread

import java.util.concurrent.locks.Lock
import kotlin.concurrent.withLock

inline fun <T> doWithLock(lock: Lock, block: () -> T): T = lock.withLock(block)
