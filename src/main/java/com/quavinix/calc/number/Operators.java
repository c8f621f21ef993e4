/*
 * Defines the calculator's arithmetic, logarithmic, trigonometric and combinatorial operators as
 * shared constant `Operator` instances. Most operators first try an exact path, using long or
 * `Rational` when both operands expose those forms. When that path is missing or throws
 * `ArithmeticException`, they fall back to double, and then to `Complex` when a real result cannot
 * be formed. A null from a `MagicNumber` getter is treated throughout as "this form is not
 * available", and that is how each branch is chosen. `NEGATE` and `ABS` reuse `SUB`, so they
 * inherit its overflow fallback.
 */
package com.quavinix.calc.number;

import com.quavinix.calc.CalcException;
import com.quavinix.common.Preconditions;
import com.quavinix.common.math.Complex;
import com.quavinix.common.math.DiscreteMath;
import com.quavinix.common.math.Rational;

import java.util.List;

public class Operators {
  private Operators() {}
  /**
   * Precomputed real constants reused on every call. `ln2Double` is the change-of-base divisor for
   * real `LOG2`, and the complex versions below divide complex logarithms.
   */
  private static final double ln2Double = Math.log(2.0);
  /**
   * Exponent 1/2 used by `SQRT` when the argument has no real value, so the complex square root is
   * computed as z raised to 0.5.
   */
  private static final Complex halfComplex = new Complex.Cartesian(0.5, 0.0);
  /**
   * Complex copies of ln 2 and ln 10 let `LOG2` and `LOG` divide a complex logarithm without
   * rebuilding these values per call.
   */
  private static final Complex ln2Complex = new Complex.Cartesian(ln2Double, 0.0);
  private static final Complex ln10Complex = new Complex.Cartesian(Math.log(10.0), 0.0);

  /**
   * Addition with four typed overloads, one each for long, `Rational`, double and `Complex`. The
   * exact forms fall back to double on overflow instead of wrapping.
   */
  public static final Operator ADD =
      new Operator.Binary.Auto() {
        @Override
        public MagicNumber apply(long left, long right) throws CalcException {
          try {
            // If the exact long sum throws `ArithmeticException`, both operands are widened to
            // double. So `Long.MAX_VALUE + 1` yields roughly 9.22e18 as a double rather than a
            // negative long.
            return MagicNumber.valueOf(DiscreteMath.chAdd(left, right));
          } catch (ArithmeticException e) {
            // Long overflow. Try double.
            return apply((double) left, (double) right);
          }
        }

        @Override
        protected MagicNumber apply(Rational left, Rational right)
            throws CalcException {
          try {
            // A `Rational` sum can throw when its numerator or denominator no longer fits. The
            // result then degrades to the double sum of the two approximations.
            return MagicNumber.valueOf(left.add(right));
          } catch (ArithmeticException e) {
            // Long overflow. Try double.
            return apply(left.doubleValue(), right.doubleValue());
          }
        }

        @Override
        protected MagicNumber apply(double left, double right)
            throws CalcException {
          return MagicNumber.valueOf(left + right);
        }

        @Override
        protected MagicNumber apply(Complex left, Complex right)
            throws CalcException {
          return MagicNumber.valueOf(left.add(right));
        }
      };

  /**
   * Same layered scheme as `ADD`, using subtraction at each level.
   */
  public static final Operator SUB =
      new Operator.Binary.Auto() {
        @Override
        protected MagicNumber apply(long left, long right)
            throws CalcException {
          try {
            // Overflow, for example `Long.MIN_VALUE - 1`, is caught and the difference is
            // recomputed in double.
            return MagicNumber.valueOf(DiscreteMath.chSub(left, right));
          } catch (ArithmeticException e) {
            // Long overflow. Try double.
            return apply((double) left, (double) right);
          }
        }

        @Override
        protected MagicNumber apply(Rational left, Rational right)
            throws CalcException {
          try {
            // A `Rational` difference that throws is retried with both values converted to double.
            return MagicNumber.valueOf(left.sub(right));
          } catch (ArithmeticException e) {
            // Long overflow. Try double.
            return apply(left.doubleValue(), right.doubleValue());
          }
        }

        @Override
        protected MagicNumber apply(double left, double right)
            throws CalcException {
          return MagicNumber.valueOf(left - right);
        }

        @Override
        protected MagicNumber apply(Complex left, Complex right)
            throws CalcException {
          return MagicNumber.valueOf(left.sub(right));
        }
      };

