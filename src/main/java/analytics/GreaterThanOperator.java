/*
 * Strict greater-than comparison: equal values, or any NaN operand, give false.
 */
package analytics;

public final class GreaterThanOperator extends Comparison {

    @Override
    public final boolean compare(double val1, double val2) {
        return val1 > val2;
    }
}
