/*
 * A one-argument callable, contravariant in P1, returning R via invoke.
 */
package functions

public interface Function1<in P1, out R> {
	public operator fun invoke(p1: P1): R
}
