/*
 * Runs one of a fixed set of script built-ins, picked by the opcode given at construction, over
 * JsValue arguments supplied by an interpreter. The call method switches on that opcode, and each
 * branch reads the arguments, converts them through ValueConverter or ValueOps and returns a fresh
 * JsValue or a SpecialValue signal. The built-ins cover URI percent-encoding, array concatenation,
 * iteration, search, push, reverse and predicate tests, equality and type checks, property reads,
 * for-in and switch control flow, remainder, string slicing and search, logging and regex
 * matching. The for-in and switch branches evaluate script bodies in the caller's scope and pass
 * BREAK, CONTINUE and abrupt results back up. The push and reverse branches change the array
 * passed in.
 */
package analytics;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public final class BuiltinFunction3 extends BaseFunction {
   /**
    * Chooses the branch of call; numbered cases run from 0 to 25, and any other value reaches the
    * default regex test.
    */
   public final int opcode;

   public BuiltinFunction3(int opcode) {
      this.opcode = opcode;
   }

   // Percent-encodes every character of the input that is not listed in the unreserved set.
   public static String encodeUri(String input, String unreserved) throws UnsupportedEncodingException {
      // Walks the input one UTF-16 unit at a time, or two for a surrogate pair, so each code point
      // is encoded as a single UTF-8 sequence.
      StringBuilder builder = new StringBuilder();
      Charset charset = Charset.forName("UTF-8");
      int index = 0;

      while(index < input.length()) {
         char current = input.charAt(index);
         // Characters in the unreserved set are copied unchanged and never become escapes.
         if (unreserved.indexOf(current) != -1) {
            builder.append(current);
            ++index;
            continue;
         }

         int charCount = 1;
         // A high surrogate is encoded only with the low surrogate that follows it; a high
         // surrogate at the end of the input or before any other character throws instead.
         if (Character.isHighSurrogate(current)) {
            if (index + 1 >= input.length()) {
               throw new UnsupportedEncodingException();
            }

            if (!Character.isLowSurrogate(input.charAt(index + 1))) {
               throw new UnsupportedEncodingException();
            }

            charCount = 2;
         }

         int end = index + charCount;
         // Example: "é" (U+00E9) becomes the UTF-8 bytes C3 A9, which the loop below writes as
         // "%C3%A9".
         byte[] bytes = input.substring(index, end).getBytes(charset);

         for(int i = 0; i < bytes.length; ++i) {
            builder.append("%");
            // Java bytes are signed, so the shift sign-extends, but the mask keeps only the high
            // nibble: byte 0xC3 (-61) shifted gives -4, masked gives 12, written as 'C'.
            builder.append(Character.toUpperCase(Character.forDigit(bytes[i] >> 4 & 15, 16)));
            builder.append(Character.toUpperCase(Character.forDigit(bytes[i] & 15, 16)));
         }

         index = end;
      }

      // A space reaches this point unescaped only if the caller lists it as unreserved, and here
      // it still becomes %20.
      return builder.toString().replaceAll(" ", "%20");
   }

   /**
    * The regexFlags default is changed only inside case 24, and only case 24 and the default
    * branch read it.
    */
   @Override
   public final JsValue call(AnalyticsService2 scope, JsValue... args) {
      // Regex flags: 64 is Pattern.UNICODE_CASE, 66 adds Pattern.CASE_INSENSITIVE.
      int regexFlags = 64;
      switch(this.opcode) {
      case 0: {
         JsValue value;
         // With no argument, the string form of UNDEFINED is what gets encoded.
         if (args.length > 0) {
            value = args[0];
            Objects.requireNonNull(value, "null reference");
         } else {
            value = SpecialValue.UNDEFINED;
         }

         String text = ValueConverter.toStr(value);
         JsValue result;

         try {
            // The unreserved set is the one used by JavaScript's encodeURI, so delimiters such as
            // '/', '?' and '#' are kept and a whole URI keeps its structure.
            result = new StringValue(encodeUri(text, "#;/?:@&=+$,abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ-_.!~*'()0123456789"));
         } catch (UnsupportedEncodingException e) {
            // A broken surrogate pair yields UNDEFINED rather than an exception.
            result = SpecialValue.UNDEFINED;
         }

         return result;
      }
      case 1: {
         Objects.requireNonNull(args, "null reference");
         com.google.android.gms.common.internal.i_2.a(args.length > 0);
         com.google.android.gms.common.internal.i_2.a(args[0] instanceof ArrayValue);
         ArrayValue first = (ArrayValue)args[0];
         // A new list is built so the first array is left unchanged; example: ([1,2], [3], 4)
         // gives [1,2,3,4].
         ArrayList combined = new ArrayList();
         Iterator iterator = first.elements.iterator();

         while(iterator.hasNext()) {
            combined.add((JsValue)iterator.next());
         }

         for(int i = 1; i < args.length; ++i) {
            if (args[i] instanceof ArrayValue) {
               Iterator nested = ((ArrayValue)args[i]).elements.iterator();

               while(nested.hasNext()) {
                  combined.add((JsValue)nested.next());
               }
            } else {
               // Arrays among the later arguments are flattened one level only, and any other
               // value is appended as a single element.
               combined.add(args[i]);
            }
         }

         return new ArrayValue(combined);
      }
      case 2: {
         Objects.requireNonNull(args, "null reference");
         com.google.android.gms.common.internal.i_2.a(args.length == 2);
         com.google.android.gms.common.internal.i_2.a(args[0] instanceof ArrayValue);
         com.google.android.gms.common.internal.i_2.a(args[1] instanceof FunctionValue);
         ArrayValue array = (ArrayValue)args[0];
         FunctionValue callback = (FunctionValue)args[1];
         List elements = array.elements;
         int size = elements.size();

         // The size is read once, so elements the callback appends are not visited; the second
         // bound stops early if the callback shrinks the array.
         for(int i = 0; i < size && i < array.elements.size(); ++i) {
            if (array.hasIndex(i)) {
               // Holes are skipped, and the callback gets the element, its index as a number and
               // the array itself; the results are ignored and the branch returns UNDEFINED.
               callback.function.invoke(scope, (JsValue)elements.get(i), new NumberValue((double)i), array);
            }
         }

         return SpecialValue.UNDEFINED;
      }
      case 3: {
         Objects.requireNonNull(args, "null reference");
         com.google.android.gms.common.internal.i_2.a(args.length > 0 && args.length <= 3);
         com.google.android.gms.common.internal.i_2.a(args[0] instanceof ArrayValue);
         ArrayValue array = (ArrayValue)args[0];
         JsValue target = args.length < 2 ? SpecialValue.UNDEFINED : args[1];
         List elements = array.elements;
         int size = elements.size();
         // With no third argument the search starts at the last element.
         int index = size - 1;
         if (args.length == 3) {
            int fromIndex = (int)ValueConverter.toDouble(args[2]);
            if (fromIndex < 0) {
               // A negative start counts back from the end: size 5 and -2 give index 3, while -7
               // gives -2, so the loop never runs and -1 is returned.
               index = size - Math.abs(fromIndex);
            } else {
               // A positive start past the end is capped at the last index.
               index = Math.min(fromIndex, index);
            }
         }

         int found = -1;
         for(; index >= 0; --index) {
            // Strict equality is used and holes are skipped; the first hit moving backwards is the
            // highest matching index.
            if (array.hasIndex(index) && ValueConverter.areStrictlyEqual(target, (JsValue)elements.get(index))) {
               found = index;
               break;
            }
         }

         return new NumberValue((double)found);
      }
      case 4: {
         Objects.requireNonNull(args, "null reference");
         com.google.android.gms.common.internal.i_2.a(args.length > 0);
         com.google.android.gms.common.internal.i_2.a(args[0] instanceof ArrayValue);
         ArrayValue array = (ArrayValue)args[0];
         int size = array.elements.size();
         // The array is given its final length before the loop writes each extra argument at the
         // running end index.
         array.setLength(args.length + size - 1);

         for(int i = 1; i < args.length; ++i) {
            array.insert(size, args[i]);
            ++size;
         }

         // Returns the new length: an array of 2 with two pushed values gives 4.
         return new NumberValue((double)size);
      }
      case 5:
         Objects.requireNonNull(args, "null reference");
         com.google.android.gms.common.internal.i_2.a(args.length == 1);
         com.google.android.gms.common.internal.i_2.a(args[0] instanceof ArrayValue);
         // Reverses the shared element list in place and returns the same array object.
         Collections.reverse(((ArrayValue)args[0]).elements);
         return args[0];
      case 6: {
         Objects.requireNonNull(args, "null reference");
         com.google.android.gms.common.internal.i_2.a(args.length == 2);
         com.google.android.gms.common.internal.i_2.a(args[0] instanceof ArrayValue);
         com.google.android.gms.common.internal.i_2.a(args[1] instanceof FunctionValue);
         ArrayValue array = (ArrayValue)args[0];
         FunctionValue callback = (FunctionValue)args[1];
         List elements = array.elements;
         int size = elements.size();
         boolean found = false;

         // The loop stops at the first truthy callback result; size is fixed up front and the live
         // size is checked again, as in case 2.
         for(int i = 0; !found && i < size && i < array.elements.size(); ++i) {
            if (array.hasIndex(i)) {
               found |= ValueConverter.toBoolean(callback.function.invoke(scope, (JsValue)elements.get(i), new NumberValue((double)i), array));
            }
         }

         return new BooleanValue(found);
      }
      case 7: {
         com.google.android.gms.common.internal.i_2.a(args.length == 2);
         JsValue left = args[0];
         JsValue right = args[1];
         // Only maps, arrays and functions are turned into their string form before comparing;
         // primitives are compared as they are.
         if (left instanceof MapValue || left instanceof ArrayValue || left instanceof FunctionValue) {
            left = new StringValue(ValueConverter.toStr(left));
         }

         if (right instanceof MapValue || right instanceof ArrayValue || right instanceof FunctionValue) {
            right = new StringValue(ValueConverter.toStr(right));
         }

         // A NaN operand (unless both sides are strings) is not reported as unequal.
         boolean treatedAsEqual = (!(left instanceof StringValue) || !(right instanceof StringValue))
               && (Double.isNaN(ValueConverter.toNumber(left)) || Double.isNaN(ValueConverter.toNumber(right)))
               || ValueConverter.areEqual(left, right);
         // The result is true only when neither the NaN rule nor areEqual holds.
         return new BooleanValue(!treatedAsEqual);
      }
      case 8:
         com.google.android.gms.common.internal.i_2.a(args.length == 2);
         // Loose equality without the object-to-string step used by case 7.
         return new BooleanValue(ValueConverter.areEqual(args[0], args[1]));
      case 9:
         com.google.android.gms.common.internal.i_2.a(args.length == 1);
         // Logical negation of the argument's truthiness.
         return new BooleanValue(!ValueConverter.toBoolean(args[0]));
      case 10:
         com.google.android.gms.common.internal.i_2.a(args.length == 2);
         // Of the two operands, only the first is returned.
         return args[0];
      case 11: {
         com.google.android.gms.common.internal.i_2.a(args.length == 1);
         com.google.android.gms.common.internal.i_2.a(!(args[0] instanceof ReferenceValue));
         com.google.android.gms.common.internal.i_2.a(!ValueOps.isInternal(args[0]));
         JsValue value = args[0];
         String type;
         // Checks run in order, and any value not matched by them reports "object".
         if (value == SpecialValue.UNDEFINED) {
            type = "undefined";
         } else if (value instanceof BooleanValue) {
            type = "boolean";
         } else if (value instanceof NumberValue) {
            type = "number";
         } else if (value instanceof StringValue) {
            type = "string";
         } else if (value instanceof FunctionValue) {
            type = "function";
         } else {
            type = "object";
         }

         return new StringValue(type);
      }
      case 12: {
         ArrayList items = new ArrayList();

         for(JsValue item : args) {
            // The condition on each item excludes SpecialValue instances other than UNDEFINED and
            // NULL, so control signals do not get stored as elements.
            com.google.android.gms.common.internal.i_2.a(!(item instanceof SpecialValue) || item == SpecialValue.UNDEFINED || item == SpecialValue.NULL);
            items.add(item);
         }

         return new ArrayValue(items);
      }
      case 13: {
         Objects.requireNonNull(args, "null reference");
         com.google.android.gms.common.internal.i_2.a(args.length == 3);
         com.google.android.gms.common.internal.i_2.a(args[0] instanceof StringValue);
         String name = ((StringValue)args[0]).value;
         // The loop variable's name must already exist as a symbol in the scope, because each key
         // is written with updateSymbol.
         com.google.android.gms.common.internal.i_2.a(scope.hasSymbol(name));
         JsValue object = args[1];
         Objects.requireNonNull(object, "null reference");
         JsValue bodyValue = args[2];
         com.google.android.gms.common.internal.i_2.a(bodyValue instanceof ArrayValue);
         ArrayList body = ((ArrayValue)bodyValue).elements;
         // Each key of the object is written to the loop symbol, then the body list runs in the
         // same scope.
         Iterator keys = object.keys();

         while(keys.hasNext()) {
            scope.updateSymbol(name, (JsValue)keys.next());
            SpecialValue result = ValueOps.executeAll(scope, body);
            // BREAK ends only this loop, so it becomes UNDEFINED and is not passed outward.
            if (result == SpecialValue.BREAK) {
               return SpecialValue.UNDEFINED;
            }

            // Other abrupt results go to the caller unchanged; non-abrupt results move on to the
            // next key.
            if (result.isAbrupt) {
               return result;
            }
         }

         return SpecialValue.UNDEFINED;
      }
      case 14: {
         com.google.android.gms.common.internal.i_2.a(args.length == 2);
         JsValue object = args[0];
         JsValue key = args[1];
         boolean isString = object instanceof StringValue;
         // The object must be a string, or else a value ValueOps reports as not coercible.
         com.google.android.gms.common.internal.i_2.a(isString || !ValueOps.isCoercible(object));
         com.google.android.gms.common.internal.i_2.a(!ValueOps.isInternal(object));
         com.google.android.gms.common.internal.i_2.a(!ValueOps.isInternal(key));
         String keyText = ValueConverter.toStr(key);
         if (object instanceof ArrayValue) {
            ArrayValue array = (ArrayValue)object;
            if ("length".equals(keyText)) {
               return new NumberValue((double)array.elements.size());
            }

            double number = ValueConverter.toNumber(key);
            // Numeric keys must be integers in canonical form: "1" reads element 1, but "1.0" and
            // "01" fail the text check and go to getProperty.
            if (number == Math.floor(number)) {
               int index = (int)number;
               if (keyText.equals(Integer.toString(index))) {
                  JsValue element = array.getElement(index);
                  // An UNDEFINED element falls through to getProperty, so a hole or out-of-range
                  // index ends in a normal property lookup.
                  if (element != SpecialValue.UNDEFINED) {
                     return element;
                  }
               }
            }
         } else if (isString) {
            StringValue string = (StringValue)object;
            if ("length".equals(keyText)) {
               return new NumberValue((double)string.value.length());
            }

            double number = ValueConverter.toNumber(key);
            // Same canonical-index test as for arrays; for "abc", key "1" gives "b" and key "5"
            // gives UNDEFINED.
            if (number == Math.floor(number)) {
               int index = (int)number;
               if (keyText.equals(Integer.toString(index))) {
                  if (index >= 0 && index < string.value.length()) {
                     return new StringValue(String.valueOf(string.value.charAt(index)));
                  }

                  return SpecialValue.UNDEFINED;
               }
            }

            // Strings expose only length and indexed characters here, and every other key gives
            // UNDEFINED.
            return SpecialValue.UNDEFINED;
         }

         // Any other allowed value resolves the key through its own property lookup.
         return object.getProperty(keyText);
      }
      case 15: {
         com.google.android.gms.common.internal.i_2.a(args.length == 3);
         com.google.android.gms.common.internal.i_2.a(args[1] instanceof ArrayValue);
         com.google.android.gms.common.internal.i_2.a(args[2] instanceof ArrayValue);
         JsValue discriminant = args[0];
         List cases = ((ArrayValue)args[1]).elements;
         List bodies = ((ArrayValue)args[2]).elements;
         // Bodies may have one more entry than cases, and that extra last entry is the default
         // body.
         com.google.android.gms.common.internal.i_2.a(bodies.size() <= cases.size() + 1);
         boolean matched = false;
         JsValue result;

         for(int i = 0; i < cases.size(); ++i) {
            // Case expressions are evaluated lazily and in order; once matched is set, later
            // bodies run without testing their cases, which gives fall-through.
            if (matched || ValueConverter.areStrictlyEqual(discriminant, ValueOps.evaluate(scope, (JsValue)cases.get(i)))) {
               result = ValueOps.evaluate(scope, (JsValue)bodies.get(i));
               // CONTINUE and abrupt results go to the enclosing loop or function, while BREAK
               // ends only the switch.
               if (result instanceof SpecialValue) {
                  if (result == SpecialValue.CONTINUE || ((SpecialValue)result).isAbrupt) {
                     return result;
                  }

                  if (result == SpecialValue.BREAK) {
                     return SpecialValue.UNDEFINED;
                  }
               } else {
                  // Only a result that is not a SpecialValue sets matched.
                  matched = true;
               }
            }
         }

         // A trailing body without a matching case is the default clause.
         if (cases.size() < bodies.size()) {
            // The default body runs after the loop whenever the loop did not return: with cases
            // [1,2], bodies [b1,b2,d] and discriminant 2, b2 runs, then d runs unless b2 breaks.
            result = ValueOps.evaluate(scope, (JsValue)bodies.get(bodies.size() - 1));
            if (result instanceof SpecialValue && (result == SpecialValue.CONTINUE || ((SpecialValue)result).isAbrupt)) {
               return result;
            }
         }

         return SpecialValue.UNDEFINED;
      }
      case 16: {
         com.google.android.gms.common.internal.i_2.a(args.length == 2);
         double dividend = ValueConverter.toNumber(args[0]);
         double divisor = ValueConverter.toNumber(args[1]);
         // Follows JavaScript remainder rules: a NaN operand, an infinite dividend or a zero
         // divisor gives NaN.
         if (!Double.isNaN(dividend) && !Double.isNaN(divisor)) {
            if (!Double.isInfinite(dividend) && divisor != 0.0) {
               // A finite dividend with an infinite divisor returns the dividend: 5 % Infinity is
               // 5.
               if (!Double.isInfinite(dividend) && Double.isInfinite(divisor)) {
                  return new NumberValue(Double.valueOf(dividend));
               }

               // A zero dividend is returned as it is, so its sign, including -0, is kept.
               if (dividend == 0.0 && divisor != 0.0 && !Double.isInfinite(divisor)) {
                  return new NumberValue(Double.valueOf(dividend));
               }

               // Java's % keeps the dividend's sign, matching JavaScript: -7 % 3 is -1.
               return new NumberValue(Double.valueOf(dividend % divisor));
            }

            return new NumberValue(Double.valueOf(Double.NaN));
         }

         return new NumberValue(Double.valueOf(Double.NaN));
      }
      case 17: {
         com.google.android.gms.common.internal.i_2.a(args.length == 1 || args.length == 2);
         com.google.android.gms.common.internal.i_2.a(args[0] instanceof StringValue);
         String text = ((StringValue)args[0]).value;
         int index = 0;
         if (args.length == 2) {
            // The index is truncated toward zero, so 1.9 reads position 1.
            index = (int)ValueConverter.toDouble(args[1]);
         }

         // Out-of-range positions give an empty string, not UNDEFINED: ("abc", 5) gives "".
         if (index >= 0 && index < text.length()) {
            return new StringValue(String.valueOf(text.charAt(index)));
         }

         return new StringValue("");
      }
      case 18: {
         com.google.android.gms.common.internal.i_2.a(args.length == 2 || args.length == 3);
         com.google.android.gms.common.internal.i_2.a(args[0] instanceof StringValue);
         String text = ((StringValue)args[0]).value;
         String search = ValueConverter.toStr(args[1]);
         double fromIndex;
         // A missing or NaN start position becomes positive infinity, which then means "search
         // from the end".
         if (args.length == 3 && !Double.isNaN(ValueConverter.toNumber(args[2]))) {
            fromIndex = ValueConverter.toDouble(args[2]);
         } else {
            fromIndex = Double.POSITIVE_INFINITY;
         }

         // The start is clamped to 0..length: ("banana", "a") clamps infinity to 6, and
         // lastIndexOf returns 5.
         double clamped = Math.min(Math.max(fromIndex, 0.0), (double)text.length());
         return new NumberValue((double)text.lastIndexOf(search, (int)clamped));
      }
      case 19: {
         com.google.android.gms.common.internal.i_2.a(args.length == 1 || args.length == 2);
         com.google.android.gms.common.internal.i_2.a(args[0] instanceof StringValue);
         String text = ((StringValue)args[0]).value;
         // With no pattern the empty regex is used, and it matches at position 0.
         Matcher matcher = Pattern.compile(args.length >= 2 ? ValueConverter.toStr(args[1]) : "").matcher(text);
         if (matcher.find()) {
            return new NumberValue(Double.valueOf(matcher.start()));
         }

         return new NumberValue(Double.valueOf(-1.0));
      }
      case 20: {
         com.google.android.gms.common.internal.i_2.a(args.length > 0 && args.length <= 3);
         com.google.android.gms.common.internal.i_2.a(args[0] instanceof StringValue);
         String text = ((StringValue)args[0]).value;
         // Only the end argument is passed through ValueOps.evaluate before conversion; the start
         // is converted directly.
         int start = (int)ValueConverter.toDouble(args.length < 2 ? SpecialValue.UNDEFINED : args[1]);
         int length = text.length();
         int end;
         if (args.length == 3 && args[2] != SpecialValue.UNDEFINED) {
            end = (int)ValueConverter.toDouble(ValueOps.evaluate(scope, args[2]));
         } else {
            end = length;
         }

         int clampedStart = Math.min(Math.max(start, 0), text.length());
         int clampedEnd = Math.min(Math.max(end, 0), text.length());
         // Both bounds are clamped to the string and then swapped if reversed: ("hello", 4, 1)
         // gives "ell".
         return new StringValue(text.substring(Math.min(clampedStart, clampedEnd), Math.max(clampedStart, clampedEnd)));
      }
      case 21: {
         com.google.android.gms.common.internal.i_2.a(args.length == 1);
         com.google.android.gms.common.internal.i_2.a(args[0] instanceof StringValue);
         String text = ((StringValue)args[0]).value;
         // A fixed English locale keeps the result the same on every device, avoiding rules such
         // as the Turkish dotless i.
         return new StringValue(text.toLowerCase(Locale.ENGLISH));
      }
      case 22: {
         com.google.android.gms.common.internal.i_2.a(args.length == 1);
         com.google.android.gms.common.internal.i_2.a(args[0] instanceof StringValue);
         String text = ((StringValue)args[0]).value;
         // String.trim removes every character at or below U+0020 from both ends.
         return new StringValue(text.trim());
      }
      case 23: {
         com.google.android.gms.common.internal.i_2.a(args.length == 2);
         com.google.android.gms.common.internal.i_2.a(args[0] instanceof StringValue);
         String message = ValueConverter.toStr(args[1]);
         String level = ((StringValue)args[0]).value;
         // The level is a single letter that picks the Logger method; the message has already been
         // converted to a string.
         switch(level) {
         case "e":
            Logger.error(message);
            break;
         case "i":
            Logger.info(message);
            break;
         case "v":
            Logger.verbose(message);
            break;
         case "w":
            Logger.warn(message);
            break;
         default:
            // Any other level letter throws, and nothing is logged.
            throw new IllegalArgumentException("Invalid logging level: ".concat(String.valueOf(((StringValue)args[0]).value)));
         }

         return SpecialValue.UNDEFINED;
      }
      case 24: {
         com.google.android.gms.common.internal.i_2.a(args.length >= 2);
         JsValue result = SpecialValue.UNDEFINED;
         // If the text or the pattern is UNDEFINED, the result stays UNDEFINED.
         if (args[0] != result && args[1] != result) {
            String text = ValueConverter.toStr(args[0]);
            String regex = ValueConverter.toStr(args[1]);
            // A truthy third argument switches to case-insensitive Unicode matching.
            if (args.length > 2 && args[2] != result && ValueConverter.toBoolean(args[2])) {
               regexFlags = 66;
            }

            int group = 1;
            if (args.length > 3 && args[3] != result) {
               // The group argument must be a NumberValue; anything else returns UNDEFINED, not an
               // error.
               if (!(args[3] instanceof NumberValue)) {
                  return result;
               }

               double groupNumber = ValueConverter.toDouble(args[3]);
               // Negative or infinite group numbers return UNDEFINED; a fraction truncates, so 1.7
               // reads group 1, and NaN passes these checks and casts to 0, the whole match.
               if (Double.isInfinite(groupNumber) || groupNumber < 0.0) {
                  return result;
               }

               group = (int)groupNumber;
            }

            String groupText = null;

            try {
               Matcher matcher = Pattern.compile(regex, regexFlags).matcher(text);
               // Only the first match is used; example: ("id=42", "id=(\\d+)") gives "42" from the
               // default group 1.
               if (matcher.find() && matcher.groupCount() >= group) {
                  groupText = matcher.group(group);
               }

               // A group number above the pattern's group count, or a group that did not take part
               // in the match, leaves the text null, so UNDEFINED is returned.
               if (groupText != null) {
                  result = new StringValue(groupText);
               }
            } catch (PatternSyntaxException e) {
               // An invalid pattern gives UNDEFINED instead of an exception.
               result = SpecialValue.UNDEFINED;
            }
         }

         return result;
      }
      case 25: {
         com.google.android.gms.common.internal.i_2.a(args.length == 2);
         String left = ValueConverter.toStr(args[0]);
         String right = ValueConverter.toStr(args[1]);
         // Both values are compared as strings, so the number 1 and the string "1" are equal if
         // toStr renders the number as "1".
         return new BooleanValue(left.equals(right));
      }
      default: {
         com.google.android.gms.common.internal.i_2.a(args.length == 2 || args.length == 3);
         String text = ValueConverter.toStr(args[0]);
         String regex = ValueConverter.toStr(args[1]);
         // Only a third argument whose string form is "true", in any letter case, turns on
         // case-insensitive matching.
         int flags = args.length >= 3 && "true".equalsIgnoreCase(ValueConverter.toStr(args[2])) ? 66 : regexFlags;
         BooleanValue result;

         try {
            // find looks for a match anywhere, so ("abc", "b") is true and a pattern does not need
            // to match the whole text.
            result = new BooleanValue(Pattern.compile(regex, flags).matcher(text).find());
         } catch (PatternSyntaxException e) {
            // An invalid pattern reports false instead of throwing.
            result = new BooleanValue(Boolean.FALSE);
         }

         return result;
      }
      }
   }
}
