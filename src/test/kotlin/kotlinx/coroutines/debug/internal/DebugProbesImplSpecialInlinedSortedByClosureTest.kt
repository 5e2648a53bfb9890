/*
 * Installs DebugProbesImpl, registers three continuations through probeCoroutineCreated, and
 * checks that each of four comparator classes sorts the returned owners from a shuffled list back
 * into creation order. The suppression gives the test access to internal members. uninstall runs
 * in finally, so the probes do not stay installed after a failure.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
package kotlinx.coroutines.debug.internal

import kotlinx.coroutines.CoroutineName
import org.junit.Assert.assertEquals
import org.junit.Test
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext

class DebugProbesImplSpecialInlinedSortedByClosureTest {

    @Test
    fun comparatorsOrderCoroutineOwnersBySequenceNumber() {
        DebugProbesImpl.install()
        try {
            // Each continuation gets its own CoroutineName, and the owners list keeps the order in
            // which the continuations were created.
            val owners = (1..3).map { i ->
                DebugProbesImpl.probeCoroutineCreated(object : Continuation<Unit> {
                    override val context: CoroutineContext = CoroutineName("coroutine $i")
                    override fun resumeWith(result: Result<Unit>) {}
                }) as DebugProbesImpl.CoroutineOwner<*>
            }
            // The shuffled order is third, first, second, so a comparator that does nothing cannot
            // pass.
            val shuffled = listOf(owners[2], owners[0], owners[1])
            val comparators = listOf<Comparator<Any>>(
                DebugProbesImplSpecialInlinedSortedByClosure(),
                DebugProbesImplSpecialInlinedSortedByClosure2(),
                DebugProbesImplSpecialInlinedSortedByClosure3(),
                DebugProbesImplSpecialInlinedSortedByClosure4()
            )
            for (comparator in comparators) {
                assertEquals(owners, shuffled.sortedWith(comparator))
            }
        } finally {
            DebugProbesImpl.uninstall()
        }
    }
}
