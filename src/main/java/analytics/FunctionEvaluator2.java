/*
 * Implements four built-in functions in one class, chosen by type: 0 reads a variable, 1 returns
 * UNDEFINED, 2 returns the current event name, and any other type returns the default locale's
 * country code. Each case checks its arguments with Preconditions first, so a wrong count or type
 * raises IllegalArgumentException.
 */
package analytics;

import com.google.android.gms.common.internal.Preconditions;

import java.util.Locale;

public final class FunctionEvaluator2 implements Function {
    public final int type;

    public FunctionEvaluator2(int type) {
        this.type = type;
    }

    @Override
    public final Value evaluate(AnalyticsService2 executionContext, Value... args) {
        Value result;
        switch (this.type) {
            // Needs exactly one StringValue naming the variable; getSymbol throws if no scope
            // defines it.
            case 0:
                Preconditions.checkArgument(args != null);
                boolean singleArg = true;
                if (args.length != 1) {
                    singleArg = false;
                }
                Preconditions.checkArgument(singleArg);
                Preconditions.checkArgument(args[0] instanceof StringValue);
                Value symbol = executionContext.getSymbol(((StringValue) args[0]).value);
                if (!(symbol instanceof Statement)) {
                    // Only plain values and the UNDEFINED and NULL markers may be returned;
                    // statements and other internal markers throw.
                    if (!(symbol instanceof SpecialValue) || symbol == SpecialValue.UNDEFINED || symbol == SpecialValue.NULL) {
                        return symbol;
                    }
                    throw new IllegalStateException("Illegal InternalType encountered in Get.");
                }
                throw new IllegalStateException("Illegal Statement type encountered in Get.");
            case 1:
                Preconditions.checkArgument(args != null);
                Preconditions.checkArgument(args.length == 0);
                result = SpecialValue.UNDEFINED;
                return result;
            case 2:
                Preconditions.checkArgument(args != null);
                Preconditions.checkArgument(args.length == 0);
                String eventNameKey = "gtm.globals.eventName";
                // hasSymbol is checked first so a missing event name yields NULL instead of the
                // exception getSymbol would throw.
                result = executionContext.hasSymbol(eventNameKey) ? executionContext.getSymbol(eventNameKey) : SpecialValue.NULL;
                return result;
            default:
                Preconditions.checkArgument(args != null);
                Preconditions.checkArgument(args.length == 0);
                // The country may be empty when the locale sets none, e.g. a bare "en" locale
                // gives "".
                return new StringValue(Locale.getDefault().getCountry());
        }
    }
}