  /**
   * Multiplication that chooses its path by hand instead of through typed overloads. The order is
   * long, then `Rational`, then a real or complex mix.
   */
  public static final Operator MUL =
      new Operator.Binary() {
        @Override
        public MagicNumber apply(MagicNumber left, MagicNumber right)
            throws CalcException {
          Long leftLong = left.getLongValue();
          Long rightLong = right.getLongValue();
          Rational leftRational = left.getRationalValue();
          Rational rightRational = right.getRationalValue();
          // The `Rational` branch is reached only when the pair is not both long. A long product
          // that overflows therefore skips `Rational` and goes straight to the double code below.
          if (leftLong != null && rightLong != null) {
            try {
              return MagicNumber.valueOf(
                  DiscreteMath.chMul(leftLong, rightLong));
            } catch (ArithmeticException e) {
              // Long overflow. Try double.
            }
          } else if (leftRational != null && rightRational != null) {
            // A `Rational` product that throws `ArithmeticException` also falls through to the
            // double or complex code.
            try {
              return MagicNumber.valueOf(leftRational.mul(rightRational));
            } catch (ArithmeticException e) {
              // Long overflow. Try double.
            }
          }
          // Past this point the exact forms have failed or were unavailable. A null double means
          // the operand is treated as complex.
          Double leftDouble = left.getDoubleValue();
          Double rightDouble = right.getDoubleValue();
          Complex leftComplex = left.getComplexValue();
          Complex rightComplex = right.getComplexValue();
          if (leftDouble != null) {
            if (rightDouble != null) {
              return MagicNumber.valueOf(leftDouble * rightDouble);
            } else {
              // Only the right side lacks a real value, so the complex right operand is scaled by
              // the real left one instead of doing a full complex multiplication.
              return MagicNumber.valueOf(rightComplex.scale(leftDouble));
            }
          } else if (rightDouble != null) {
            return MagicNumber.valueOf(leftComplex.scale(rightDouble));
          } else {
            // Neither side is real, so a full complex product is taken.
            return MagicNumber.valueOf(leftComplex.mul(rightComplex));
          }
        }
      };

  /**
   * Division. Two longs produce an exact fraction rather than a truncated quotient, so 1 and 2
   * give the rational 1/2 instead of 0.
   */
  public static final Operator DIV =
      new Operator.Binary() {
        @Override
        public MagicNumber apply(MagicNumber left, MagicNumber right)
            throws CalcException {
          // Zero divisors are rejected up front with a `CalcException`, so none of the branches
          // below see a right operand equal to `ZERO`.
          if (right.equals(MagicNumber.ZERO)) {
            // Can't divide by zero.
            throw new CalcException("Division by zero");
          }
          Long leftLong = left.getLongValue();
          Long rightLong = right.getLongValue();
          Rational leftRational = left.getRationalValue();
          Rational rightRational = right.getRationalValue();
          if (leftLong != null && rightLong != null) {
            try {
              // The quotient is built as a `Rational` from the two longs. An `ArithmeticException`
              // here falls through to the double path.
              return MagicNumber.valueOf(Rational.valueOf(leftLong, rightLong));
            } catch (ArithmeticException e) {
              // Long overflow. Try double.
            }
          } else if (leftRational != null && rightRational != null) {
            try {
              return MagicNumber.valueOf(leftRational.div(rightRational));
            } catch (ArithmeticException e) {
              // Long overflow. Try double.
            }
          }
          Double leftDouble = left.getDoubleValue();
          Double rightDouble = right.getDoubleValue();
          Complex leftComplex = left.getComplexValue();
          Complex rightComplex = right.getComplexValue();
          // The branch depends on the divisor. A real divisor either divides two reals or scales a
          // complex dividend by its reciprocal.
          if (rightDouble != null) {
            if (leftDouble != null) {
              return MagicNumber.valueOf(leftDouble / rightDouble);
            } else {
              // Complex divided by real, done by multiplying by 1/`rightDouble`. For example,
              // (2+4i)/2 scales by 0.5 to give 1+2i.
              return MagicNumber.valueOf(leftComplex.scale(1.0 / rightDouble));
            }
          } else {
            // A divisor with no real value forces full complex division, whatever the dividend is.
            return MagicNumber.valueOf(leftComplex.div(rightComplex));
          }
        }
      };

