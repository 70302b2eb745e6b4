package app.utils;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.Optional;
import java.util.function.Function;
import java.util.function.Supplier;

import org.bson.types.Decimal128;
import org.pmw.tinylog.Logger;

import app.utils.document.FieldType;

/** Static utils related to numbers. */

public final class NumberUtils2 {

  /** ThreadLocal formatter for plain numeric text. */

  private static final ThreadLocal<DecimalFormat> plainFormat = ThreadLocal.withInitial(() -> {
    DecimalFormatSymbols symbs = new DecimalFormatSymbols(Locale.US);

    var res = new DecimalFormat("#.#", symbs);

    res.setMinimumIntegerDigits(1);
    res.setMinimumFractionDigits(1);
    res.setMaximumIntegerDigits(340);
    res.setMaximumFractionDigits(340);
    return res;
  });

  /** ThreadLocal formatter for scientific numeric text. Format order is as follows: one
    * integer digit, '.', then the remaining digits. Exponent separator is just 'E', followed
    * by the exponent value.
    */

  private static final ThreadLocal<DecimalFormat> scientificFormat = ThreadLocal.withInitial(() -> {
    var laSyms = new DecimalFormatSymbols(Locale.US);

    laSyms.setExponentSeparator("E");

    var laSci = new DecimalFormat("0.#E0", laSyms);


    laSci.setMinimumIntegerDigits(1);
    laSci.setMinimumFractionDigits(1);
    laSci.setMaximumIntegerDigits(1); // Single digit before the '.'
    laSci.setMaximumFractionDigits(340); // But with up to this many digits after the '.'

    return laSci;
  });

  /** Never instantiate this class; it is just a collection of static methods. */

  private NumberUtils2() { }

  public static void clearFormatCaches() {
    plainFormat.remove(); // No need to keep formatters around, we can initialize when called next.
    scientificFormat.remove();
  }

  /** Coerce the given Number to a "higher" type, given the target class, e.g. promote an Integer
    * to a Long, then to a Double, then to a DecimalNumber.
    *
    * @param aType a target class to use to determine the resulting type
    * @param aNumber the Number to coerce, if appropriate
    *
    * @return the passed-in Number, possibly converted to a new type.
    */

  public static Number coerceNumber(Class<?> aType, Number aNumber) {
    // 'aNumber' may have a type different from 'aType'.  In this case retain the 'aNumber' type unless 'aType' is of _an even higher type_.

    if (aType.equals(Integer.class)) {
      aNumber = convertNumber(Integer.class, aNumber);

      if (aNumber instanceof Integer) {
        return aNumber;
      }
    }

    if (aType.equals(Long.class) || aType.equals(Integer.class)) {
      aNumber = convertNumber(Long.class, aNumber);

      if (aNumber instanceof Long) {
        return aNumber;
      }
    }

    if (!aType.equals(DecimalNumber.class)) {
      return convertNumber(Double.class, aNumber);
    }
    else {
      return convertNumber(DecimalNumber.class, aNumber);
    }
  }

  /** Convert the indicated Number to the given output class. The conversion is only done when
    * the value can be represented exactly in the output class; otherwise the normalized Number
    * is returned unchanged.
    *
    * @param aOutputClass the target class to convert to
    * @param aNumber the Number to be converted
    *
    * @return the Number converted to the desired class, if possible.
    */

  public static Number convertNumber(Class<?> aOutputClass, Number aNumber) {
    var lOutputClass = NumberUtils2.normalizedClass(aOutputClass);

    var lNumber = normalizeNumber(aNumber);

    if (lOutputClass.equals(Double.class)) {
      if (lNumber instanceof Integer) {
        return lNumber.doubleValue();
      }

      if (lNumber instanceof Long && lNumber.longValue() == (long) lNumber.doubleValue()) {
        return lNumber.doubleValue();
      }

      if (lNumber instanceof Double) {
        return lNumber.doubleValue();
      }

      if (lNumber instanceof DecimalNumber && ((DecimalNumber) lNumber).isExactly(lNumber.doubleValue())) {
        return lNumber.doubleValue();
      }
    }

    if (lOutputClass.equals(Long.class)) {
      if (lNumber instanceof Integer) {
        return lNumber.longValue();
      }

      if (lNumber instanceof Long) {
        return lNumber.longValue();
      }

      if (lNumber instanceof Double && lNumber.longValue() == lNumber.doubleValue()) {
        return lNumber.longValue();
      }

      if (lNumber instanceof DecimalNumber && ((DecimalNumber) lNumber).isExactly(lNumber.longValue())) {
        return lNumber.longValue();
      }
    }

    if (lOutputClass.equals(Integer.class)) {
      if (lNumber instanceof Integer) {
        return lNumber.intValue();
      }

      if (lNumber instanceof Long && lNumber.intValue() == lNumber.longValue()) {
        return lNumber.intValue();
      }

      if (lNumber instanceof Double && lNumber.intValue() == lNumber.doubleValue()) {
        return lNumber.intValue();
      }

      if (lNumber instanceof DecimalNumber && ((DecimalNumber) lNumber).isExactly(lNumber.intValue())) {
        return lNumber.intValue();
      }
    }

    if (lOutputClass.equals(DecimalNumber.class)) {
      return new DecimalNumber(lNumber);
    }

    return lNumber;
  }

