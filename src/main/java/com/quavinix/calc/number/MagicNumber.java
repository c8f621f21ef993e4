package com.quavinix.calc.number;

import com.quavinix.calc.CalcException;
import com.quavinix.common.math.Complex;
import com.quavinix.common.math.Rational;

/**
 * Represents a single number in the calculator. The number is internally represented by one of
 * four types: 64-bit signed integer, rational, double, and complex. Method {@link #toString()}
 * returns a bare {@link String} representation of the {@link MagicNumber}.
 */
public abstract class MagicNumber {
  /**
   * Shared instances reused by valueOf for common values.
   */
  public static final MagicNumber ZERO = new LongMagicNumber(0);
  public static final MagicNumber ONE = new LongMagicNumber(1);
  public static final MagicNumber MINUS_ONE = new LongMagicNumber(-1);
  public static final MagicNumber POSITIVE_INFINITY = new DoubleMagicNumber(Double.POSITIVE_INFINITY);
  public static final MagicNumber NEGATIVE_INFINITY = new DoubleMagicNumber(Double.NEGATIVE_INFINITY);
  public static final MagicNumber E = new DoubleMagicNumber(Math.E);
  public static final MagicNumber I = new ComplexMagicNumber(Complex.I);
  public static final MagicNumber PI = new DoubleMagicNumber(Math.PI);

  /**
   * Returns the shared constants for 0, 1 and -1, and a new instance for any other value.
   */
  public static MagicNumber valueOf(long value) {
    if (value == 0) {
      return ZERO;
    } else if (value == 1) {
      return ONE;
    } else if (value == -1) {
      return MINUS_ONE;
    } else {
      return new LongMagicNumber(value);
    }
  }

  public static MagicNumber valueOf(Rational value) {
    // Whole-number rationals are reduced to the long form, so equal values share one
    // representation.
    if (value.getDenominator() == 1) {
      return valueOf(value.getNumerator());
    } else {
      return new RationalMagicNumber(value);
    }
  }

  public static MagicNumber valueOf(double value) throws CalcException {
    // NaN is reported as an error instead of being stored.
    if (Double.isNaN(value)) {
      throw new CalcException("Undefined result");
    } else if (value == Math.E) {
      return E;
    } else if (value == Math.PI) {
      return PI;
    } else if (value == Double.POSITIVE_INFINITY) {
      return POSITIVE_INFINITY;
    } else if (value == Double.NEGATIVE_INFINITY) {
      return NEGATIVE_INFINITY;
    }

    // Doubles close to a fraction with denominator up to 1000 become exact rationals; for example,
    // 0.25 becomes 1/4, and 2.0 then becomes the long 2.
    final Rational rational = Rational.valueOf(value);
    if (rational != null && rational.getDenominator() <= 1000) {
      return valueOf(rational);
    } else {
      return new DoubleMagicNumber(value);
    }
  }

  public static MagicNumber valueOf(Complex value) throws CalcException {
    final double real = value.real();
    final double imag = value.imag();
    // Non-finite parts in either component are rejected.
    if (Double.isNaN(real) || Double.isNaN(imag) || Double.isInfinite(real) || Double.isInfinite(imag)) {
      throw new CalcException("Undefined result");
    } else if (value.equals(Complex.I)) {
      return I;
    } else if (imag == 0) {
      return valueOf(real);
    }

    return new ComplexMagicNumber(value);
  }

  /** Retrieves this number as a long. */
  protected Long getLongValue() {
    return null;
  }

  /** Retrieves this number as a rational. */
  protected Rational getRationalValue() {
    return null;
  }

  /** Retrieves this number as a double. */
  protected Double getDoubleValue() {
    return null;
  }

  /** Retrieves this number as a complex. */
  protected Complex getComplexValue() {
    return null;
  }

  /** Converts this number into a human-readable form. */
  @Override
  public abstract String toString();

  @Override
  public final boolean equals(Object o) {
    if (this == o) {
      return true;
    } else if (!(o instanceof MagicNumber)) {
      return false;
    }

    final MagicNumber other = (MagicNumber) o;
    // Exact comparison when both sides are rational; otherwise both are compared as complex, which
    // every subclass provides.
    final Rational thisRational = getRationalValue();
    final Rational otherRational = other.getRationalValue();
    if (thisRational != null && otherRational != null) {
      return thisRational.equals(otherRational);
    } else {
      return getComplexValue().equals(other.getComplexValue());
    }
  }

  @Override
  public final int hashCode() {
    // Hashes the complex form so that equal values of different kinds can hash alike.
    return getComplexValue().hashCode();
  }
}
