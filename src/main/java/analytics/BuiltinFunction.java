/*
 * Runs one of a fixed set of script built-ins on JsValue arguments, chosen by the integer given to
 * the constructor. The built-ins cover array methods, comparison and arithmetic operators,
 * variable and property assignment, string methods, encoding conversion and a key-value joiner.
 * apply switches on operation, converts arguments through ValueConverter and returns a JsValue;
 * pop, unshift and property assignment change the objects passed in. Callbacks for filter,
 * reduceRight and replace run through the FunctionValue's function with the same service, so they
 * see and can change its symbols. addChars and appendEscaped back the joining built-in.
 */
package analytics;

import android.text.TextUtils;
import android.util.Base64;

import app.tasks.Messages;
import app.tasks.StringSplicer;
import codec.Base16;
import com.google.android.gms.common.internal.i_2;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Pattern;

public final class BuiltinFunction extends BaseFunction {
  /**
   * Chooses the case in apply; values 0 to 22 have their own case, and every other value,
   * negatives included, falls to the endsWith default.
   */
  public final int operation;

  public BuiltinFunction(int operation) {
    this.operation = operation;
  }

  /**
   * Collects the characters to escape; duplicates collapse in the set and empty text adds nothing.
   */
  public static void addChars(Set<Character> set, String text) {
    for (int index = 0; index < text.length(); index++) {
      set.add(text.charAt(index));
    }
  }

  /**
   * Appends the value to the builder: mode 1 URL-encodes it, mode 2 escapes backslashes and the
   * given characters with a backslash, any other mode appends it unchanged.
   */
  public static void appendEscaped(StringBuilder builder, String value, int mode, Set<Character> escapedChars) {
    if (mode == 1) {
      try {
        // URLEncoder turns spaces into '+' and a literal plus into %2B, so replacing '+'
        // afterwards only touches spaces: "a b+c" becomes "a%20b%2Bc". If the charset is rejected,
        // the value is appended unencoded.
        value = URLEncoder.encode(value, "UTF-8").replaceAll("\\+", "%20");
      } catch (UnsupportedEncodingException e) {
      }
    } else if (mode == 2) {
      // Backslashes are doubled before the loop, so the backslashes the loop inserts are not
      // doubled again; with '=' in the set, a=b\ becomes a\=b\\. The joining built-in removes '\'
      // from the set for the same reason.
      value = value.replace("\\", "\\\\");
      for (Character character : escapedChars) {
        String text = character.toString();
        value = value.replace(text, "\\" + text);
      }
    }
    builder.append(value);
  }