  /** Return the given Number as text, in plain format where possible. Very long decimal values
    * fall back to scientific notation when that is shorter.
    *
    * @param aNumber the Number to return as text.
    *
    * @return the formatted String.
    */

  public static String toPlainString(Number aNumber) {
    var lNumber = normalizeNumber(aNumber);

    if (lNumber instanceof Integer || lNumber instanceof Long) {
      return lNumber.toString();
    }

    if (lNumber instanceof Double) {
      var lDouble = (Double) lNumber;

      if (Double.isNaN(lDouble)) {
        return "NaN";
      }

      if (Double.isInfinite(lDouble)) {
        if (lDouble < 0) {
          return "-Infinity";
        }
        else {
          return "Infinity";
        }
      }

      return plainFormat.get().format(lNumber);
    }

    // Anything else is handled as a DecimalNumber, which yields either a Double or a
    // BigDecimal.

    Number lNormalized = new DecimalNumber(lNumber).toPlainNumber();

    if (lNormalized instanceof Double) {
      return lNormalized.toString();
    }

    var lBigD = (BigDecimal) lNormalized;

    var lStr = plainFormat.get().format(lBigD);

    return limitFormatted(310, lStr, () -> scientificFormat.get().format(lBigD));
  }

  /** Length-limited formatting helper. If the formatted text has more digits than the limit,
    * the scientific form is used instead, unless that is even longer.
    */

  private static String limitFormatted(int aLimit, String aFormatted, Supplier<String> aScientificSupplier) {
    // Count all the digits in the plain text.

    var lDigitCount = (int) aFormatted.chars().filter(it -> Character.isDigit(it)).count();

    if (lDigitCount > aLimit) {
      var lFormatted = aScientificSupplier.get();

      // Drop a zero exponent suffix.

      if (lFormatted.endsWith("E0")) {
        lFormatted = lFormatted.substring(0, lFormatted.length() - 2);
      }

      // Keep whichever text is shorter.

      if (lFormatted.length() > aFormatted.length()) {
        return aFormatted;
      }

      return lFormatted;
    }

    return aFormatted;
  }

  /** Attempt to extract a Number from the given Object.
    *
    * @param aObj any Object, to attempt to convert to a number
    *
    * @return the given Object converted to a normalized type of Number, or empty to indicate it
    * was NOT numeric.
    */

  public static Optional<Number> toNumberOptional(Object aObj) {
    if (aObj instanceof Decimal128) {
      return Optional.of(new DecimalNumber((Decimal128) aObj));
    }

    if (aObj instanceof Number) {
      return Optional.of(NumberUtils2.normalizeNumber((Number) aObj));
    }

    return Optional.empty();
  }

  /** Unwrap any kind of Number we supply, to handle internal types we may wrap some of them in.
    *
    * @param aNumber any Number
    *
    * @return the contained number, unwrapped from any internal Number version.
    */

  public static Object unwrapNumber(Number aNumber) {
    Number normalized = normalizeNumber(aNumber);

    if (normalized instanceof DecimalNumber) {
      return ((DecimalNumber) normalized).unwrap();
    }

    return normalized;
  }

  /** Normalize any of the passed-in Numbers to one of the types we allow: Double, Long, Integer,
    * or DecimalNumber.
    *
    * @param aNumber any Number
    *
    * @return the given Number, possibly wrapped in a DecimalNumber or converted to a Double
    */

  public static Number normalizeNumber(Number aNumber) {
    if (aNumber == null) {
      return null;
    }

    if (aNumber instanceof Integer || aNumber instanceof Long || aNumber instanceof Double || aNumber instanceof DecimalNumber) {
      return aNumber;
    }

    if (aNumber instanceof BigDecimal) {
      return new DecimalNumber((BigDecimal) aNumber);
    }

    // If there are other subtypes, squash them into Double

    return aNumber.doubleValue();
  }

