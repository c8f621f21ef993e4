/*
 * Holds an exact 64-bit integer, which can be read as a long, as a rational over 1, as a double,
 * or as a complex number with a zero imaginary part. Because of this, the Auto operators take the
 * integer path first. Display defaults to decimal; the other modes add a base prefix and put the
 * sign in front of it.
 */
package com.quavinix.calc.number;

import com.quavinix.common.math.Complex;
import com.quavinix.common.math.Rational;

public class LongMagicNumber extends MagicNumber {
  /** The various ways to format numbers for display. */
  public enum DisplayMode {
    /** Represents the value in base 10 (decimal). */
    DECIMAL {
      @Override
      public String format(LongMagicNumber number) {
        return Long.toString(number.value);
      }
    },
    /** Represents the value in base 16 (hexadecimal). */
    HEXADECIMAL {
      @Override
      public String format(LongMagicNumber number) {
        // Long.toString with a radix writes a minus sign followed by the magnitude, so dropping
        // the first character and prefixing '-0x' turns -255 into -0xff rather than 0x-ff.
        if (number.value < 0) {
          return "-0x" + Long.toString(number.value, 16).substring(1);
        } else {
          return "0x" + Long.toString(number.value, 16);
        }
      }
    },
    /** Represents the value in base 8 (octal). */
    OCTAL {
      @Override
      public String format(LongMagicNumber number) {
        if (number.value < 0) {
          return "-0" + Long.toString(number.value, 8).substring(1);
        } else {
          // Octal is marked only by a leading 0, so 8 shows as 010.
          return "0" + Long.toString(number.value, 8);
        }
      }
    },
    /** Represents the value in base 2 (binary). */
    BINARY {
      @Override
      public String format(LongMagicNumber number) {
        if (number.value < 0) {
          return "-0b" + Long.toString(number.value, 2).substring(1);
        } else {
          return "0b" + Long.toString(number.value, 2);
        }
      }
    },
    ;

    /** Formats the given number. */
    public abstract String format(LongMagicNumber number);
  }

  private final long value;

  /* package */ LongMagicNumber(long value) {
    this.value = value;
  }

  @Override
  protected Long getLongValue() {
    return value;
  }

  @Override
  protected Rational getRationalValue() {
    return Rational.valueOf(value, 1L);
  }

  @Override
  protected Double getDoubleValue() {
    // This can round large values, because above 2^53 not every long has an exact double.
    return (double) value;
  }

  @Override
  protected Complex getComplexValue() {
    return new Complex.Cartesian(value, 0);
  }

  @Override
  public String toString() {
    return DisplayMode.DECIMAL.format(this);
  }
}