  @Override
  public final JsValue apply(AnalyticsService2 service, JsValue... args) {
    switch (operation) {
      case 0: {
        // filter: keeps the elements for which the callback returns a truthy value
        Objects.requireNonNull(args, "null reference");
        i_2.a(args.length == 2);
        i_2.a(args[0] instanceof ArrayValue);
        i_2.a(args[1] instanceof FunctionValue);
        ArrayValue array = (ArrayValue) args[0];
        FunctionValue callback = (FunctionValue) args[1];
        List<JsValue> elements = array.elements;
        // size is taken before any callback runs, and the loop also checks the live size, so a
        // callback that shrinks the array cannot push get past the end, and elements it appends
        // are not visited.
        int size = elements.size();
        ArrayList<JsValue> result = new ArrayList<>();
        for (int index = 0; index < size && index < array.elements.size(); index++) {
          if (array.hasElement(index)) {
            JsValue kept = callback.function.evaluate(service,
                new JsValue[] {elements.get(index), new NumberValue((double) index), array});
            if (ValueConverter.isTruthy(kept)) {
              // The element is read again after the callback, so if the callback replaced it, the
              // new value is the one kept.
              result.add(elements.get(index));
            }
          }
        }
        return new ArrayValue(result);
      }
      case 1: {
        // join: null and undefined elements become empty strings
        Objects.requireNonNull(args, "null reference");
        i_2.a(args.length == 1 || args.length == 2);
        i_2.a(args[0] instanceof ArrayValue);
        List<JsValue> elements = ((ArrayValue) args[0]).elements;
        JsValue separatorValue;
        if (args.length < 2) {
          separatorValue = SpecialValue.UNDEFINED;
        } else {
          separatorValue = args[1];
        }
        // Only UNDEFINED, including an omitted separator, selects the comma, so [a, null, b] joins
        // to "a,,b".
        String separator = separatorValue == SpecialValue.UNDEFINED ? "," : ValueConverter.toStr(separatorValue);
        ArrayList<String> parts = new ArrayList<>();
        for (JsValue element : elements) {
          if (element != SpecialValue.NULL && element != SpecialValue.UNDEFINED) {
            parts.add(ValueConverter.toStr(element));
            continue;
          }
          parts.add("");
        }
        return new StringValue(TextUtils.join(separator, parts));
      }
      case 2: {
        // pop
        Objects.requireNonNull(args, "null reference");
        i_2.a(args.length == 1);
        i_2.a(args[0] instanceof ArrayValue);
        List<JsValue> elements = ((ArrayValue) args[0]).elements;
        JsValue undefined = SpecialValue.UNDEFINED;
        // An empty array is left as it is and yields UNDEFINED instead of failing.
        return !elements.isEmpty() ? elements.remove(elements.size() - 1) : undefined;
      }
      case 3: {
        // reduceRight: without an initial value the last present element starts the accumulation
        Objects.requireNonNull(args, "null reference");
        i_2.a(args.length == 2 || args.length == 3);
        i_2.a(args[0] instanceof ArrayValue);
        i_2.a(args[1] instanceof FunctionValue);
        ArrayValue array = (ArrayValue) args[0];
        FunctionValue callback = (FunctionValue) args[1];
        List<JsValue> elements = array.elements;
        int size = elements.size();
        JsValue accumulator;
        int index;
        // Without an initial value, the search walks back from the end to the last present
        // element, which seeds the accumulator, and the fold starts one position before it. For
        // [x, hole, y] the accumulator is y and the callback runs once, as (y, x, 0, array). The
        // checks on size and start cover the empty and the all-holes cases.
        if (args.length != 3) {
          i_2.j(size > 0);
          int start = size - 1;
          accumulator = array.get(start);
          index = size - 2;
          for (; start >= 0; start--) {
            if (array.hasElement(start)) {
              accumulator = array.get(start);
              index = start - 1;
              break;
            }
          }
          i_2.j(start >= 0);
        } else {
          // With an initial value, every present element from last to first is folded into it.
          accumulator = args[2];
          index = size - 1;
        }
        for (; index >= 0; index--) {
          if (array.hasElement(index)) {
            accumulator = callback.function.evaluate(service,
                new JsValue[] {accumulator, elements.get(index), new NumberValue((double) index), array});
          }
        }
        return accumulator;
      }
      case 4: {
        // slice: negative positions count from the end
        Objects.requireNonNull(args, "null reference");
        i_2.a(args.length == 2 || args.length == 3);
        i_2.a(args[0] instanceof ArrayValue);
        ArrayValue array = (ArrayValue) args[0];
        // Positions are truncated to int, and negative ones count from the end. For 5 elements,
        // start -2 gives from 3, and end 10 is clamped to 5, giving elements 3 and 4.
        int start = (int) ValueConverter.toNumber(args[1]);
        int from;
        if (start < 0) {
          from = Math.max(array.elements.size() + start, 0);
        } else {
          from = Math.min(start, array.elements.size());
        }
        int to = array.elements.size();
        if (args.length == 3) {
          int end = (int) ValueConverter.toNumber(args[2]);
          to = end < 0 ? Math.max(array.elements.size() + end, 0) : Math.min(end, array.elements.size());
        }
        // Taking the larger of from and to makes a start past the end yield an empty list, not a
        // subList error. The copy keeps the result from being a view of the source list.
        int until = Math.max(from, to);
        return new ArrayValue(new ArrayList<>(array.elements.subList(from, until)));
      }
      case 5: {
        // unshift: returns the new length
        Objects.requireNonNull(args, "null reference");
        i_2.a(args.length > 0);
        i_2.a(args[0] instanceof ArrayValue);
        ArrayValue array = (ArrayValue) args[0];
        ArrayList<JsValue> added = new ArrayList<>();
        for (int index = 1; index < args.length; index++) {
          added.add(args[index]);
        }
        // New elements go in front in argument order: unshifting a and b onto [c] gives [a, b, c]
        // and returns 3.
        array.elements.addAll(0, added);
        return new NumberValue((double) array.elements.size());
      }
      case 6: {
        i_2.a(args.length == 2);
        // The operands are swapped, so this is true when args[0] is greater than args[1], as
        // lessThan decides it.
        return new BooleanValue(ValueConverter.lessThan(args[1], args[0]));
      }
      case 7: {
        i_2.a(args.length == 2);
        // The operands are swapped here too, and the result is the negation of isLessOrEqual on
        // the swapped pair.
        return new BooleanValue(!ValueConverter.isLessOrEqual(args[1], args[0]));
      }
      case 8: {
        // unary minus
        i_2.a(args.length == 1);
        // Multiplying by -1.0 turns 0 into -0.0 and keeps NaN as NaN.
        return new NumberValue(ValueConverter.toDouble(args[0]) * -1.0);
      }
      case 9: {
        // assignment to an existing variable
        i_2.a(args.length == 2);
        i_2.a(args[0] instanceof StringValue);
        String name = ((StringValue) args[0]).value;
        // An assignment cannot create a variable; the name must already be known to the service.
        // The value is returned so assignments can chain.
        if (!service.hasSymbol(name)) {
          throw new IllegalStateException("Attempting to assign to undefined variable " + name);
        }
        service.updateSymbol(name, args[1]);
        return args[1];
      }
      case 10:
        // comma operator: yields the last operand
        i_2.a(args.length > 0);
        // The earlier operands are ignored here and only the last one is returned.
        return args[args.length - 1];
      case 11: {
        // property assignment
        i_2.a(args.length == 3);
        JsValue target = args[0];
        JsValue key = args[1];
        JsValue value = args[2];
        i_2.a(target != SpecialValue.NULL);
        i_2.a(target != SpecialValue.UNDEFINED);
        i_2.a(!ValueOps.isInternal(target));
        i_2.a(!ValueOps.isInternal(key));
        i_2.a(!ValueOps.isInternal(value));
        if (!ValueOps.isNullish(target)) {
          String name = ValueConverter.toStr(key);
          if (target instanceof MapValue) {
            MapValue map = (MapValue) target;
            // A write to a read-only map is dropped, yet the value is still returned.
            if (!map.readOnly) {
              map.put(name, value);
            }
          } else {
            if (target instanceof ArrayValue) {
              ArrayValue array = (ArrayValue) target;
              if ("length".equals(name)) {
                double length = ValueConverter.toDouble(value);
                // NaN fails this test, since NaN never equals its floor, and so do infinities and
                // fractions such as 2.5.
                i_2.a(!Double.isInfinite(length) && length == Math.floor(length));
                array.setLength((int) length);
                return value;
              }
              // The element store is used only when the key reads as the canonical form of a
              // non-negative integer: "2" sets element 2, while "02" or "1.5" falls through to an
              // ordinary property put.
              double index = ValueConverter.toDouble(key);
              if (!Double.isInfinite(index) && index >= 0.0) {
                int position = (int) index;
                if (name.equals(Integer.toString(position))) {
                  array.set(position, value);
                  return value;
                }
              }
            }
            target.put(name, value);
          }
        }
        // The assigned value comes back unconverted, the same as on every other path through this
        // case.
        return value;
      }
      case 12: {
        // division with explicit handling of NaN, infinities and signed zeros
        i_2.a(args.length == 2);
        double dividend = ValueConverter.toDouble(args[0]);
        double divisor = ValueConverter.toDouble(args[1]);
        NumberValue quotient;
        if (!Double.isNaN(dividend) && !Double.isNaN(divisor)) {
          if (Double.isInfinite(dividend) && Double.isInfinite(divisor)) {
            quotient = new NumberValue(Double.NaN);
          } else {
            // Double.compare puts -0.0 below 0.0, so a negative zero counts as negative: 1 / -0.0
            // gives -Infinity and -0.0 / 5 gives -0.0.
            boolean negative = (Double.compare(dividend, 0.0) < 0) ^ (Double.compare(divisor, 0.0) < 0);
            if (Double.isInfinite(dividend) && !Double.isInfinite(divisor)) {
              quotient = new NumberValue(negative ? Double.NEGATIVE_INFINITY : Double.POSITIVE_INFINITY);
            } else if (!Double.isInfinite(dividend) && Double.isInfinite(divisor)) {
              quotient = new NumberValue(negative ? -0.0 : 0.0);
            } else if (dividend == 0.0) {
              if (divisor == 0.0) {
                quotient = new NumberValue(Double.NaN);
              } else {
                quotient = new NumberValue(negative ? -0.0 : 0.0);
              }
            } else if (!Double.isInfinite(dividend) && dividend != 0.0 && divisor == 0.0) {
              quotient = new NumberValue(negative ? Double.NEGATIVE_INFINITY : Double.POSITIVE_INFINITY);
            } else {
              quotient = new NumberValue(dividend / divisor);
            }
          }
        } else {
          quotient = new NumberValue(Double.NaN);
        }
        return quotient;
      }
      case 13: {
        // subtraction as addition of the negated operand
        i_2.a(args.length == 2);
        // The subtrahend is converted to a number before add sees it, so only the first operand
        // can take add's non-numeric path.
        NumberValue negated = new NumberValue(ValueConverter.toDouble(args[1]) * -1.0);
        Double difference = ValueConverter.add(args[0], negated);
        return new NumberValue(difference);
      }
      case 14: {
        // indexOf with an optional start position clamped to the string
        i_2.a(args.length == 2 || args.length == 3);
        i_2.a(args[0] instanceof StringValue);
        String text = ((StringValue) args[0]).value;
        String search = ValueConverter.toStr(args[1]);
        // The start is clamped to 0 through length and then truncated. For "abc", a start of -3
        // becomes 0, and a start of 10 becomes 3, where searching "" returns 3.
        double start = Math.min(Math.max(args.length < 3 ? 0.0 : ValueConverter.toNumber(args[2]), 0.0), text.length());
        return new NumberValue((double) text.indexOf(search, (int) start));
      }
      case 15: {
        // replace: only the first occurrence, the replacement may be a function
        i_2.a(args.length > 0 && args.length <= 3);
        i_2.a(args[0] instanceof StringValue);
        String text = ((StringValue) args[0]).value;
        StringValue replaced;
        // With only the string given, it is returned unchanged.
        if (args.length == 1) {
          replaced = new StringValue(text);
        } else {
          String search = ValueConverter.toStr(args[1]);
          JsValue replacement;
          if (args.length < 3) {
            replacement = SpecialValue.UNDEFINED;
          } else {
            replacement = args[2];
          }
          // Only the first match is found. For "a-b-c" and "-", indexOf is 1, head is "a" and tail
          // is "b-c".
          int indexOf = text.indexOf(search);
          if (indexOf == -1) {
            replaced = new StringValue(text);
          } else {
            if (replacement instanceof FunctionValue) {
              // A function replacement receives the matched text, its position and the whole
              // string, and its result is converted with toStr.
              replacement = ((FunctionValue) replacement).function.evaluate(service,
                  new JsValue[] {new StringValue(search), new NumberValue((double) indexOf), new StringValue(text)});
            }
            String replacementText = ValueConverter.toStr(replacement);
            String head = text.substring(0, indexOf);
            String tail = text.substring(search.length() + indexOf);
            replaced = new StringValue(StringSplicer.splice(
                Messages.slice(tail, Messages.slice(replacementText, String.valueOf(head).length())),
                head, replacementText, tail));
          }
        }
        return replaced;
      }
      case 16: {
        // split: an empty separator drops a leading empty piece
        i_2.a(args.length == 1 || args.length == 2);
        i_2.a(args[0] instanceof StringValue);
        ArrayList<JsValue> parts = new ArrayList<>();
        if (args.length == 1) {
          // With no separator, the array holds the original string value as its one element.
          parts.add(args[0]);
        } else {
          String text = ((StringValue) args[0]).value;
          String separator = ValueConverter.toStr(args[1]);
          boolean empty = separator.equals("");
          // The separator is quoted so String.split matches it literally. A limit of -1 keeps trailing
          // empty pieces, so "a,b," gives [a, b, ""]. An empty separator uses limit 0, which drops
          // them.
          String[] pieces = text.split(Pattern.quote(separator), empty ? 0 : -1);
          // With an empty separator, a first empty piece is skipped, so "abc" gives [a, b, c], and
          // an empty text yields no pieces at all.
          int start = 1;
          if (!empty || pieces.length <= 0 || !pieces[0].equals("")) {
            start = 0;
          }
          for (int index = start; index < pieces.length; index++) {
            parts.add(new StringValue(pieces[index]));
          }
        }
        return new ArrayValue(parts);
      }
      case 17: {
        i_2.a(args.length == 1);
        i_2.a(args[0] instanceof StringValue);
        String text = ((StringValue) args[0]).value;
        // The conversion uses the device's default locale, so it can differ across locales; case
        // 18 pins it to English.
        return new StringValue(text.toUpperCase());
      }
      case 18: {
        i_2.a(args.length == 1);
        i_2.a(args[0] instanceof StringValue);
        String text = ((StringValue) args[0]).value;
        // Locale.ENGLISH keeps the result the same on every device, for example for 'i' under a
        // Turkish locale.
        return new StringValue(text.toUpperCase(Locale.ENGLISH));
      }
      case 19: {
        JsValue input;
        if (args.length > 0) {
          input = args[0];
          // A missing argument is encoded as the string form of UNDEFINED; a charset failure
          // yields UNDEFINED.
          Objects.requireNonNull(input, "null reference");
        } else {
          input = SpecialValue.UNDEFINED;
        }
        String text = ValueConverter.toStr(input);
        JsValue encoded;
        try {
          encoded = new StringValue(UriEncoding.encode(text, ""));
        } catch (UnsupportedEncodingException e) {
          encoded = SpecialValue.UNDEFINED;
        }
        return encoded;
      }
      case 20: {
        // isArray
        i_2.a(args.length == 1);
        // Only ArrayValue counts, so maps and strings give false.
        return new BooleanValue(args[0] instanceof ArrayValue);
      }
      case 21: {
        // converts between text, base16, base64 and base64url; a truthy fourth argument omits padding
        i_2.a(args.length > 0);
        String input = ValueConverter.toStr(args[0]);
        String inputFormat;
        if (args.length > 1) {
          inputFormat = ValueConverter.toStr(args[1]);
        } else {
          inputFormat = "text";
        }
        String outputFormat;
        if (args.length > 2) {
          outputFormat = ValueConverter.toStr(args[2]);
        } else {
          outputFormat = "base16";
        }
        // NO_WRAP keeps output on one line, and the padding choice applies to both decoding and
        // encoding. Without extra arguments, text goes to base16.
        int flags = Base64.NO_WRAP;
        if (args.length > 3 && ValueConverter.isTruthy(args[3])) {
          flags = Base64.NO_PADDING | Base64.NO_WRAP;
        }
        byte[] bytes;
        try {
          if ("text".equals(inputFormat)) {
            // Text is turned into bytes with the platform's default charset.
            bytes = input.getBytes();
          } else if ("base16".equals(inputFormat)) {
            bytes = Base16.decode(input);
          } else if ("base64".equals(inputFormat)) {
            bytes = Base64.decode(input, flags);
          } else {
            if (!"base64url".equals(inputFormat)) {
              // An unknown input format escapes the catch below, because
              // UnsupportedOperationException is not an IllegalArgumentException.
              throw new UnsupportedOperationException("Encode: unknown input format: " + inputFormat);
            }
            bytes = Base64.decode(input, flags | Base64.URL_SAFE);
          }
        } catch (IllegalArgumentException e) {
          // Malformed base16 or base64 input surfaces as a RuntimeException that names the input
          // format.
          throw new RuntimeException("Encode: invalid input:" + inputFormat);
        }
        String output;
        if ("base16".equals(outputFormat)) {
          output = Base16.encode(bytes);
        } else if ("base64".equals(outputFormat)) {
          output = Base64.encodeToString(bytes, flags);
        } else {
          if (!"base64url".equals(outputFormat)) {
            // "text" is accepted as an input format only, so asking for text output fails here.
            throw new RuntimeException("Encode: unknown output format: " + outputFormat);
          }
          output = Base64.encodeToString(bytes, flags | Base64.URL_SAFE);
        }
        return new StringValue(output);
      }
      case 22: {
        // joins an array or the entries of a map into one string, escaping by "url" or "backslash"
        i_2.a(args.length > 0);
        JsValue source = args[0];
        JsValue escapeValue;
        if (args.length > 1) {
          escapeValue = args[1];
        } else {
          escapeValue = SpecialValue.UNDEFINED;
        }
        String separator;
        if (args.length > 2 && args[2] != SpecialValue.UNDEFINED) {
          separator = ValueConverter.toStr(args[2]);
        } else {
          separator = "";
        }
        String assignment;
        if (args.length > 3 && args[3] != SpecialValue.UNDEFINED) {
          assignment = ValueConverter.toStr(args[3]);
        } else {
          assignment = "=";
        }
        // Escape modes: UNDEFINED means raw (0), "url" means URL encoding (1), "backslash" means
        // backslash escaping (2), and any other string returns "" at once. Separator defaults to
        // "" and assignment to "=".
        int escapeMode = 2;
        HashSet<Character> escapedChars = null;
        if (escapeValue != SpecialValue.UNDEFINED) {
          i_2.a(escapeValue instanceof StringValue);
          if ("url".equals(escapeValue.stringValue())) {
            escapeMode = 1;
          } else {
            if (!"backslash".equals(escapeValue.stringValue())) {
              return new StringValue("");
            }
            escapedChars = new HashSet<>();
            addChars(escapedChars, separator);
            addChars(escapedChars, assignment);
            // appendEscaped already doubles backslashes, so keeping '\' here would escape it
            // twice.
            escapedChars.remove('\\');
          }
        } else {
          escapeMode = 0;
        }
        StringBuilder builder = new StringBuilder();
        boolean first = true;
        // The separator goes only between items, so an empty array or map gives "". Map entries
        // appear in keySet order; {a: "x=y"} with "backslash" gives a=x\=y.
        if (source instanceof ArrayValue) {
          for (JsValue element : ((ArrayValue) source).elements) {
            if (!first) {
              builder.append(separator);
            }
            appendEscaped(builder, ValueConverter.toStr(element), escapeMode, escapedChars);
            first = false;
          }
        } else if (source instanceof MapValue) {
          Map<String, JsValue> properties = ((MapValue) source).properties;
          for (String key : properties.keySet()) {
            if (!first) {
              builder.append(separator);
            }
            String value = ValueConverter.toStr(properties.get(key));
            appendEscaped(builder, key, escapeMode, escapedChars);
            builder.append(assignment);
            appendEscaped(builder, value, escapeMode, escapedChars);
            first = false;
          }
        } else {
          // Any other value is converted and escaped as one string.
          appendEscaped(builder, ValueConverter.toStr(source), escapeMode, escapedChars);
        }
        return new StringValue(builder.toString());
      }
      default: {
        // endsWith
        i_2.a(args.length == 2);
        // Both sides are converted to strings first, and an empty suffix always matches.
        String text = ValueConverter.toStr(args[0]);
        String suffix = ValueConverter.toStr(args[1]);
        return new BooleanValue(text.endsWith(suffix));
      }
    }
  }
}
