/*
 * Iterates an array in order, with index pointing at the next element.
 */
package collections

import java.util.NoSuchElementException

internal class ArrayIterator<T>(val array: Array<T>) : Iterator<T> {

	var index = 0

	public override fun hasNext(): Boolean {
		return index < array.size
	}

	public override fun next(): T {
		try {
			return array[index++]
		}
		catch (ex : ArrayIndexOutOfBoundsException) {
			// Restores index after the failed read.
			index--
			throw NoSuchElementException(ex.message)
		}
	}
}
