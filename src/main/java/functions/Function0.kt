/*
 * A no-argument callable returning R through the invoke operator.
 */
package functions

public interface Function0<out R> {
	public operator fun invoke() : R
}
