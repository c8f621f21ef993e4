/*
 * Wraps an exact `Rational` as a `MagicNumber`, exposing it as rational, as double and as complex
 * with a zero imaginary part. Text output goes through `DisplayMode.AUTO`, which shows a fraction
 * when the denominator is small relative to the magnitude and otherwise delegates to
 * `DoubleMagicNumber`'s `NORMAL` formatting.
 */
package com.quavinix.calc.number;

import com.quavinix.common.math.Complex;
import com.quavinix.common.math.Rational;

public class RationalMagicNumber extends MagicNumber {
  private final Rational value;

  RationalMagicNumber(Rational value) {
    this.value = value;
  }

  @Override
  protected Rational getRationalValue() {
    return value;
  }

  @Override
  protected Double getDoubleValue() {
    return value.doubleValue();
  }

  @Override
  protected Complex getComplexValue() {
    // The complex view is the double approximation on the real axis, so complex arithmetic loses
    // the exact fraction.
    return new Complex.Cartesian(value.doubleValue(), 0.0);
  }

  @Override
  public String toString() {
    return DisplayMode.AUTO.format(this);
  }

  public enum DisplayMode {
    AUTO {
      @Override
      public String format(RationalMagicNumber number) {
        // The absolute value is tested, so signs do not matter. For example, 9/2 (4.5, denominator
        // 2) stays a fraction, while 11/2 (5.5) passes no test and prints as a decimal.
        long denominator = number.value.getDenominator();
        double value = Math.abs(number.value.doubleValue());
        // Fractions are shown as a/b only when the denominator is small relative to the size of
        // the value, e.g. 3/4 stays a fraction but 41/12 with value over 2 is shown as a decimal.
        if ((denominator < 100000L && value < 1.0)
            || (denominator < 100L && value < 2.0)
            || (denominator < 10L && value < 5.0))
          return RATIONAL.format(number);
        else return DECIMAL.format(number);
      }
    },
    RATIONAL {
      @Override
      public String format(RationalMagicNumber number) {
        return number.value.toString();
      }
    },
    DECIMAL {
      @Override
      public String format(RationalMagicNumber number) {
        // The fraction is converted to double, so precision beyond a double is lost in this view.
        return DoubleMagicNumber.DisplayMode.NORMAL.format(
            new DoubleMagicNumber(number.value.doubleValue()));
      }
    }
  ;

    public abstract String format(RationalMagicNumber number);
  }
}
