/*
 * Exact fractions held as two longs kept in lowest terms with a positive denominator, so equal
 * values always have equal fields. Instances come from valueOf, which hands back the shared
 * constants for common values and otherwise reduces through the private constructor. Arithmetic
 * methods build new values and funnel every result back through valueOf. The double factory turns
 * the bits of a double into a fraction and returns null when no long fraction holds it.
 */
package com.quavinix.common.math;

import com.quavinix.common.Preconditions;

public class Rational extends Number implements Cloneable, Comparable<Rational> {
	public static final Rational MINUS_ONE = new Rational(-1, 1);
	public static final Rational ZERO = new Rational(0, 1);
	public static final Rational HALF = new Rational(1, 2);
	public static final Rational ONE = new Rational(1, 1);
	private final long numerator;
	private final long denominator;

	/**
	 * Dividing by the gcd, then negating both parts when the denominator is negative, keeps every
	 * instance in one canonical form; equals and hashCode rely on this. A zero denominator is
	 * refused by the Preconditions check.
	 */
	private Rational(long num, long denom) {
		Preconditions.checkArgument(denom != 0);
		
		long gcd = DiscreteMath.gcd(num, denom);
		num = num / gcd;
		denom = denom / gcd;
		if (denom < 0) {
			num = DiscreteMath.chSub(0, num);
			denom = DiscreteMath.chSub(0, denom);
		}
		this.numerator = num;
		this.denominator = denom;
	}

	public static Rational valueOf(long num, long denom) {
		if (num == 0)
			return ZERO;
		if (num == denom)
			return ONE;
		// Negating Long.MIN_VALUE gives Long.MIN_VALUE again, so that numerator is kept from
		// matching here.
		if (num != Long.MIN_VALUE && -num == denom)
			return MINUS_ONE;
		// Any num/denom equal to one half returns the constant, e.g. 3/6.
		if (denom % 2 == 0 && denom / 2 == num)
			return HALF;
		return new Rational(num, denom);
	}

	public static Rational valueOf(double value) {
		if (Double.isNaN(value) || Double.isInfinite(value))
			return null;
		if (value == 0.)
			return ZERO;
		if (value == 1.)
			return ONE;
		if (value == -1.)
			return MINUS_ONE;
		if (value == 0.5)
			return HALF;
		if (value == -0x1p63)
			// Special handling to avoid overflow
			return valueOf(Long.MIN_VALUE, 1);

		{
			// See if we can extract something like a fraction out of it (at
			// least something representable on long fractions)?
			long bits = Double.doubleToLongBits(value);
			// Mantissa with the implicit leading one at bit 62
			long mantissa = (bits & 0xfffffffffffffL) << 10 | 0x4000000000000000L;
			// 1.0 in the same fixed-point scale as the mantissa
			long one = 1L << 62;
			// Unbiased exponent, so the value is mantissa / one times 2^exponent. Zero, subnormals
			// and very large magnitudes fail the range check below.
			int exponent = (int) ((bits & 0x7ff0000000000000L) >>> 52) - 1023;
			if (Math.abs(exponent) > 62) {
				return null; // Not representable
			}
			// Whole numbers take this path. For 3.0 the exponent is 1 and the mantissa is 3<<61
			// with 61 trailing zeros, so 3 over signum 1 is returned. With -3.0 the constructor
			// moves the sign into the numerator.
			if (exponent >= 62 - Long.numberOfTrailingZeros(mantissa)) {
				// Means no need to play with anything else!
				return valueOf(mantissa >>> (62 - exponent), (long) Math
						.signum(value));
			}
			double mantissaValue = (mantissa / (double) one);
			double error = Math.ulp(mantissaValue) / 2;
			// Find a small fraction close to the mantissa
			long a = mantissa, b = one, c, n;
			long num = mantissa, denom = one;
			search:
			while (true) {
				c = b;
				b = a % b;
				a = c;
				if (b == 0) {
					// Simplify
					num = mantissa / a;
					denom = one / a;
					break;
				}

				// For 0.75 the mantissa is 1.5, and the first step gives n = 2 and nu = 3, an
				// exact hit, so num/denom = 3/2.
				for (int i = -5; i <= 5; i++) {
					n = one / a + i;
					if (n <= 1)
						continue;
					long nu = Math.round(n * mantissaValue);
					if (Math.abs(nu / (double) n - mantissaValue) < error) {
						num = nu;
						denom = n;
						break search;
					}
				}
			}
			// Shift as much as possible around to make values simpler.
			if (exponent > 0) {
				// Cancels powers of two between 2^exponent and the fraction before any shifting,
				// which lowers the chance of overflow.
				int toShift = Math.min(exponent, Long.numberOfTrailingZeros(denom));
				denom = denom >>> toShift;
				exponent -= toShift;
			} else if (exponent < 0) {
				int toShift = Math.min(-exponent, Long.numberOfTrailingZeros(num));
				num = num >>> toShift;
				exponent = exponent + toShift;
			}
			// Now shift the remainder into necessary one of numerator or
			// denominator based on exponent!
			if (exponent > 0) {
				// Shifting num by exponent or more would overflow a long; that case returns null.
				int maxShift = Long.numberOfLeadingZeros(num);
				if (exponent >= maxShift) {
					if (exponent == maxShift && value < 0 && Long.bitCount(num) == 1) {
						// Only -2^63 fits here; shifting would overflow
						return valueOf(Long.MIN_VALUE, denom);
					}
					return null;
				}
				num = num << exponent;
			} else if (exponent < 0) {
				// Continuing 0.75: the exponent is -1 and num 3 has no trailing zeros, so denom
				// becomes 4, giving 3/4.
				exponent = -exponent;
				int maxShift = Long.numberOfLeadingZeros(denom);
				if (exponent >= maxShift)
					return null;
				denom = denom << exponent;
			}
			num = (value < 0) ? -num : num;
			return valueOf(num, denom);
		}
	}