  /** Return the normalized class, matching only Integer, Long, DecimalNumber, and Double.
    *
    * @param aNumberClass any class, expected to be a sub-class of Number
    *
    * @return the class as-is if it's one of the four supported types, DecimalNumber for
    *         BigDecimal, or Double for anything else.
    */

  public static Class normalizedClass(Class aNumberClass) {
    if (aNumberClass == null) {
      return null;
    }

    // These are already "normalized"

    if (aNumberClass.equals(Integer.class) || aNumberClass.equals(Long.class) || aNumberClass.equals(Double.class)) {
      return aNumberClass;
    }

    if (aNumberClass.equals(DecimalNumber.class)) {
      return aNumberClass;
    }

    if (aNumberClass.equals(BigDecimal.class)) {
      return DecimalNumber.class;
    }

    // If there are other subtypes, promote them to Double

    return Double.class;
  }

  public static FieldType fieldTypeOf(Class aNumberClass) {
    if (aNumberClass == null) {
      return null;
    }

    var lNumberClass = normalizedClass(aNumberClass); // Just in case it is called with un-normalized numeric types.

    if (lNumberClass.equals(Integer.class)) {
      return FieldType.NUMBER_INT;
    }

    if (lNumberClass.equals(Long.class)) {
      return FieldType.NUMBER_LONG;
    }

    if (lNumberClass.equals(Double.class)) {
      return FieldType.NUMBER;
    }

    if (lNumberClass.equals(DecimalNumber.class)) {
      return FieldType.NUMBER_DECIMAL;
    }

    // Should never happen, at least given the currently supported types.

    return FieldType.NUMBER;
  }

  /** Return the appropriate class for the given FieldType, if it's a type for a number. */

  public static Optional<Class> numberClassOf(FieldType aType) {
    if (aType == null) {
      return Optional.empty();
    }

    switch (aType) {
      case NUMBER:
        return Optional.of(Double.class);

      case NUMBER_INT:
        return Optional.of(Integer.class);

      case NUMBER_LONG:
        return Optional.of(Long.class);

      case NUMBER_DECIMAL:
        return Optional.of(DecimalNumber.class);

      default:
        return Optional.empty();
    }
  }

  /** Return true if the specified class is for a type that supports fractional values. */

  public static boolean isFractionalClass(Class aClass) {
    // Make sure it's normalized, just in case, we can interpret anything not integral as fractional.

    var lClass = normalizedClass(aClass);

    return !lClass.equals(Integer.class) && !lClass.equals(Long.class);
  }

  /** Returns true if the passed-in text contains anything other than digits and minus signs,
    * i.e. it is not plain integer text.
    */

  public static boolean isDecimalText(String aStr) {
    return !aStr.chars().allMatch(i -> Character.isDigit(i) || i == '-');
  }

  /** Based on the given texts, figure out the smallest allowable data type to handle them all.
    *
    * @return An optional containing the type - one of Integer, Long, Double or DecimalNumber.
    * It is empty if any of the texts could not be processed.
    */

  public static Optional<Class> inferNumberType(String[] aStrings) {
    Class lType = Integer.class;

    try {
      for (var aString : aStrings) {
        var lNumber = DecimalNumber.parse(aString); // Parse errors end up as an empty result.

        // We just found something with decimals, make sure we're not using integers now.

        if (isDecimalText(aString) && !isFractionalClass(lType)) {
          // Long goes to DecimalNumber, anything else to Double.
          if (lType.equals(Long.class)) {
            lType = DecimalNumber.class;
          }
          else {
            lType = Double.class;
          }
        }

        // Replace our current determination if we've stepped further outside of integer
        // boundaries.

        lType = coerceNumber(lType, lNumber).getClass();
      }

      return Optional.of(lType);
    }
    catch (Exception e) {
    }

    return Optional.empty();
  }

  /** Convert the given Number to the given normalized target type, clamping values outside
    * that type's range to its limits.
    *
    * @param aTargetClass a normalized number class: Integer, Long, Double or DecimalNumber.
    * @param aNumber a Number to convert to the given class.
    *
    * @return the given Number converted to the target class.
    *
    * @throws IllegalArgumentException if the target class is not a normalized number class.
    */

