/*
 * Wraps a Java class as a declaration container; two references are equal, and hash alike, exactly
 * when their classes match.
 */
package collections

class ClassReference(
	override val javaClass: Class<*>,
	moduleName: String
) : ClassBasedDeclarationContainer {

	override fun equals(other: Any?): Boolean =
		other is ClassReference &&
				javaClass == other.javaClass

	override fun hashCode(): Int = javaClass.hashCode()

	override fun toString() = "$javaClass (Kotlin reflection is not available)"
}

interface ClassBasedDeclarationContainer {
	val javaClass: Class<*>
}