	/**
	 * @return the numerator
	 */
	public long getNumerator() {
		return numerator;
	}

	/**
	 * @return the denominator
	 */
	public long getDenominator() {
		return denominator;
	}

	@Override
	public double doubleValue() {
		return numerator / (double) denominator;
	}

	@Override
	public float floatValue() {
		return numerator / (float) denominator;
	}

	@Override
	public int intValue() {
		return (int) (numerator / denominator);
	}

	@Override
	public long longValue() {
		return numerator / denominator;
	}

	public Rational negate() {
		if (this.equals(ZERO))
			return this;
		if (this.equals(ONE))
			return MINUS_ONE;
		if (this.equals(MINUS_ONE))
			return ONE;
		return valueOf(DiscreteMath.chSub(0, numerator), denominator);
	}

	public Rational invert() {
		return valueOf(denominator, numerator);
	}

	public Rational add(Rational rational) {
		if (this.equals(ZERO))
			return rational;
		if (rational.equals(ZERO))
			return this;
		if (denominator == rational.denominator) {
			return valueOf(DiscreteMath.chAdd(numerator, rational.numerator),
				denominator);
		}
		// Cross-multiplies over the lcm of the denominators. For 1/4 + 1/6: common 2, n1 3, n2 2,
		// d 12, giving 5/12.
		long common = DiscreteMath.gcd(denominator, rational.denominator);
		
		long n1 = DiscreteMath.chMul(numerator,
				rational.denominator / common);
		long n2 = DiscreteMath.chMul(rational.numerator,
				denominator / common);
		long d = DiscreteMath.chMul(denominator, rational.denominator
				/ common);

		return valueOf(DiscreteMath.chAdd(n1, n2), d);
	}

	public Rational sub(Rational rational) {
		return add(rational.negate());
	}

	public Rational mul(Rational rational) {
		if (this.equals(ZERO) || rational.equals(ZERO))
			return ZERO;
		if (this.equals(ONE))
			return rational;
		if (rational.equals(ONE))
			return this;
		if (this.equals(MINUS_ONE))
			return rational.negate();
		if (rational.equals(MINUS_ONE))
			return this.negate();
		// Cancels across the two fractions before multiplying to keep products small. For 2/3 *
		// 9/4: n1 is 2 and d1 is 3, giving 3/2.
		final long n1 = DiscreteMath.gcd(numerator, rational.denominator);
		final long d1 = DiscreteMath.gcd(denominator, rational.numerator);
		return valueOf(DiscreteMath.chMul(numerator / n1, rational.numerator
				/ d1), DiscreteMath.chMul(denominator / d1, rational.denominator
				/ n1));
	}

	public Rational div(Rational rational) {
		return mul(rational.invert());
	}

	public Rational pow(long power) {
		if (power == 0)
			return ONE;
		if (power == 1)
			return this;
		if (power == -1)
			return invert();
		
		long n = DiscreteMath.pow(numerator, Math.abs(power));
		long d = DiscreteMath.pow(denominator, Math.abs(power));
		if (power > 0) {
			return valueOf(n, d);
		} else {
			// For a negative power the parts swap; valueOf moves any sign to the numerator. A zero
			// base ends up with a zero denominator, which the constructor refuses.
			return valueOf(d, n);
		}
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Rational other = (Rational) obj;
		return numerator == other.numerator && denominator == other.denominator;
	}

	@Override
	public int hashCode() {
		// Canonical form makes equal values print the same, so this stays consistent with equals.
		return toString().hashCode();
	}

	@Override
	public int compareTo(Rational other) {
		// Orders by the sign of the difference of the double values.
		return (int) Math.signum(this.doubleValue() - other.doubleValue());
	}

	@Override
	public String toString() {
		if (denominator == 1)
			return String.valueOf(numerator);
		return numerator + "/" + denominator;
	}

	@Override
	public Rational clone() {
		return new Rational(numerator, denominator);
	}
}
