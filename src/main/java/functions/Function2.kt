/*
 * A two-argument callable taking P1 and P2, returning R via invoke.
 */
package functions

public interface Function2<in P1, in P2, out R> {
	public operator fun invoke(p1: P1, p2: P2): R
}
