/*
 * Subclasses the standard library's AbstractMutableSet with a list-backed set. It checks that add,
 * addAll, remove, size, equals and hashCode behave as a set's, and that buildSet and mutableSetOf
 * still drop duplicates.
 */
package kotlin.collections

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class AbstractMutableSetTest {

    private class ListBackedSet<E> : AbstractMutableSet<E>() {
        private val items = ArrayList<E>()

        override val size: Int get() = items.size

        /**
         * Duplicates are found by a linear search and refused with false. remove comes from the
         * base class and works through the list iterator's remove.
         */
        override fun add(element: E): Boolean = element !in items && items.add(element)

        override fun iterator(): MutableIterator<E> = items.iterator()
    }

    @Test
    fun subclassIsASetAndTheStdlibSetsStillWork() {
        val set = ListBackedSet<String>()
        assertTrue(set.add("a"))
        assertFalse(set.add("a"))
        assertTrue(set.addAll(listOf("b", "c")))
        assertTrue(set.remove("c"))
        assertEquals(2, set.size)
        // Equality is checked in both directions and ignores order; the hash must match that of an
        // equal stdlib set.
        assertEquals(setOf("a", "b"), set)
        assertEquals(set, setOf("b", "a"))
        assertEquals(setOf("a", "b").hashCode(), set.hashCode())

        assertEquals(setOf(1, 2), buildSet { add(1); add(2); add(1) })
        assertEquals(setOf(1, 2), mutableSetOf(1).apply { add(2); add(1) })
    }
}
