@file:Suppress("ACTUAL_WITHOUT_EXPECT")
package kotlin.collections

public actual abstract class AbstractMutableSet<E> protected actual constructor() : MutableSet<E>, java.util.AbstractSet<E>() {

    /** Adds the specified element to the set. */
    abstract actual override fun add(element: E): Boolean

    /** Returns the size of this set. */
    abstract actual override val size: Int
}
