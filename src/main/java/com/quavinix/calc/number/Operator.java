/*
 * Defines operations over argument lists of MagicNumber, with Unary and Binary bases that check
 * the argument count and unwrap the list. Their Auto variants try long, then rational, then
 * double, then complex, and call the typed overload for the first representation that every
 * argument supports. Subclasses therefore write one method per representation, and each of those
 * builds its own MagicNumber result.
 */
package com.quavinix.calc.number;

import com.quavinix.calc.CalcException;
import com.quavinix.common.Preconditions;
import com.quavinix.common.math.Complex;
import com.quavinix.common.math.Rational;

import java.util.List;

/** Useful operations on {@link MagicNumber}s. */
public interface Operator {
  abstract class Unary implements Operator {
    public abstract static class Auto extends Operator.Unary {
      protected abstract MagicNumber apply(long value) throws CalcException;
      protected abstract MagicNumber apply(Rational value) throws CalcException;
      protected abstract MagicNumber apply(double value) throws CalcException;
      protected abstract MagicNumber apply(Complex value) throws CalcException;

      @Override
      protected final MagicNumber apply(MagicNumber number) throws CalcException {
        // A LongMagicNumber is handled at the first step; a DoubleMagicNumber returns null for
        // long and rational and so reaches the double overload.
        final Long longValue = number.getLongValue();
        if (longValue != null) {
          return apply(longValue);
        }
        final Rational rationalValue = number.getRationalValue();
        if (rationalValue != null) {
          return apply(rationalValue);
        }
        final Double doubleValue = number.getDoubleValue();
        if (doubleValue != null) {
          return apply(doubleValue);
        }
        final Complex complexValue = number.getComplexValue();
        if (complexValue != null) {
          return apply(complexValue);
        }
        // Reached only if a number returns null from all four getters.
        throw new IllegalStateException("Unable to coerce MagicNumber: " + number);
      }
    }

    protected abstract MagicNumber apply(MagicNumber x) throws CalcException;

    @Override
    public final MagicNumber apply(List<MagicNumber> args) throws CalcException {
      Preconditions.checkArgument(args.size() == 1);
      return apply(args.get(0));
    }
  }

  abstract class Binary implements Operator {
    public abstract static class Auto extends Operator.Binary {
      protected abstract MagicNumber apply(long x, long y) throws CalcException;
      protected abstract MagicNumber apply(Rational x, Rational y) throws CalcException;
      protected abstract MagicNumber apply(double x, double y) throws CalcException;
      protected abstract MagicNumber apply(Complex x, Complex y) throws CalcException;

      @Override
      protected final MagicNumber apply(MagicNumber x, MagicNumber y) throws CalcException {
        // Both operands must support the same form; e.g. for a long and a double, the long and
        // rational steps fail on the double side, so both go to apply(double, double), with the
        // long widened by getDoubleValue.
        final Long xLong = x.getLongValue();
        final Long yLong = y.getLongValue();
        if (xLong != null && yLong != null) {
          return this.apply(xLong, yLong);
        }
        final Rational xRational = x.getRationalValue();
        final Rational yRational = y.getRationalValue();
        if (xRational != null && yRational != null) {
          return this.apply(xRational, yRational);
        }
        final Double xDouble = x.getDoubleValue();
        final Double yDouble = y.getDoubleValue();
        if (xDouble != null && yDouble != null) {
          return this.apply(xDouble, yDouble);
        }
        final Complex xComplex = x.getComplexValue();
        final Complex yComplex = y.getComplexValue();
        if (xComplex != null && yComplex != null) {
          return this.apply(xComplex, yComplex);
        }
        throw new IllegalStateException("Unable to coerce MagicNumbers: " + x + ", " + y);
      }
    }

    protected abstract MagicNumber apply(MagicNumber x, MagicNumber y) throws CalcException;

    @Override
    public final MagicNumber apply(List<MagicNumber> args) throws CalcException {
      // A count other than two fails the precondition check instead of raising a CalcException.
      Preconditions.checkArgument(args.size() == 2);
      return apply(args.get(0), args.get(1));
    }
  }

  /**
   * The list is in argument order, as OpNode builds it.
   */
  MagicNumber apply(List<MagicNumber> args) throws CalcException;
}
