package com.quavinix.calc.number;

import com.quavinix.common.math.Complex;
import com.quavinix.common.math.Rational;

/**
 * {@link MagicNumber} whose value is represented by a {@link Complex} number.
 */
public class ComplexMagicNumber extends MagicNumber {
  /** The various ways to format complex numbers for display. */
  public enum DisplayMode {
    /** Automatically chooses an appropriate representation for the given value. */
    AUTO {
      @Override
      public String format(ComplexMagicNumber number) {
        // Rational.valueOf may return null when no exact fraction is found.
        final Rational real = Rational.valueOf(number.value.real());
        final Rational imag = Rational.valueOf(number.value.imag());
        // Prefers Cartesian form when both parts are simple fractions with denominators up to 10.
        if (real != null && real.getDenominator() <= 10 && imag != null && imag.getDenominator() <= 10) {
          return CARTESIAN.format(number);
        }

        // Otherwise uses polar form when the angle is a simple fraction of pi, for example 3/4 pi
        // for -1+i.
        final Rational angle = Rational.valueOf(number.value.angle() / Math.PI);
        if (angle != null && angle.getDenominator() <= 10) {
          return POLAR.format(number);
        }

        // Falls back to Cartesian form when neither representation is simple.
        return CARTESIAN.format(number);
      }
    },

    /** Represents values in Cartesian form. */
    CARTESIAN {
      @Override
      public String format(ComplexMagicNumber number) {
        return number.value.toStringCartesian();
      }
    },

    /** Represents values in polar form. */
    POLAR {
      @Override
      public String format(ComplexMagicNumber number) {
        return number.value.toStringPolar();
      }
    },
    ;

    /** Formats the given number. */
    public abstract String format(ComplexMagicNumber number);
  }

  private final Complex value;

  /* package */ ComplexMagicNumber(Complex value) {
    this.value = value;
  }

  @Override
  protected Complex getComplexValue() {
    return value;
  }

  @Override
  public String toString() {
    return DisplayMode.AUTO.format(this);
  }
}
