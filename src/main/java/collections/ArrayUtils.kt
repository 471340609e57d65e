/*
 * Copies a collection's elements into an array. The first allocation trusts size, but the copy
 * follows the iterator when it yields fewer or more elements. Both functions grow the array by
 * about half when it is full, and trim or terminate it once the iterator ends.
 */
package collections

public val EMPTY: Array<Any?> = arrayOfNulls<Any?>(0)

public fun Collection<*>.toArray() : Array<Any?> {

	val size = size
	if (size == 0)
	{
		return EMPTY
	}
	val it = this.iterator()
	if (!it.hasNext())
	{
		return EMPTY
	}
	// The array starts at size. If the iterator yields 4 elements against a size of 3, the array
	// grows to 5 (3*3+1 ushr 1) and is then trimmed to 4.
	var result = arrayOfNulls<Any>(size)
	var i: Int = 0
	while (true)
	{
		val innerResult : Array<Any?> = result
		innerResult[i++] = it.next()
		if (i >= result.size)
		{
			// check if last element was processed
			if (!it.hasNext())
			{
				return result
			}
			// estimate new size
			val curSize = i
			var newSize = curSize * 3 + 1
			newSize = newSize ushr 1
			// Only reached when curSize*3+1 overflows; the size is clamped to Int.MAX_VALUE - 2
			// unless it is already there.
			if ((newSize <= curSize))
			{
				if (curSize >= Int.MAX_VALUE - 2)
				{
					throw OutOfMemoryError()
				}
				newSize = Int.MAX_VALUE - 2
			}
			result = let  {
				val copyOf = result
				val size = newSize
				val listUtilsResult : Array<Any?> = if((copyOf.size != size)) copyOf.copyOf(size) else copyOf
				listUtilsResult
			}
		}
		else
		{
			// check if last element was processed
			if (!it.hasNext())
			{
				return (result.copyOf(i))
			}
		}
	}
}
public fun Collection<*>.toTypedArray(array: Array<Any?>) : Array<Any?> {

	val size = size
	if (size == 0)
	{
		if (!array.isEmpty())
		{
			array[0] = null
		}
		return array
	}
	val it = this.iterator()
	if (!it.hasNext())
	{
		if (!array.isEmpty())
		{
			array[0] = null
		}
		return array
	}
	// Reuse the caller's array when it fits, else allocate one of its component type.
	var result = if (size <= array.size) {
		array
	} else {
		java.lang.reflect.Array.newInstance(array.javaClass.componentType, size) as Array<Any?>
	}
	var i: Int = 0
	while (true)
	{
		val innerResult : Array<Any?> = result
		innerResult[i++] = it.next()
		if (i >= result.size)
		{
			// check if last element was processed
			if (!it.hasNext())
			{
				return result
			}
			// estimate new size
			val curSize = i
			var newSize = curSize * 3 + 1
			newSize = newSize ushr 1
			if ((newSize <= curSize))
			{
				if (curSize >= Int.MAX_VALUE - 2)
				{
					throw OutOfMemoryError()
				}
				newSize = Int.MAX_VALUE - 2
			}
			result = let  {
				val copyOf = result
				val size = newSize
				val listUtilsResult : Array<Any?> = if((copyOf.size != size))
				copyOf.copyOf(size) else copyOf
				listUtilsResult
			}
		}
		else
		{
			// check if last element was processed
			if (!it.hasNext())
			{
				// When the caller's larger array was filled, a null after the last element marks
				// the end.
				return if (result === array) let  {
					val curSize = i
					val curSizeModified = curSize
					array[curSizeModified] = null
					array
				} else result.copyOf(i)
			}
		}
	}
}
