/*
 * Implements several script built-ins in one class and picks the behavior from the opcode given at
 * construction. Some branches evaluate arguments through ValueOps against the passed
 * AnalyticsService2 and test them with ValueConverter. The looping branch runs statement lists
 * through ValueOps.executeBlock and passes along any result that terminates.
 */
package analytics;

import com.google.android.gms.common.internal.i_2;

import java.util.ArrayList;
import java.util.Locale;

public final class FunctionEvaluator implements Callable2 {
    public int opcode;

    public FunctionEvaluator(int i) {
        this.opcode = i;
    }

    @Override
    public final Value evaluate(AnalyticsService2 analyticsService2, Value... args) {
        switch (this.opcode) {
            case 0:
                // Compares the text forms of the two arguments as given, without evaluating them,
                // and returns the compareTo result as a number; "a" against "b" gives -1.
                return new NumberValue((double) ValueConverter.toText(args[0]).compareTo(ValueConverter.toText(args[1])));
            case 1:
                i_2.a(args != null);
                i_2.a(args.length == 2);
                Value first = ValueOps.evaluate(analyticsService2, args[0]);
                // Short-circuit and: the second argument is evaluated only when the first is
                // truthy; otherwise the evaluated first value is returned.
                return ValueConverter.isTruthy(first) ? ValueOps.evaluate(analyticsService2, args[1]) : first;
            case 2:
                i_2.a(args != null);
                i_2.a(args.length == 0);
                return SpecialValue.UNDEFINED;
            case 3:
                i_2.a(args != null);
                // Collects the arguments unevaluated and in order into a new list.
                ArrayList arrayList = new ArrayList<>(args.length);
                for (Value arg : args) {
                    arrayList.add(arg);
                }
                return new ArrayValue(arrayList);
            case 4:
                // Loop arguments: the condition is at 0 and the step at 1. A BooleanValue at 2
                // runs the body once before the first test. The body at 3 must evaluate to an
                // ArrayValue of statements.
                i_2.a(args != null);
                i_2.a(args.length == 4);
                Value body = ValueOps.evaluate(analyticsService2, args[3]);
                i_2.a(body instanceof ArrayValue);
                ArrayList list = ((ArrayValue) body).values;
                Value runFirstArg = args[2];
                i_2.a(runFirstArg instanceof BooleanValue);
                boolean runFirst = ((BooleanValue) runFirstArg).value;
                SpecialValue result;
                if (runFirst) {
                    result = ValueOps.executeBlock(analyticsService2, list);
                    // An UNDEFINED block result ends the loop with NULL_VALUE, and a terminating
                    // result is returned as it is.
                    if (result == SpecialValue.UNDEFINED) {
                        return SpecialValue.NULL_VALUE;
                    }
                    if (result.terminates) {
                        return result;
                    }
                }
                while (true) {
                    if (!ValueConverter.isTruthy(ValueOps.evaluate(analyticsService2, args[0]))) {
                        result = SpecialValue.NULL_VALUE;
                        break;
                    }
                    result = ValueOps.executeBlock(analyticsService2, list);
                    if (result == SpecialValue.UNDEFINED) {
                        result = SpecialValue.NULL_VALUE;
                        break;
                    } else if (result.terminates) {
                        break;
                    } else {
                        // The step runs only after a body pass that neither terminated nor gave
                        // UNDEFINED, and before the condition is tested again.
                        ValueOps.evaluate(analyticsService2, args[1]);
                    }
                }
                return result;
            case 5:
                i_2.a(args != null);
                i_2.a(args.length == 0);
                return new StringValue("5.06");
            default:
                i_2.a(args != null);
                i_2.a(args.length == 0);
                // Returns the default locale's language in lower case, or an empty string when the
                // locale or its language is null.
                Locale locale = Locale.getDefault();
                if (locale == null) {
                    return new StringValue("");
                }
                String language = locale.getLanguage();
                return language == null ? new StringValue("") : new StringValue(language.toLowerCase());
        }
    }

    public FunctionEvaluator(ScriptRuntime runtime) {
        this.opcode = 0;
    }
}
