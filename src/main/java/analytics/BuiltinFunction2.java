/*
 * Runs one of a family of script built-ins, chosen by the kind fixed at construction: execute
 * switches on it and gives each case its own argument checks. The cases cover URI decoding and
 * encoding, array callbacks and in-place edits, comparisons, method application, statement blocks,
 * object creation, if/return handling, addition and multiplication, string operations and hashing.
 * decodeUriExcept and parsePercentByte do the URI decoding for kind 0. Array cases hand callbacks
 * the element, its index as a NumberValue and the array. The removal, sort and splice cases change
 * the given ArrayValue's elements list rather than a copy.
 */
package analytics;

import com.google.android.gms.common.internal.Preconditions;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import l6.HexCodec;
import app.tasks.Messages;
import app.tasks.StringSplicer;

public final class BuiltinFunction2 extends BaseFunction {
    /**
     * Picks the branch of execute; values other than 0 to 27 fall through to the default prefix
     * test.
     */
    public final int kind;

    public BuiltinFunction2(int i) {
        super();
        this.kind = i;
    }

    /**
     * Copies plain characters and decodes each %XX run as UTF-8, but leaves an escape exactly as
     * written when it decodes to a single character found in reserved. For example, "%C3%A9" has
     * lead byte 0xC3 (binary 11000011, two leading ones), so two bytes are read and decoded to one
     * character. Throws UnsupportedEncodingException on a truncated, non-hex or ill-formed
     * sequence.
     */
    public static String decodeUriExcept(String encoded, String reserved) throws UnsupportedEncodingException {
        Charset utf8 = Charset.forName("UTF-8");
        StringBuilder sb = new StringBuilder();
        int i = 0;
        while (i < encoded.length()) {
            char charAt = encoded.charAt(i);
            if (charAt != '%') {
                sb.append(charAt);
                i++;
            } else {
                byte firstByte = parsePercentByte(encoded, i);
                i += 3;
                if ((firstByte & 128) == 0) {
                    // Bit 7 is clear here, so the byte widens to 0 to 127 and is looked up as that
                    // ASCII character; with "/" reserved, "%2F" stays "%2F".
                    if (reserved.indexOf(firstByte) == -1) {
                        sb.append((char) firstByte);
                    } else {
                        sb.append(encoded.substring(i - 3, i));
                    }
                } else {
                    // The number of leading one bits gives the length of the UTF-8 sequence.
                    int byteCount = 0;
                    // The byte is promoted to a sign-extended int before shifting, but only bit 7
                    // of the shifted value is tested. A byte like 0xFF therefore counts far past 4
                    // and is rejected below.
                    while (((firstByte << byteCount) & 128) != 0) {
                        byteCount++;
                    }
                    // A single leading one marks a continuation byte, not the start of a sequence,
                    // so counts of 1 and anything over 4 are errors.
                    if (byteCount < 2 || byteCount > 4) {
                        throw new UnsupportedEncodingException();
                    }
                    byte[] bytes = new byte[byteCount];
                    bytes[0] = firstByte;
                    for (int k = 1; k < byteCount; k++) {
                        byte nextByte = parsePercentByte(encoded, i);
                        i += 3;
                        // Each following byte must have the form 10xxxxxx (0x80 to 0xBF) or the
                        // whole decode fails.
                        if ((nextByte & 192) != 128) {
                            throw new UnsupportedEncodingException();
                        }
                        bytes[k] = nextByte;
                    }
                    // Charset.decode replaces malformed bytes (for example an overlong form) with
                    // the replacement character instead of throwing, so such input still yields
                    // text.
                    CharBuffer decoded = utf8.decode(ByteBuffer.wrap(bytes));
                    // A four-byte sequence decodes to a surrogate pair of length 2, so it never
                    // matches reserved and is always decoded.
                    if (decoded.length() != 1 || reserved.indexOf(decoded.charAt(0)) == -1) {
                        sb.append(decoded);
                    } else {
                        // Rewinds over every escape this sequence consumed, three characters per
                        // byte, to copy the original text unchanged.
                        sb.append(encoded.substring(i - (byteCount * 3), i));
                    }
                }
            }
        }
        return sb.toString();
    }

