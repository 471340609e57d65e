/*
 * Declares a result-typed contract whose implementers report an integer arity.
 */
package collections

public interface FunctionBase<out R> {
	public val arity : Int
}
