package com.quavinix.calc.number;

import com.quavinix.common.math.Complex;

import java.text.DecimalFormat;

/**
 * Floating-point number; it can also be viewed as a complex number, but not as a long or rational.
 */
public class DoubleMagicNumber extends MagicNumber {
  /** The various ways to format floating-point numbers for display. */
  public enum DisplayMode {
    /** Represents the value with a normal decimal number. */
    NORMAL {
      @Override
      public String format(DoubleMagicNumber number) {
        // Infinities get explicit signed text rather than the default double string.
        if (number.value == Double.POSITIVE_INFINITY) {
          return "+inf";
        } else if (number.value == Double.NEGATIVE_INFINITY) {
          return "-inf";
        } else {
          return String.valueOf(number.value);
        }
      }
    },
    /** Represents the value with a decimal number in scientific notation. */
    SCIENTIFIC {
      @Override
      public String format(DoubleMagicNumber number) {
        if (number.value == Double.POSITIVE_INFINITY) {
          return "+inf";
        } else if (number.value == Double.NEGATIVE_INFINITY) {
          return "-inf";
        } else {
          return new DecimalFormat(SCIENTIFIC_FORMAT).format(number.value);
        }
      }
    },
    ;

    /** Formats the given number. */
    public abstract String format(DoubleMagicNumber number);
  }

  /**
   * Up to 16 optional fraction digits and no trailing zeros; for example, 12345.0 formats as
   * 1.2345E4.
   */
  private static final String SCIENTIFIC_FORMAT = "#.################E0";

  private final double value;

  /* package */ DoubleMagicNumber(double value) {
    this.value = value;
  }

  @Override
  protected Double getDoubleValue() {
    return value;
  }

  @Override
  protected Complex getComplexValue() {
    // Widens to a complex with a zero imaginary part, so mixed operations can fall back to
    // complex.
    return new Complex.Cartesian(value, 0);
  }

  @Override
  public String toString() {
    return DisplayMode.NORMAL.format(this);
  }
}