    /**
     * Reads the two hex digits after the '%' at i and returns their low 8 bits: "%E9" parses as
     * 233 and becomes the byte -23, bit pattern 0xE9.
     */
    public static byte parsePercentByte(String encoded, int i) throws UnsupportedEncodingException {
        int end = i + 3;
        if (end <= encoded.length() && encoded.charAt(i) == '%') {
            String hex = encoded.substring(i + 1, end);
            // Integer.parseInt accepts a leading sign, so without this check "%+F" would parse as
            // 15.
            if (hex.charAt(0) == '+' || hex.charAt(0) == '-') {
                throw new UnsupportedEncodingException();
            }
            try {
                return (byte) Integer.parseInt(hex, 16);
            } catch (NumberFormatException e) {
                throw new UnsupportedEncodingException();
            }
        } else {
            throw new UnsupportedEncodingException();
        }
    }

    @Override // analytics.BaseFunction
    public final Value execute(AnalyticsService2 analyticsService, Value... args) {
        switch (this.kind) {
            // Decodes a URI while keeping reserved delimiters escaped; a missing argument is
            // treated as undefined, and a malformed escape yields UNDEFINED rather than an
            // exception.
            case 0: {
                Value value;
                if (args.length > 0) {
                    value = args[0];
                    Objects.requireNonNull(value, "null reference");
                } else {
                    value = SpecialValue.UNDEFINED;
                }
                try {
                    return new StringValue(decodeUriExcept(ValueConverter.asString(value), "#;/?:@&=+$,"));
                } catch (UnsupportedEncodingException e) {
                    return SpecialValue.UNDEFINED;
                }
            }
            // True only if the callback's result is truthy for every present element. The loop
            // stops at the first false one, and an empty array gives true.
            case 1: {
                Objects.requireNonNull(args, "null reference");
                Preconditions.a(args.length == 2);
                Preconditions.a(args[0] instanceof ArrayValue);
                Preconditions.a(args[1] instanceof FunctionValue);
                ArrayValue array = (ArrayValue) args[0];
                FunctionValue callback = (FunctionValue) args[1];
                List<Value> elements = array.elements;
                int size = elements.size();
                boolean allMatch = true;
                // The live size is checked again on each pass because the callback receives the
                // array and may shrink it.
                for (int index = 0; allMatch && index < size && index < array.elements.size(); index++) {
                    if (array.has(index)) {
                        allMatch &= ValueConverter.asBoolean(callback.function.invoke(analyticsService, elements.get(index), new NumberValue(Double.valueOf((double) index)), array));
                    }
                }
                return new BooleanValue(Boolean.valueOf(allMatch));
            }
            // Searches present elements with loose equality, starting at the optional third
            // argument. It returns the first matching index as a number, or -1.
            case 2: {
                Objects.requireNonNull(args, "null reference");
                Preconditions.a(args.length > 0 && args.length <= 3);
                Preconditions.a(args[0] instanceof ArrayValue);
                ArrayValue array = (ArrayValue) args[0];
                Value searched = args.length >= 2 ? args[1] : SpecialValue.UNDEFINED;
                Value fromIndex = args.length >= 3 ? args[2] : SpecialValue.UNDEFINED;
                List<Value> elements = array.elements;
                int size = elements.size();
                int start = fromIndex != SpecialValue.UNDEFINED ? (int) ValueConverter.toInteger(fromIndex) : 0;
                if (start < 0) {
                    // A negative start counts back from the end: size 5 with -2 starts at 3, and
                    // -9 clamps to 0. A start at or past size finds nothing.
                    start = Math.max(size - Math.abs(start), 0);
                }
                int found = -1;
                for (int index = start; index < size; index++) {
                    if (array.has(index) && ValueConverter.looseEquals(searched, elements.get(index))) {
                        found = index;
                        break;
                    }
                }
                return new NumberValue(Double.valueOf((double) found));
            }
            // Builds a new array of callback results in the same positions. A hole keeps a null
            // entry so later indices do not shift.
            case 3: {
                Objects.requireNonNull(args, "null reference");
                Preconditions.a(args.length == 2);
                Preconditions.a(args[0] instanceof ArrayValue);
                Preconditions.a(args[1] instanceof FunctionValue);
                ArrayValue array = (ArrayValue) args[0];
                FunctionValue callback = (FunctionValue) args[1];
                List<Value> elements = array.elements;
                int size = elements.size();
                ArrayList mapped = new ArrayList();
                for (int index = 0; index < size && index < array.elements.size(); index++) {
                    Value result = null;
                    if (array.has(index)) {
                        result = callback.function.invoke(analyticsService, elements.get(index), new NumberValue(Double.valueOf((double) index)), array);
                        // The result is checked against ValueOps.isAbrupt before it is stored.
                        Preconditions.j(!ValueOps.isAbrupt(result));
                    }
                    mapped.add(result);
                }
                return new ArrayValue(mapped);
            }
            // Folds the elements left to right through the callback, which receives the
            // accumulator, element, index and array; an optional third argument is the initial
            // value.
            case 4: {
                Objects.requireNonNull(args, "null reference");
                Preconditions.a(args.length == 2 || args.length == 3);
                Preconditions.a(args[0] instanceof ArrayValue);
                Preconditions.a(args[1] instanceof FunctionValue);
                ArrayValue array = (ArrayValue) args[0];
                FunctionValue callback = (FunctionValue) args[1];
                List<Value> elements = array.elements;
                int size = elements.size();
                Value accumulator;
                int index;
                if (args.length != 3) {
                    // Without an initial value the first present element seeds the accumulator.
                    Preconditions.j(size > 0);
                    accumulator = array.get(0);
                    int first = 0;
                    // Skips holes to find the seed. For [hole, 5, 7], first becomes 1, the
                    // accumulator becomes 5 and folding starts at index 2, so the callback runs
                    // once.
                    while (first < size && !array.has(first)) {
                        first++;
                    }
                    if (first < size) {
                        accumulator = array.get(first);
                        index = first + 1;
                    } else {
                        index = 1;
                    }
                    Preconditions.j(first < size);
                } else {
                    accumulator = args[2];
                    index = 0;
                }
                for (; index < size && index < array.elements.size(); index++) {
                    if (array.has(index)) {
                        accumulator = callback.function.invoke(analyticsService, accumulator, elements.get(index), new NumberValue(Double.valueOf((double) index)), array);
                    }
                }
                return accumulator;
            }
            // Removes and returns the first element, shifting the rest down; an empty array gives
            // UNDEFINED.
            case 5: {
                Objects.requireNonNull(args, "null reference");
                Preconditions.a(args.length == 1);
                Preconditions.a(args[0] instanceof ArrayValue);
                Value undefined = SpecialValue.UNDEFINED;
                List<Value> elements = ((ArrayValue) args[0]).elements;
                return !elements.isEmpty() ? elements.remove(0) : undefined;
            }
            // Sorts the list in place through SortComparator, which wraps the comparator callback
            // and the service, and returns the same array object.
            case 6: {
                Objects.requireNonNull(args, "null reference");
                Preconditions.a(args.length == 1 || args.length == 2);
                Preconditions.a(args[0] instanceof ArrayValue);
                ArrayValue array = (ArrayValue) args[0];
                FunctionValue comparator;
                if (args.length == 2) {
                    Preconditions.a(args[1] instanceof FunctionValue);
                    comparator = (FunctionValue) args[1];
                } else {
                    // With no comparator given, a FunctionValue over a FunctionEvaluator built
                    // from null is used instead.
                    comparator = new FunctionValue(new FunctionEvaluator(null));
                }
                Collections.sort(array.elements, new SortComparator(comparator, analyticsService));
                return args[0];
            }
            // Removes up to deleteCount elements from the clamped start, inserts any arguments
            // after the third there, and returns the removed elements as a new array.
            case 7: {
                Objects.requireNonNull(args, "null reference");
                Preconditions.a(args.length >= 3);
                Preconditions.a(args[0] instanceof ArrayValue);
                ArrayValue array = (ArrayValue) args[0];
                int start = (int) ValueConverter.toInteger(args[1]);
                // Negative starts count from the end. For size 5, start -2 and deleteCount 10:
                // from is 3, to is min(10, 2) + 3 = 5, and two elements are removed.
                int from = start < 0 ? Math.max(array.elements.size() + start, 0) : Math.min(start, array.elements.size());
                int deleteCount = Math.max((int) ValueConverter.toInteger(args[2]), 0);
                int to = Math.min(deleteCount, array.elements.size() - from) + from;
                List<Value> subList = array.elements.subList(from, to);
                // subList is a view of the list, so the removed elements are copied before the
                // range is cleared.
                ArrayList removed = new ArrayList(subList);
                array.elements.subList(from, to).clear();
                ArrayList inserted = new ArrayList();
                for (int index = 3; index < args.length; index++) {
                    inserted.add(args[index]);
                }
                array.elements.addAll(from, inserted);
                return new ArrayValue(removed);
            }
            case 8:
                Preconditions.a(args.length == 2);
                // Returns ValueConverter.lessThan applied to the arguments in their given order.
                return new BooleanValue(ValueConverter.lessThan(args[0], args[1]));
            case 9:
                Preconditions.a(args.length == 2);
                // Loose equality, with the operands passed to looseEquals in reverse order.
                return new BooleanValue(Boolean.valueOf(ValueConverter.looseEquals(args[1], args[0])));
            case 10: {
                Preconditions.a(args.length == 2);
                Value left = args[0];
                Value right = args[1];
                // Maps, arrays and functions are compared through their string forms.
                if ((left instanceof MapValue) || (left instanceof ArrayValue) || (left instanceof FunctionValue)) {
                    left = new StringValue(ValueConverter.asString(left));
                }
                if ((right instanceof MapValue) || (right instanceof ArrayValue) || (right instanceof FunctionValue)) {
                    right = new StringValue(ValueConverter.asString(right));
                }
                boolean result = false;
                // Only two strings or two non-NaN numbers are compared; any other pair, including
                // one with NaN, gives false. The result is the negation of isLessThan(right,
                // left).
                if (((left instanceof StringValue) && (right instanceof StringValue)) || (!Double.isNaN(ValueConverter.toNumber(left)) && !Double.isNaN(ValueConverter.toNumber(right)))) {
                    result = !ValueConverter.isLessThan(right, left);
                }
                return new BooleanValue(Boolean.valueOf(result));
            }
            case 11:
                Preconditions.a(args.length == 2);
                // Negates lessThan with the operands swapped.
                return new BooleanValue(Boolean.valueOf(!ValueConverter.lessThan(args[1], args[0])));
            case 12:
                Preconditions.a(args.length == 1);
                // Returns its single argument unchanged.
                return args[0];
            // Calls the member named by the second argument on the target, using the elements of
            // the third argument as arguments.
            case 13: {
                Preconditions.a(args.length == 3);
                Preconditions.a(args[1] instanceof StringValue);
                Preconditions.a(args[2] instanceof ArrayValue);
                Value target = args[0];
                String name = ((StringValue) args[1]).value;
                List<Value> callArgs = ((ArrayValue) args[2]).elements;
                // When hasFunction reports the name, the property must hold a FunctionValue, which
                // is invoked with callArgs as given.
                if (target.hasFunction(name)) {
                    Value property = target.getProperty(name);
                    if (property instanceof FunctionValue) {
                        return ((FunctionValue) property).function.invoke(analyticsService, (Value[]) callArgs.toArray(new Value[callArgs.size()]));
                    }
                    throw new IllegalArgumentException(StringSplicer.join(Messages.clip(name, 35), "Apply TypeError: ", name, " is not a function"));
                } else if (target.hasProperty(name)) {
                    Callable2 function = target.getFunction(name);
                    // Here the target is put first among the arguments; this changes the list held
                    // by the caller's ArrayValue.
                    callArgs.add(0, target);
                    return function.invoke(analyticsService, (Value[]) callArgs.toArray(new Value[callArgs.size()]));
                } else {
                    throw new IllegalArgumentException(StringSplicer.join(Messages.clip(name, 40), "Apply TypeError: object has no ", name, " property"));
                }
            }
            // Evaluates statements in order and returns as soon as one resolves to BREAK, CONTINUE
            // or a SpecialValue with isReturn set. Other results are discarded, and a full run
            // gives UNDEFINED.
            case 14:
                Preconditions.a(args.length == 1);
                Preconditions.a(args[0] instanceof ArrayValue);
                for (Value statement : ((ArrayValue) args[0]).elements) {
                    Value resolved = ValueOps.resolve(analyticsService, statement);
                    if (resolved instanceof SpecialValue) {
                        SpecialValue specialValue = (SpecialValue) resolved;
                        if (resolved == SpecialValue.BREAK) {
                            return specialValue;
                        }
                        if (resolved == SpecialValue.CONTINUE) {
                            return specialValue;
                        }
                        if (specialValue.isReturn) {
                            return specialValue;
                        }
                    }
                }
                return SpecialValue.UNDEFINED;
            // Builds a map from alternating key and value arguments, with keys converted to
            // strings. A trailing odd argument is ignored (three arguments give one entry), and a
            // repeated key keeps its last value.
            case 15: {
                HashMap hashMap = new HashMap();
                for (int index = 0; index < args.length - 1; index += 2) {
                    String key = ValueConverter.asString(args[index]);
                    Value entryValue = args[index + 1];
                    // Special values other than NULL and UNDEFINED cannot be stored as entries.
                    if (!(entryValue instanceof SpecialValue) || entryValue == SpecialValue.NULL || entryValue == SpecialValue.UNDEFINED) {
                        hashMap.put(key, entryValue);
                    } else {
                        throw new IllegalStateException("Illegal InternalType found in CreateObject.");
                    }
                }
                return new MapValue(hashMap);
            }
            // Runs the second argument's statements when the first argument is truthy, otherwise
            // the optional third. With no else branch, a false condition runs an empty list.
            case 16: {
                Preconditions.a(args.length == 2 || args.length == 3);
                Preconditions.a(args[1] instanceof ArrayValue);
                if (args.length == 3) {
                    Preconditions.a(args[2] instanceof ArrayValue);
                }
                ArrayList branch = new ArrayList();
                if (ValueConverter.asBoolean(args[0])) {
                    branch = ((ArrayValue) args[1]).elements;
                } else if (args.length > 2) {
                    branch = ((ArrayValue) args[2]).elements;
                }
                Value blockResult = ValueOps.runBlock(analyticsService, branch);
                // Only an abrupt result leaves the block; any ordinary value becomes UNDEFINED.
                return ValueOps.isAbrupt(blockResult) ? blockResult : SpecialValue.UNDEFINED;
            }
            // Wraps the single optional argument, or UNDEFINED, in a new SpecialValue.
            case 17: {
                Preconditions.a(args.length <= 1);
                Value returned = args.length <= 0 ? SpecialValue.UNDEFINED : args[0];
                return new SpecialValue(returned);
            }
            case 18: {
                Preconditions.a(args.length == 2);
                Value left = args[0];
                Value right = args[1];
                // Special values other than UNDEFINED and NULL are rejected on either side.
                if ((left instanceof SpecialValue) && left != SpecialValue.UNDEFINED && left != SpecialValue.NULL) {
                    throw new IllegalArgumentException("Illegal InternalType passed to Add.");
                } else if (!(right instanceof SpecialValue) || right == SpecialValue.UNDEFINED || right == SpecialValue.NULL) {
                    if ((left instanceof MapValue) || (left instanceof ArrayValue) || (left instanceof FunctionValue)) {
                        left = new StringValue(ValueConverter.asString(left));
                    }
                    if ((right instanceof MapValue) || (right instanceof ArrayValue) || (right instanceof FunctionValue)) {
                        right = new StringValue(ValueConverter.asString(right));
                    }
                    // Any string operand makes this a concatenation, so an array plus 1 joins the
                    // array's string form with "1". Otherwise the values are added as numbers.
                    if ((left instanceof StringValue) || (right instanceof StringValue)) {
                        return new StringValue(String.valueOf(ValueConverter.asString(left)).concat(String.valueOf(ValueConverter.asString(right))));
                    }
                    return new NumberValue(Double.valueOf(ValueConverter.addNumbers(left, right)));
                } else {
                    throw new IllegalArgumentException("Illegal InternalType passed to Add.");
                }
            }
            // Multiplies as numbers, with NaN and infinity handled before the plain product.
            case 19: {
                Preconditions.a(args.length == 2);
                double left = ValueConverter.toNumber(args[0]);
                double right = ValueConverter.toNumber(args[1]);
                if (Double.isNaN(left) || Double.isNaN(right)) {
                    return new NumberValue(Double.valueOf(Double.NaN));
                }
                // Infinity times zero is NaN. A right operand of -0.0 also equals 0.0 here, so
                // Infinity times -0.0 is NaN too.
                if ((Double.isInfinite(left) && right == 0.0d) || (left == 0.0d && Double.isInfinite(right))) {
                    return new NumberValue(Double.valueOf(Double.NaN));
                }
                if (Double.isInfinite(left) || Double.isInfinite(right)) {
                    // The sign comes from XOR of the operands' negativity: -Infinity times 2 gives
                    // NEGATIVE_INFINITY.
                    return new NumberValue(Double.valueOf(((Double.compare(left, 0.0d) < 0) ^ (Double.compare(right, 0.0d) < 0)) ? Double.NEGATIVE_INFINITY : Double.POSITIVE_INFINITY));
                }
                return new NumberValue(Double.valueOf(left * right));
            }
            // Concatenates a leading string with the string forms of all later arguments.
            case 20: {
                Preconditions.a(args.length > 0);
                Preconditions.a(args[0] instanceof StringValue);
                StringBuilder sb = new StringBuilder(((StringValue) args[0]).value);
                for (int index = 1; index < args.length; index++) {
                    sb.append(ValueConverter.asString(args[index]));
                }
                return new StringValue(sb.toString());
            }
            // Returns a one-element array holding the first regex match, or NULL when there is
            // none.
            case 21: {
                Preconditions.a(args.length == 1 || args.length == 2);
                Preconditions.a(args[0] instanceof StringValue);
                String text = ((StringValue) args[0]).value;
                // With no pattern the empty regex is used, which matches at position 0 and gives
                // [""]. An invalid pattern makes Pattern.compile throw PatternSyntaxException.
                Matcher matcher = Pattern.compile(args.length < 2 ? "" : ValueConverter.asString(args[1])).matcher(text);
                if (!matcher.find()) {
                    return SpecialValue.NULL;
                }
                ArrayList matches = new ArrayList();
                matches.add(new StringValue(matcher.group()));
                return new ArrayValue(matches);
            }
            // Takes a substring between optional start and end positions; negative positions count
            // from the end, and an UNDEFINED end means the full length.
            case 22: {
                Preconditions.a(args.length > 0 && args.length <= 3);
                Preconditions.a(args[0] instanceof StringValue);
                String text = ((StringValue) args[0]).value;
                double startArg = args.length < 2 ? 0.0d : ValueConverter.toInteger(args[1]);
                double endArg = (double) text.length();
                if (args.length == 3 && args[2] != SpecialValue.UNDEFINED) {
                    endArg = ValueConverter.toInteger(args[2]);
                }
                int start = startArg < 0.0d ? (int) Math.max(((double) text.length()) + startArg, 0.0d) : (int) Math.min(startArg, (double) text.length());
                // An end before the start collapses to an empty result. For "abcdef", start -4 and
                // end -1 give 2 and 5, so the result is "cde"; start 4 and end 2 give "".
                int end = Math.max(0, (endArg < 0.0d ? (int) Math.max(((double) text.length()) + endArg, 0.0d) : (int) Math.min(endArg, (double) text.length())) - start) + start;
                Value stringValue = new StringValue(text.substring(start, end));
                return stringValue;
            }
            case 23:
                Preconditions.a(args.length == 1);
                Preconditions.a(args[0] instanceof StringValue);
                // The no-argument toLowerCase uses the default locale, so results can vary with
                // it.
                return new StringValue(((StringValue) args[0]).value.toLowerCase());
            case 24:
                Preconditions.a(args.length == 1);
                // Converts its single argument to a string.
                return new StringValue(ValueConverter.asString(args[0]));
            case 25: {
                Value value;
                if (args.length > 0) {
                    value = args[0];
                    Objects.requireNonNull(value, "null reference");
                } else {
                    value = SpecialValue.UNDEFINED;
                }
                String asString = ValueConverter.asString(value);
                try {
                    // Percent-encodes every character outside the listed unreserved set; an
                    // encoding failure gives UNDEFINED.
                    return new StringValue(BuiltinFunction3.encodeUri(asString, "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789-_.!~*'()"));
                } catch (UnsupportedEncodingException e) {
                    return SpecialValue.UNDEFINED;
                }
            }
            // Returns the hex-encoded digest of the input, or UNDEFINED for an UNDEFINED input.
            // The algorithm defaults to "MD5" and the input format to "text".
            case 26: {
                Preconditions.a(args.length > 0);
                Value input = args[0];
                Value undefined = SpecialValue.UNDEFINED;
                if (input != undefined) {
                    String text = ValueConverter.asString(input);
                    String algorithm = args.length > 1 && args[1] != undefined ? ValueConverter.asString(args[1]) : "MD5";
                    String format = args.length > 2 && args[2] != undefined ? ValueConverter.asString(args[2]) : "text";
                    byte[] bytes;
                    if ("text".equals(format)) {
                        // getBytes() with no charset uses the platform default encoding.
                        bytes = text.getBytes();
                    } else if ("base16".equals(format)) {
                        // In "base16" format the text is turned into bytes by HexCodec.decode
                        // before hashing.
                        bytes = HexCodec.decode(text);
                    } else {
                        throw new RuntimeException("Hash: Unknown input format: ".concat(String.valueOf(format)));
                    }
                    try {
                        MessageDigest instance = MessageDigest.getInstance(algorithm);
                        instance.update(bytes);
                        return new StringValue(HexCodec.encode(instance.digest()));
                    } catch (NoSuchAlgorithmException e) {
                        // An algorithm name MessageDigest does not know becomes a RuntimeException
                        // that keeps the original cause.
                        throw new RuntimeException("Hash: Unknown algorithm: ".concat(String.valueOf(algorithm)), e);
                    }
                } else {
                    return undefined;
                }
            }
            // Tests whether the first argument's string form contains the second's; an empty
            // second argument always gives true.
            case 27: {
                Preconditions.a(args.length == 2);
                String text = ValueConverter.asString(args[0]);
                String part = ValueConverter.asString(args[1]);
                return new BooleanValue(Boolean.valueOf(text.contains(part)));
            }
            default: {
                // Tests whether the first argument's string form starts with the second's.
                Preconditions.a(args.length == 2);
                String text = ValueConverter.asString(args[0]);
                String prefix = ValueConverter.asString(args[1]);
                return new BooleanValue(Boolean.valueOf(text.startsWith(prefix)));
            }
        }
    }
}