  public static Number clampNumber(Class aTargetClass, Number aNumber) {
    var lNumber = new DecimalNumber(NumberUtils2.normalizeNumber(aNumber));

    if (!NumberUtils2.normalizedClass(aTargetClass).equals(aTargetClass)) {
      throw new IllegalArgumentException("Given target type '" + aTargetClass.getSimpleName() + "' is not permitted here. Use a normalized number type.");
    }

    if (aTargetClass.equals(Double.class)) {
      return clampDecimal(lNumber, null, -Double.MAX_VALUE, Double.MAX_VALUE, 0d, (BigDecimal val) -> val.doubleValue());
    }

    if (aTargetClass.equals(Long.class)) {
      return clampDecimal(lNumber, null, Long.MIN_VALUE, Long.MAX_VALUE, 0L, (BigDecimal val) -> val.longValue());
    }

    if (aTargetClass.equals(Integer.class)) {
      return clampDecimal(lNumber, null, Integer.MIN_VALUE, Integer.MAX_VALUE, 0, (BigDecimal val) -> val.intValue());
    }

    // No clamping here.

    if (aTargetClass.equals(DecimalNumber.class)) {
      return lNumber;
    }

    throw new IllegalArgumentException("Unknown normalized number type. This shouldn't happen here!");
  }

  /** Promote one number to another, as necessary. Values are converted only when the target
    * type is higher than the number's own type, clamping values outside the target type's
    * range to its limits. Otherwise the number is returned as-is.
    *
    * @param aTargetClass the target class of number to promote to
    * @param aNumber a Number to promote
    *
    * @return the number converted as necessary to the target type.
    */

  public static Number promoteNumber(Class aTargetClass, Number aNumber) {
    var lClass = NumberUtils2.normalizedClass(aNumber.getClass());
    var lTargetClass = NumberUtils2.normalizedClass(aTargetClass);

    // Already of the target type.

    if (lTargetClass.equals(lClass)) {
      return aNumber;
    }

    // Integer is the lowest type, nothing to promote.

    if (lTargetClass.equals(Integer.class)) {
      return aNumber;
    }

    if (lTargetClass.equals(Long.class) && lClass.equals(Integer.class)) {
      return clampNumber(lTargetClass, aNumber);
    }

    if (lTargetClass.equals(Double.class)) {
      if (lClass.equals(Integer.class) || lClass.equals(Long.class)) {
        return clampNumber(lTargetClass, aNumber);
      }
    }

    if (lTargetClass.equals(DecimalNumber.class)) {
      return clampNumber(lTargetClass, aNumber);
    }

    // Final, fall-through case, just return as-is.

    return aNumber;
  }

  private static Number clampDecimal(DecimalNumber aInput, Number invalid, Number min, Number max, Number stdDbl, Function<BigDecimal, Number> convertFn) {
    Number lDp = aInput.toPlainNumber();

    if (lDp instanceof Double) {
      var lDouble = (double) lDp;

      if (Double.isNaN(lDouble)) {
        return invalid;
      }

      if (Double.isInfinite(lDouble)) {
        return lDouble < 0 ? min : max;
      }

      return stdDbl;
    }

    // The assumption here is that lDp is a BigDecimal

    // Values at or beyond a limit are clamped to it.

    if (aInput.compareWith(new DecimalNumber(min)) <= 0) {
      return min;
    }

    if (aInput.compareWith(new DecimalNumber(max)) >= 0) {
      return max;
    }

    return convertFn.apply((BigDecimal) lDp);
  }

  /** Negate the given Number and return the result.
    *
    * @param aNumber any Number
    *
    * @return a Number evaluating to the passed-in Number's negative value, or null for null.
    */

  public static Number negateNumber(Number aNumber) {
    if (aNumber == null) {
      return null;
    }

    if (aNumber instanceof BigDecimal) {
      return ((BigDecimal) aNumber).negate();
    }

    if (aNumber instanceof BigInteger) {
      return ((BigInteger) aNumber).negate();
    }

    if (aNumber instanceof DecimalNumber) {
      return ((DecimalNumber) aNumber).negate();
    }

    if (aNumber instanceof Double) {
      return -((Double) aNumber);
    }

    if (aNumber instanceof Float) {
      return -((Float) aNumber);
    }

    if (aNumber instanceof Integer) {
      return -(Integer) aNumber;
    }

    if (aNumber instanceof Long) {
      return -((Long) aNumber);
    }

    // Any other type, e.g. Short or Byte, is negated as a double.

    Logger.warn("Unexpected number type {0}. Will convert to double", aNumber.getClass());

    return -aNumber.doubleValue();
  }