  /**
   * Integer remainder that is never negative. The result lies in [0, right) for any long left
   * operand and any positive long right operand.
   */
  public static final Operator MOD =
      new Operator.Binary() {
        @Override
        public MagicNumber apply(MagicNumber left, MagicNumber right)
            throws CalcException {
          Long leftLong = left.getLongValue();
          if (leftLong == null) {
            throw new CalcException("Illegal argument to %: " + left);
          }
          Long rightLong = right.getLongValue();
          // A non-positive or non-integer modulus is rejected, which also rules out the division
          // by zero a `%` by 0 would cause.
          if (rightLong == null || rightLong <= 0L) {
            throw new CalcException("Illegal argument to %: " + right);
          }
          long result = leftLong % rightLong;
          // Java's `%` takes the sign of the dividend, so a negative remainder is shifted up. For
          // example, -7 % 3 gives -1, then -1 + 3 gives 2.
          if (result < 0L) result += rightLong;
          return MagicNumber.valueOf(result);
        }
      };

  /**
   * Negation is computed as 0 - x through `SUB`, so it reuses `SUB`'s overflow handling. For
   * example, negating `Long.MIN_VALUE` gives a double rather than overflowing.
   */
  public static final Operator NEGATE = new Operator.Unary() {
    @Override
    protected MagicNumber apply(MagicNumber number) throws CalcException {
      return ((Operator.Binary) SUB).apply(MagicNumber.ZERO, number);
    }
  };

  /**
   * Exponentiation. It tries an exact `Rational` power for integer exponents, then `Math.pow`,
   * then complex pow.
   */
  public static final Operator POW =
      new Operator.Binary() {
        @Override
        protected MagicNumber apply(MagicNumber left, MagicNumber right)
            throws CalcException {
          // 0**0 is rejected explicitly instead of returning the 1 that `Math.pow` would give.
          if (left.equals(MagicNumber.ZERO) && right.equals(MagicNumber.ZERO)) {
            throw new CalcException("Illegal operation: 0**0");
          }
          Rational leftRational = left.getRationalValue();
          Long rightLong = right.getLongValue();
          // Zero to a negative integer power divides by zero, as 1/0 does.
          if (left.equals(MagicNumber.ZERO) && rightLong != null && rightLong < 0L) {
            throw new CalcException("Division by zero");
          }
          // Only an integer exponent is tried exactly. For example, (2/3)**2 gives 4/9, while
          // 4**0.5 skips this block and goes to `Math.pow`.
          if (leftRational != null && rightLong != null) {
            try {
              return MagicNumber.valueOf(leftRational.pow(rightLong));
            } catch (ArithmeticException e) {
              // Exception; try double.
            }
          }
          Double leftDouble = left.getDoubleValue();
          Double rightDouble = right.getDoubleValue();
          // Math.pow returns NaN for a negative base with a fractional exponent; that case takes
          // the complex branch, as sqrt and ln do for negative reals.
          if (leftDouble != null && rightDouble != null) {
            double power = Math.pow(leftDouble, rightDouble);
            if (!Double.isNaN(power)) {
              return MagicNumber.valueOf(power);
            }
          }
          // Reached when a side has no real value or `Math.pow` produced NaN. For example,
          // (-8)**(1/3) is evaluated as a complex power.
          return MagicNumber.valueOf(
              left.getComplexValue().pow(right.getComplexValue()));
        }
      };

  /**
   * Square root. A negative real is handled directly as a purely imaginary result instead of going
   * through complex pow.
   */
  public static final Operator SQRT =
      new Operator.Unary() {
        @Override
        protected MagicNumber apply(MagicNumber number)
            throws CalcException {
          Double value = number.getDoubleValue();
          if (value == null) {
            // A non-real argument takes the complex root as z**0.5.
            return MagicNumber.valueOf(number.getComplexValue().pow(halfComplex));
          }
          if (value < 0.0) {
            // For example, -4 gives 0+2i. `Math.sqrt` of the negated value keeps the real part
            // exactly 0.
            return MagicNumber.valueOf(
                new Complex.Cartesian(0.0, Math.sqrt(-value)));
          } else {
            return MagicNumber.valueOf(Math.sqrt(value));
          }
        }
      };

