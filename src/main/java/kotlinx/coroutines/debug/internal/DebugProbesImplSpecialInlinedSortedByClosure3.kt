/*
 * Orders coroutine owners ascending by their info's sequence number, for use when sorting them.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
package kotlinx.coroutines.debug.internal

class DebugProbesImplSpecialInlinedSortedByClosure3<T> : Comparator<T> {
    /**
     * Both arguments are cast, so comparing anything other than a CoroutineOwner throws
     * ClassCastException.
     */
    override fun compare(o1: T, o2: T): Int = compareValues(
        (o1 as DebugProbesImpl.CoroutineOwner<*>).info.sequenceNumber,
        (o2 as DebugProbesImpl.CoroutineOwner<*>).info.sequenceNumber
    )
}
