package app.utils;

import java.math.BigDecimal;
import java.math.MathContext;

import org.bson.types.Decimal128;

/**
 * A decimal number as MongoDB stores it (Decimal128): a finite value of up to 34 digits, NaN or an
 * infinity. {@link NumberUtils2} uses it as the normalized form of BigDecimal and Decimal128
 * values.
 */
public final class DecimalNumber extends Number implements Comparable<DecimalNumber> {

  private static final long serialVersionUID = 1L;

  private final Decimal128 value;

  public DecimalNumber(Decimal128 aValue) {
    value = aValue;
  }

  /** A value with more than 34 digits is rounded to 34. */
  public DecimalNumber(BigDecimal aValue) {
    this(new Decimal128(aValue.round(MathContext.DECIMAL128)));
  }

  /** The given number as a decimal; a double is taken by its shortest decimal text. */
  public DecimalNumber(Number aNumber) {
    this(toDecimal128(aNumber));
  }

  private static Decimal128 toDecimal128(Number aNumber) {
    if (aNumber instanceof DecimalNumber) {
      return ((DecimalNumber) aNumber).value;
    }
    if (aNumber instanceof Decimal128) {
      return (Decimal128) aNumber;
    }
    if (aNumber instanceof Integer || aNumber instanceof Long || aNumber instanceof Short || aNumber instanceof Byte) {
      return new Decimal128(aNumber.longValue());
    }
    if (aNumber instanceof Double || aNumber instanceof Float) {
      double lDouble = aNumber.doubleValue();
      if (Double.isNaN(lDouble)) {
        return Decimal128.NaN;
      }
      if (Double.isInfinite(lDouble)) {
        return lDouble > 0 ? Decimal128.POSITIVE_INFINITY : Decimal128.NEGATIVE_INFINITY;
      }
      return new Decimal128(BigDecimal.valueOf(lDouble).round(MathContext.DECIMAL128));
    }
    BigDecimal lBig = aNumber instanceof BigDecimal ? (BigDecimal) aNumber : new BigDecimal(aNumber.toString());
    return new Decimal128(lBig.round(MathContext.DECIMAL128));
  }

  /**
   * Parses decimal text, or NaN, Infinity and -Infinity.
   *
   * @throws NumberFormatException when the text is none of these
   */
  public static DecimalNumber parse(String aText) {
    String lText = aText.trim();
    switch (lText) {
      case "NaN":
        return new DecimalNumber(Decimal128.NaN);
      case "Infinity":
      case "+Infinity":
        return new DecimalNumber(Decimal128.POSITIVE_INFINITY);
      case "-Infinity":
        return new DecimalNumber(Decimal128.NEGATIVE_INFINITY);
      default:
        return new DecimalNumber(new BigDecimal(lText));
    }
  }

  private boolean isFinite() {
    return value.isFinite();
  }

  /** The finite value; a negative zero, which BigDecimal cannot hold, reads as zero. */
  private BigDecimal bigDecimal() {
    try {
      return value.bigDecimalValue();
    } catch (ArithmeticException e) {
      return BigDecimal.ZERO;
    }
  }

  /**
   * The value as a plain Java number: a Double for NaN and the infinities, else a BigDecimal.
   */
  public Number toPlainNumber() {
    return isFinite() ? bigDecimal() : (Number) value.doubleValue();
  }

  /** The Decimal128 to store. */
  public Decimal128 unwrap() {
    return value;
  }

  /** Whether this value is exactly the given double. */
  public boolean isExactly(double aDouble) {
    if (!isFinite() || Double.isNaN(aDouble) || Double.isInfinite(aDouble)) {
      return Double.compare(value.doubleValue(), aDouble) == 0;
    }
    return bigDecimal().compareTo(new BigDecimal(aDouble)) == 0;
  }

  /** Whether this value is exactly the given integral number. */
  public boolean isExactly(long aLong) {
    return isFinite() && bigDecimal().compareTo(BigDecimal.valueOf(aLong)) == 0;
  }

  /**
   * Compares the values in the order of Double.compare: negative infinity, the finite values,
   * positive infinity, NaN.
   */
  public int compareWith(DecimalNumber aOther) {
    if (isFinite() && aOther.isFinite()) {
      return bigDecimal().compareTo(aOther.bigDecimal());
    }
    return Double.compare(rank(), aOther.rank());
  }

  /** Where a value sorts among NaN and the infinities; finite values sort as 0. */
  private double rank() {
    return isFinite() ? 0 : value.doubleValue();
  }

  @Override
  public int compareTo(DecimalNumber aOther) {
    return compareWith(aOther);
  }

  public DecimalNumber negate() {
    if (value.isNaN()) {
      return this;
    }
    if (value.isInfinite()) {
      return new DecimalNumber(value.isNegative() ? Decimal128.POSITIVE_INFINITY : Decimal128.NEGATIVE_INFINITY);
    }
    return new DecimalNumber(bigDecimal().negate());
  }

  @Override
  public int intValue() {
    return isFinite() ? bigDecimal().intValue() : (int) value.doubleValue();
  }

  @Override
  public long longValue() {
    return isFinite() ? bigDecimal().longValue() : (long) value.doubleValue();
  }

  @Override
  public float floatValue() {
    return (float) doubleValue();
  }

  @Override
  public double doubleValue() {
    return value.doubleValue();
  }

  @Override
  public boolean equals(Object aOther) {
    return aOther instanceof DecimalNumber && ((DecimalNumber) aOther).value.equals(value);
  }

  @Override
  public int hashCode() {
    return value.hashCode();
  }

  @Override
  public String toString() {
    return value.toString();
  }
}