  /** Calculate an approximate distance between two double values by comparing their
    * aligned mantissas.  This should never return NaN.
    *
    * @param a the left to compare
    * @param b the right to compare
    *
    * @return 0.0 if the values are equal (subnormals count as zero), 1.0 if they can't be
    *         compared (different signs, infinity or NaN, or only one of them zero), and
    *         otherwise a value between the two based on the difference of the mantissas.
    */

  public static double ulpDistance(double a, double b) {
    if (a == b) {
      return 0.0;
    }

    var aBits = Double.doubleToLongBits(a);
    var bBits = Double.doubleToLongBits(b);

    long at = aBits >> 63; // sign
    long bt = bBits >> 63;

    // Raw exponent is the 11 bits after the sign bit.

    long ar = (aBits & 0x7FF0_0000_0000_0000L) >> 52;
    long br = (bBits & 0x7FF0_0000_0000_0000L) >> 52;

    long am = aBits & 0x000F_FFFF_FFFF_FFFFL; // mantissa
    long bm = bBits & 0x000F_FFFF_FFFF_FFFFL;

    boolean aSub = false;
    boolean bSub = false;

    if (ar == 0) {
      aSub = am != 0;

      if (aSub) {
        am = 0; // Incoming a is subnormal (unsupported), coerce it to zero for this calculation.
      }
    }
    else if (ar == 0x7FF) {
      return 1.0; // a is +inf, -inf, or NaN
    }
    else {
      // Exponent is biased by 1023.
      ar -= 1023;

      am |= 0x10_0000_0000_0000L; // Supply the initial hidden bit
    }

    if (br == 0) {
      bSub = bm != 0;

      if (bSub) {
        bm = 0; // Incoming b is subnormal (unsupported), coerce it to zero for this calculation.
      }
    }
    else if (br == 0x7FF) {
      return 1.0; // b is +inf, -inf, or NaN
    }
    else {
      br -= 1023;

      bm |= 0x10_0000_0000_0000L; // Supply the initial hidden bit
    }

    if ((am == 0) && (bm == 0)) {
      if ((aSub && bSub)) {
        // Both were subnormal: equal only if the signs match.

        return ((at == bt)) ? 0.0 : 1.0;
      }
      else {
        return 0.0;
      }
    }
    else if (am != 0 && bm != 0) {
      if (at != bt) {
        return 1.0; // Don't compare if signs aren't the same
      }

      long d1;
      long d2;

      // Align the smaller value's mantissa to the larger one's exponent.

      if (ar > br) {
        long diff = Math.abs(ar - br);

        d1 = am << 10;

        if (diff <= 10) {
          d2 = bm << (10 - diff);
        }
        else if (diff > 10 && diff < 53) {
          d2 = bm >> (diff - 10);
        }
        else {
          d2 = 0;
        }
      }
      else {
        long diff = Math.abs(ar - br);

        d2 = bm << 10;

        if (diff <= 10) {
          d1 = am << (10 - diff);
        }
        else if (diff > 10 && diff < 53) {
          d1 = am >> (diff - 10);
        }
        else {
          d1 = 0;
        }
      }

      return Math.abs(d2 - d1) / Math.pow(2, 63);
    }
    else {
      return 1.0;
    }
  }

  /** Help to compare double values based on ULP distances.  Finds ulp distance between the
    * incoming numbers, then returns true if it's within maxUlpDistance.  If one value is zero
    * the maxUlpDistance is checked as an epsilon around zero.
    *
    * @param a left
    * @param b right
    * @param aMaxUlpDistance the ulp distance to equal or below for comparison purposes
    *
    * @see #ulpDistance Compares left to right with no limiters.
    *
    * @return true when they're 'almost equal', false if not.
    */

  public static boolean almostEqual(double a, double b, double aMaxUlpDistance) {
    double lDistance = ulpDistance(a, b);

    if (lDistance == 0) { // Happens if they're exactly equal or subnormals qualifying for 0
      return true;
    }

    if (lDistance == 1) {
      // Not comparable by distance; only accept it when one value is zero and the other is
      // within aMaxUlpDistance of it.

      if (a == 0) {
        return Math.abs(b) <= aMaxUlpDistance;
      }
      else if (b == 0) {
        return Math.abs(a) <= aMaxUlpDistance;
      }

      return false;
    }

    return lDistance <= aMaxUlpDistance;
  }
}