  /**
   * Natural logarithm. Negative or non-real input gives the complex logarithm, zero gives negative
   * infinity, and positive reals use `Math.log`.
   */
  public static final Operator LN =
      new Operator.Unary() {
        @Override
        protected MagicNumber apply(MagicNumber number)
            throws CalcException {
          Double value = number.getDoubleValue();
          if (value == null || value < 0.0) {
            return MagicNumber.valueOf(number.getComplexValue().ln());
          } else if (value == 0.0) {
            // Zero is mapped to `MagicNumber.NEGATIVE_INFINITY` explicitly rather than relying on
            // `Math.log(0.0)`.
            return MagicNumber.NEGATIVE_INFINITY;
          } else {
            return MagicNumber.valueOf(Math.log(value));
          }
        }
      };

  /**
   * Base-10 logarithm, following the same three cases as `LN`.
   */
  public static final Operator LOG =
      new Operator.Unary() {
        @Override
        protected MagicNumber apply(MagicNumber number)
            throws CalcException {
          Double value = number.getDoubleValue();
          if (value == null || value < 0.0) {
            // The complex case uses change of base: ln(z)/ln(10).
            return MagicNumber.valueOf(
                number.getComplexValue()
                    .ln()
                    .div(ln10Complex));
          } else if (value == 0.0) {
            return MagicNumber.NEGATIVE_INFINITY;
          } else {
            return MagicNumber.valueOf(Math.log10(value));
          }
        }
      };

  /**
   * Base-2 logarithm, following the same three cases as `LN`.
   */
  public static final Operator LOG2 =
      new Operator.Unary() {
        @Override
        protected MagicNumber apply(MagicNumber number)
            throws CalcException {
          Double value = number.getDoubleValue();
          if (value == null || value < 0.0) {
            return MagicNumber.valueOf(
                number.getComplexValue()
                    .ln()
                    .div(ln2Complex));
          } else if (value == 0.0) {
            return MagicNumber.NEGATIVE_INFINITY;
          } else {
            // Real change of base. For example, 8 gives ln 8 / ln 2 = 3, up to floating-point
            // rounding, since there is no `Math.log2`.
            return MagicNumber.valueOf(Math.log(value) / ln2Double);
          }
        }
      };

  /**
   * Real part. A number with a real value is returned unchanged, so its exact long or `Rational`
   * form is kept.
   */
  public static final Operator RE =
      new Operator.Unary() {
        @Override
        protected MagicNumber apply(MagicNumber number)
            throws CalcException {
          if (number.getDoubleValue() != null) {
            return number;
          } else {
            return MagicNumber.valueOf(number.getComplexValue().real());
          }
        }
      };

  /**
   * Imaginary part. Any number with a real value yields exact `ZERO`.
   */
  public static final Operator IM =
      new Operator.Unary() {
        @Override
        protected MagicNumber apply(MagicNumber number)
            throws CalcException {
          if (number.getDoubleValue() != null) {
            return MagicNumber.ZERO;
          } else {
            return MagicNumber.valueOf(number.getComplexValue().imag());
          }
        }
      };

  /**
   * Argument, or phase angle. For reals it is pi for negatives and 0 for zero and positives, so -3
   * gives `MagicNumber.PI` and 0 gives `ZERO`.
   */
  public static final Operator ANG =
      new Operator.Unary() {
        @Override
        protected MagicNumber apply(MagicNumber number)
            throws CalcException {
          Double value = number.getDoubleValue();
          if (value == null) {
            // Complex number.
            return MagicNumber.valueOf(number.getComplexValue().angle());
          } else if (value < 0.0) {
            return MagicNumber.PI;
          } else {
            return MagicNumber.ZERO;
          }
        }
      };

