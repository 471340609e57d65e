/*
 * Compares two doubles: operator 0 tests a >= b, and any other value tests a < b.
 */
package analytics;

public final class ComparisonOperator extends Comparison {
    public final int operator;

    public ComparisonOperator(int operator) {
        super();
        this.operator = operator;
    }

    @Override
    public final boolean compare(double a, double b) {
        boolean z = false;
        // If either operand is NaN, both tests are false; compare(2, 2) is true for 0 and false
        // for any other operator.
        switch (this.operator) {
            case 0:
                if (a >= b) {
                    z = true;
                }
                return z;
            default:
                if (a < b) {
                    z = true;
                }
                return z;
        }
    }
}