  /**
   * Floor, defined only for numbers with a real value. Complex input throws `CalcException`.
   */
  public static final Operator FLOOR =
      new Operator.Unary() {
        @Override
        protected MagicNumber apply(MagicNumber number)
            throws CalcException {
          // An integer value is already its own floor, so the exact value is returned without
          // converting to double.
          if (number.getLongValue() != null) {
            return number;
          }
          Double value = number.getDoubleValue();
          if (value != null) {
            // The result is a double even when the value is whole. For example, 7/2 gives 3.0 from
            // `Math.floor`.
            return MagicNumber.valueOf(Math.floor(value));
          }
          throw new CalcException("Illegal argument to floor: " + number);
        }
      };

  /**
   * Ceiling, with the same cases as `FLOOR` but rounding up. For example, 7/2 gives 4.0.
   */
  public static final Operator CEIL =
      new Operator.Unary() {
        @Override
        protected MagicNumber apply(MagicNumber number)
            throws CalcException {
          if (number.getLongValue() != null) {
            return number;
          }
          Double value = number.getDoubleValue();
          if (value != null) {
            return MagicNumber.valueOf(Math.ceil(value));
          }
          throw new CalcException("Illegal argument to ceil: " + number);
        }
      };

  /**
   * Absolute value, dispatched by type. Complex input yields its magnitude.
   */
  public static final Operator ABS =
      new Operator.Unary.Auto() {
        @Override
        protected MagicNumber apply(long number)
            throws CalcException {
          if (number < 0L) {
            // Negatives go through `SUB` as 0 - n rather than `Math.abs`.
            // `Math.abs(Long.MIN_VALUE)` stays negative, whereas `SUB` falls back to a positive
            // double on overflow.
            return ((Operator.Binary.Auto) SUB).apply(0L, number);
          } else {
            return MagicNumber.valueOf(number);
          }
        }

        @Override
        protected MagicNumber apply(Rational number)
            throws CalcException {
          if (number.compareTo(Rational.ZERO) < 0) {
            // A negative `Rational` is negated exactly through `SUB`, so -3/4 becomes 3/4.
            return ((Operator.Binary.Auto) SUB).apply(Rational.ZERO, number);
          } else {
            return MagicNumber.valueOf(number);
          }
        }

        @Override
        protected MagicNumber apply(double number)
            throws CalcException {
          return MagicNumber.valueOf(Math.abs(number));
        }

        @Override
        protected MagicNumber apply(Complex number)
            throws CalcException {
          // For complex input the result is the modulus, so 3+4i gives 5.
          return MagicNumber.valueOf(number.magnitude());
        }
      };

  /**
   * Sign as -1.0, 0.0 or 1.0 from `Math.signum`. Complex input throws.
   */
  public static final Operator SGN =
      new Operator.Unary() {
        @Override
        protected MagicNumber apply(MagicNumber number)
            throws CalcException {
          Double value = number.getDoubleValue();
          if (value != null) {
            return MagicNumber.valueOf(Math.signum(value));
          }
          throw new CalcException("Illegal argument to sgn: " + number);
        }
      };

  // Takes a list of one or more parameter.
  public static final Operator MIN =
      new Operator() {
        @Override
        public MagicNumber apply(List<MagicNumber> input) throws CalcException {
          // An empty list is rejected; the first real element always sets result, so it is never
          // returned null.
          Preconditions.checkArgument(!input.isEmpty());
          MagicNumber result = null;
          double value = Double.POSITIVE_INFINITY;
          // Scans every element. The first real element seeds `result`, after which only a
          // strictly smaller value replaces it, so ties keep the earliest element. A complex
          // element anywhere throws, even after a minimum has been found.
          for (MagicNumber mn : input) {
            Double mnValue = mn.getDoubleValue();
            if (mnValue == null) {
              // Complex numbers.
              throw new CalcException("Illegal argument to min: " + mn);
            } else if (result == null || mnValue < value) {
              // The original `MagicNumber` is kept, not its double. For example, min(1/3, 0.5)
              // returns the rational 1/3 with its exact form intact.
              result = mn;
              value = mnValue;
            }
          }
          return result;
        }
      };

  public static final Operator MAX =
      new Operator() {
        @Override
        public MagicNumber apply(List<MagicNumber> input) throws CalcException {
          // An empty list is rejected; the first real element always sets result, so it is never
          // returned null.
          Preconditions.checkArgument(!input.isEmpty());
          MagicNumber result = null;
          double value = Double.NEGATIVE_INFINITY;
          // Mirrors `MIN`. Only a strictly larger value replaces `result`, so the earliest of
          // equal maxima is returned, and any complex element throws.
          for (MagicNumber mn : input) {
            Double mnValue = mn.getDoubleValue();
            if (mnValue == null) {
              // Complex numbers.
              throw new CalcException("Illegal argument to max: " + mn);
            } else if (result == null || mnValue > value) {
              // The element itself is returned, so its exact type survives. For example, max(2,
              // 1.5) returns the long 2.
              result = mn;
              value = mnValue;
            }
          }
          return result;
        }
      };

  /**
   * The trigonometric functions here accept only arguments with a real value and throw
   * `CalcException` for complex input. Angles are in radians, as `Math.sin` takes them.
   */
  public static final Operator SIN =
      new Operator.Unary() {
        @Override
        protected MagicNumber apply(MagicNumber number)
            throws CalcException {
          Double value = number.getDoubleValue();
          if (value != null) {
            return MagicNumber.valueOf(Math.sin(value));
          }
          throw new CalcException("Illegal argument to sin: " + number);
        }
      };

  public static final Operator COS =
      new Operator.Unary() {
        @Override
        protected MagicNumber apply(MagicNumber number)
            throws CalcException {
          Double value = number.getDoubleValue();
          if (value != null) {
            return MagicNumber.valueOf(Math.cos(value));
          }
          throw new CalcException("Illegal argument to cos: " + number);
        }
      };

  /**
   * Tangent with exact results at multiples of pi/2, where `Math.tan` would give a tiny or huge
   * finite value instead.
   */
  public static final Operator TAN =
      new Operator.Unary() {
        @Override
        protected MagicNumber apply(MagicNumber number)
            throws CalcException {
          Double value = number.getDoubleValue();
          if (value == null) {
            // Complex number.
            throw new CalcException("Illegal argument to tan: " + number);
          }
          // Are we close to a multiple of pi? Rational.valueOf gives null for values too large or
          // too small to express, and those go straight to Math.tan.
          Rational rational =
              Rational.valueOf(value / Math.PI);
          // A whole-number ratio means the angle is k*pi, where the tangent is exactly 0. For
          // example, `Math.PI` gives ratio 1/1.
          if (rational != null && rational.getDenominator() == 1L) {
            return MagicNumber.ZERO;
          }
          // A ratio with denominator 2 means an odd multiple of pi/2. Numerator mod 4 picks the
          // sign: pi/2 gives 1/2 and +infinity, while 3pi/2 gives 3/2 and -infinity.
          if (rational != null && rational.getDenominator() == 2L) {
            // Tan is infinite at odd multiples of PI/2.
            long mod4 = rational.getNumerator() % 4L;
            // Java's `%` can be negative, so it is normalized into 0..3. For example, -pi/2 gives
            // numerator -1, which becomes 3 and so -infinity.
            if (mod4 < 0) mod4 += 4L;
            if (mod4 == 1L) {
              return MagicNumber.POSITIVE_INFINITY;
            } else {
              return MagicNumber.NEGATIVE_INFINITY;
            }
          }
          return MagicNumber.valueOf(Math.tan(value));
        }
      };

  public static final Operator ASIN =
      new Operator.Unary() {
        @Override
        protected MagicNumber apply(MagicNumber number)
            throws CalcException {
          Double value = number.getDoubleValue();
          if (value != null) {
            // Arguments outside [-1, 1] are not rejected here. `Math.asin` returns NaN for them,
            // and likewise `Math.acos` in `ACOS`.
            return MagicNumber.valueOf(Math.asin(value));
          }
          throw new CalcException("Illegal argument to asin: " + number);
        }
      };

  public static final Operator ACOS =
      new Operator.Unary() {
        @Override
        protected MagicNumber apply(MagicNumber number)
            throws CalcException {
          Double value = number.getDoubleValue();
          if (value != null) {
            return MagicNumber.valueOf(Math.acos(value));
          }
          throw new CalcException("Illegal argument to acos: " + number);
        }
      };

  public static final Operator ATAN =
      new Operator.Unary() {
        @Override
        protected MagicNumber apply(MagicNumber number)
            throws CalcException {
          Double value = number.getDoubleValue();
          if (value != null) {
            return MagicNumber.valueOf(Math.atan(value));
          }
          throw new CalcException("Illegal argument to atan: " + number);
        }
      };

  /**
   * Factorial of a non-negative integer. Negative, fractional or complex input throws
   * `CalcException`.
   */
  public static final Operator FACT =
      new Operator.Unary() {
        @Override
        protected MagicNumber apply(MagicNumber number)
            throws CalcException {
          Long value = number.getLongValue();
          if (value != null && value >= 0L) {
            // Beyond `Integer.MAX_VALUE`, `DiscreteMath.factorial`'s int parameter cannot take n,
            // so positive infinity is returned directly.
            if (value > Integer.MAX_VALUE) {
              // Factorial is approximately
              // sqrt(2*pi*n)*(n/e)^n
              // So, no real chance of this being within a long range.
              return MagicNumber.POSITIVE_INFINITY;
            }
            return MagicNumber.valueOf(
                DiscreteMath.factorial(value.intValue()));
          }
          throw new CalcException("Illegal argument to factorial: " + number);
        }
      };

  public static final Operator PERM =
      new Operator.Binary() {
        @Override
        protected MagicNumber apply(MagicNumber left, MagicNumber right)
            throws CalcException {
          Long leftLong = left.getLongValue();
          if (leftLong == null || leftLong < 0L) {
            throw new CalcException("Illegal argument to perm: " + left);
          }
          Long rightLong = right.getLongValue();
          // The second argument must be an integer between 0 and the first. For example, perm(5,
          // 6) throws.
          if (rightLong == null || rightLong < 0L || rightLong > leftLong) {
            throw new CalcException("Illegal argument to perm: " + right);
          }
          long permValue = DiscreteMath.perm(leftLong, rightLong);
          // -1 from `DiscreteMath.perm` is treated as "no long result", which triggers the double
          // product below.
          if (permValue != -1L) {
            return MagicNumber.valueOf(permValue);
          }
          // Computes n*(n-1)*...*(n-k+1) in double, counting `upper` down to `lower` exclusive.
          // For example, n=5, k=2 multiplies 5*4 to give 20.
          long upper = leftLong;
          long lower = leftLong - rightLong;
          double value = 1.0;
          while (upper > lower) {
            // Once the product reaches infinity, further multiplication cannot change it, so the
            // loop stops early instead of running up to k times.
            if (Double.isInfinite(value)) {
              break;
            }
            value *= upper--;
          }
          return MagicNumber.valueOf(value);
        }
      };

  public static final Operator COMB =
      new Operator.Binary() {
        @Override
        protected MagicNumber apply(MagicNumber left, MagicNumber right)
            throws CalcException {
          Long leftLong = left.getLongValue();
          if (leftLong == null || leftLong < 0L) {
            throw new CalcException("Illegal argument to comb: " + left);
          }
          Long rightLong = right.getLongValue();
          if (rightLong == null || rightLong < 0L || rightLong > leftLong) {
            throw new CalcException("Illegal argument to comb: " + right);
          }
          // As with `PERM`, -1 from `DiscreteMath.comb` selects the double computation.
          long combValue = DiscreteMath.comb(leftLong, rightLong);
          if (combValue != -1L) {
            return MagicNumber.valueOf(combValue);
          }
          double value = 1.0;
          // The larger of k and n-k becomes `diff`, so the loop runs min(k, n-k) times. comb(n, k)
          // equals comb(n, n-k).
          long diff = Math.max(rightLong, leftLong - rightLong);
          long up = leftLong;
          while (up > diff) {
            if (Double.isInfinite(value)) {
              break;
            }
            // Multiplying and dividing alternately keeps the value near a binomial coefficient at
            // each step. For example, n=5, k=2 gives `diff` 3, then 5/2 = 2.5, then 2.5*4/1 = 10.
            value *= up;
            value /= up - diff;
            up--;
          }
          return MagicNumber.valueOf(value);
        }
      };
}
