package com.quavinix.common.math;

/**
 * <p>
 * A complex number. Children classes represent Polar and Cartesian coordinates.
 */
public abstract class Complex implements Cloneable {
   /**
    * A constant ZERO
    */
   public static final Complex ZERO       = new Cartesian(0,0);
   /**
    * A constant ONE
    */
   public static final Complex ONE        = new Cartesian(1,0);
   /**
    * A constant -1 (minus one)
    */
   public static final Complex MINUS_ONE  = new Cartesian(-1,0);
   /**
    * The imaginary number i
    */
   public static final Complex I          = new Cartesian(0,1);
   /**
    * The number -i
    */
   public static final Complex MINUS_I    = new Cartesian(0,-1);
   /**
    * c'tor. Not public. Use the other two sub-classes
    */
   protected Complex() {}
   /**
    * Get the real part of this complex number
    * @return real part
    */
   public abstract double real();
   /**
    * Get the imaginary part of this complex number
    * @return imaginary part
    */
   public abstract double imag();
   /**
    * Get the magnitude of this Complex number
    * @return magnitude; always >= 0
    */
   public abstract double magnitude();
   /**
    * Get the angle (a.k.a. argument) of this Complex number
    * @return angle (radians); always normalized to [0, 2π)
    */
   public abstract double angle();
   /**
    * Make a deep copy
    */
   @Override public abstract Complex clone();
   @Override public abstract String toString();
   /**
    * Add this with another complex number
    * @param z2 {@code Complex}
    * @return sum
    */
   public Complex add(Complex z2) {
      double x    = real() + z2.real();
      double y    = imag() + z2.imag();
      return new Cartesian(x,y);
   }
   /**
    * Subtract the given number from this
    * @param z2 {@code Complex}
    * @return difference
    */
   public Complex sub(Complex z2) {
      double x    = real() - z2.real();
      double y    = imag() - z2.imag();
      return new Cartesian(x,y);
   }
   /**
    * Multiply this complex number with another
    * @param z2 {@code Complex}
    * @return product
    */
   public Complex mul(Complex z2) {
      // Works in polar form; the angle sum may exceed 2π, and the Polar constructor brings it back
      // into range.
      double mag  = magnitude() * z2.magnitude();
      double ang  = angle()     + z2.angle();
      return new Polar(mag, ang);
   }
   /**
    * Divide this complex number by another
    * @param z2 {@code Complex}
    * @return quotient
    */
   public Complex div(Complex z2) {
      // Dividing by zero magnitude gives an infinite or NaN magnitude; no exception is thrown.
      double mag  = magnitude() / z2.magnitude();
      double ang  = angle()     - z2.angle();
      return new Polar(mag, ang);
   }
   /**
    * Scale this complex number by the given factor 
    * @param factor {@code double}
    * @return new Complex number
    */
   public abstract Complex scale(double factor);
   /**
    * Raise this {@code Complex} to the power of the given {@code Complex} number
    * @param z2 {@code Complex} number
    * @return {@code Complex^z2}
    */
   public Complex pow(Complex z2) {
      double c   = z2.real();
      double d   = z2.imag();
      double a   = magnitude();
      double b   = angle();
      // For a = re^(ib) and z2 = c + di: |a^z2| = r^c * e^(-bd) and arg = bc + d*ln r.
      double mag = Math.pow(a, c) * Math.exp(-b*d);
      double ang = b*c + d*Math.log(a);
      return new Polar(mag, ang);
   }
   /**
    * Calculate ln(z)
    * @return ln(z)
    */
   public Complex ln() {
      return new Cartesian(Math.log(magnitude()), angle());
   }
   /**
    * Object equality
    */
   @Override
   public final boolean equals(Object o) {
      if( this == o ) {
         return true;
      }
      else if( !(o instanceof Complex) ) {
         return false;
      }
      else {
         Complex that = (Complex)o;
         // Compares the computed parts, so a Polar and a Cartesian with the same parts are equal;
         // 0.0 and -0.0 also compare equal here.
         return real()==that.real() && imag()==that.imag();
      }
   }
   /**
    * Hash code
    */
   @Override
   public final int hashCode() {
      // Built from the Cartesian string so that it agrees with equals across both subclasses.
      return toStringCartesian().hashCode();
   }
   private static String format(double x) {
      Rational r  = Rational.valueOf(x);
      // Whole values are printed without ".0", so 2.0 prints as "2".
      if( r != null && r.getDenominator()==1 ) {
         return String.valueOf(r.getNumerator());
      }
      else {
         return String.valueOf(x);
      }
   }
   /**
    * Cartesian String representation
    * @return a String representation of this number in the traditional mathematical form. For example, if the {@code real==2} and
    *         {@code imag==-3.12169}, then this method returns: {@code 2 - 3.12169i}
    */
   public String toStringCartesian() {
      double x = real();
      double y = imag();
      if( x==0 && y==0 ) {
         return "0"; // Pure zero
      }
      else {
         StringBuilder sb = new StringBuilder();
         if( x != 0 ) {
            sb.append(format(x));
            if( y > 0 ) {
               sb.append(" + ");
            }
            else if( y< 0 ) {
               sb.append(" - ");
               // The sign has already been written, so only the absolute value of the imaginary
               // part is printed.
               y  = Math.abs(y);
            }
         }
         if( y != 0 ) {
            // True only when x is zero, since a negative y was made positive above when x is
            // non-zero; -1 then prints as "-" followed by "i".
            if( y==-1 ) {
               sb.append('-');
            }
            else if( y!=1 ) {
               sb.append(format(y));
            }
            sb.append('i');
         }
         return sb.toString();
      }
   }
   /**
    * Polar String representation. Example, complex number {@code [r=1.985, theta=2.108]} will be represented as follows: <pre>
    * 1.985 &#42; e ** (2.108i) 
    * </pre>
    * @return a String representation of this number in polar form
    */
   public String toStringPolar() {
      double r = magnitude();
      if( r==0) {
         return "0";
      }
      else {
         double theta = angle();
         Rational t   = Rational.valueOf(theta/Math.PI);
         // Angles that are whole multiples of pi/2 are printed as a plain real or imaginary
         // number. An angle that Rational.valueOf can't express (null) takes the last branch.
         if( t != null && t.getDenominator()==1 ) {
            // Concise form
            if( (t.getNumerator()%2) == 0 ) {
               return format(r);    // Theta is 0
            }
            else {
               return format(-r);   // Theta is pi=180°
            }
         }
         else if( t != null && t.getDenominator() == 2 ) {
            // Concise form
            if( (t.getNumerator()%4) == 1 ) {
               return format(r)+"i";    // Theta is 90°
            }
            else {
               return format(-r)+"i";   // Theta is 270°
            }
         }
         else {
            StringBuilder sb  = new StringBuilder();
            if( r==-1 ) {
               sb.append('-');
            }
            else if( r != 1 ) {
               sb.append(format(r)).append(" * ");
            }
            sb.append("e ** (");
            if( theta==-1 ) {
               sb.append("-i");
            }
            else if( theta==1 ) {
               sb.append('i');
            }
            else {
               t = Rational.valueOf(theta/Math.PI);
               // Falls back to radians when theta/pi has no rational form with a small
               // denominator; 2.094 radians, which is 2pi/3, prints as "2i * pi / 3".
               if( t == null || t.getDenominator()>20 ) {
                  sb .append(format(theta)).append('i');
               }
               else {
                  if( t.getNumerator()!=1) {
                     sb .append(t.getNumerator());
                  }
                  sb .append("i * pi / ").append(t.getDenominator());
               }
            }
            sb.append(")");
            return sb.toString();
         }
      }
   }
   /**
    * Complex number in Polar coordinates.
    */
   public static class Polar extends Complex {
      private final double r;
      private final double theta;
      /**
       * c'tor based on polar coordinates
       * @param r {@code double}
       * @param theta {@code double}
       */
      public Polar(double r, double theta) {
         // A negative radius is turned into the same point with the angle turned by pi, so r is
         // always >= 0.
         if( r < 0 ) {
            r        = Math.abs(r);
            theta += Math.PI;
         }
         if( r==0 ) {
            // Zero has a single form, angle 0, so that equal zeros compare and print the same.
            theta = 0;
         }
         else {
            // Brings theta into [0, 2π): the remainder leaves each loop at most one step. An
            // infinite theta gives NaN.
            theta %= 2*Math.PI;
            while( theta < 0 ) {
               theta += 2*Math.PI;
            }
            while( theta >= 2*Math.PI ) {
               theta -= 2*Math.PI;
            }
         }
         this.r      = r;
         this.theta  = theta;
      }
      /**
       * c'tor based on some other Complex number
       * @param z2
       */
      public Polar(Complex z2) {
         this(z2.magnitude(), z2.angle());
      }
      /**
       * Real part
       */
      public double real() {
         Rational t   = Rational.valueOf(theta/Math.PI);
         // Exact axis angles return exact parts, so cos(pi/2) does not leave a tiny non-zero
         // residue. An angle that Rational.valueOf can't express (null) takes the last branch.
         if( t != null && t.getDenominator()==1 ) {
            // Concise form
            if( (t.getNumerator()%2) == 0 ) {
               return r;   // Theta is 0
            }
            else {
               return -r;  // Theta is pi=180°
            }
         }
         else if( t != null && t.getDenominator() == 2 ) {
            return 0;
         }
         else {
            return r*Math.cos(theta);
         }
      }
      /**
       * Imaginary part
       */
      public double imag() {
         Rational t   = Rational.valueOf(theta/Math.PI);
         if( t != null && t.getDenominator()==1 ) {
            return 0;
         }
         else if( t != null && t.getDenominator() == 2 ) {
            // Concise form
            if( (t.getNumerator()%4) == 1 ) {
               return r;   // Theta is 90°
            }
            else {
               return -r;  // Theta is 270°
            }
         }
         else {
            return r*Math.sin(theta);
         }
      }
      /**
       * The magnitude
       */
      public double magnitude() {
         return r;
      }
      /**
       * The angle
       */
      public double angle() {
         return theta;
      }
      public Complex scale(double factor) {
         return new Complex.Polar(r*factor, theta);
      }
      @Override
      public String toString() {
         return toStringPolar();
      }
      /**
       * Make a deep copy
       */
      @Override
      public Complex clone() {
         return new Polar(r, theta);
      }
   }
   /**
    * Complex number in Cartesian coordinates
    */
   public static class Cartesian extends Complex {
      private final double x;
      private final double y;
      /**
       * c'tor based on cartesian coordinates (x,y)
       * @param x {@code double}
       * @param y {@code double}
       */
      public Cartesian(double x, double y) {
         this.x      = x;
         this.y      = y;
      }
      /**
       * c'tor based on some other Complex number
       * @param z {@link Complex}
       */
      public Cartesian(Complex z) {
         this(z.real(), z.imag());
      }
      /**
       * Real part
       */
      public double real() {
         return x;
      }
      /**
       * Imaginary part
       */
      public double imag() {
         return y;
      }
      /**
       * The magnitude
       */
      public double magnitude() {
         return Math.hypot(x,y);
      }
      /**
       * The angle
       */
      public double angle() {
         double ret = Math.atan2(y, x);
         if( ret < 0 ) {
            // atan2 returns values in (-pi, pi]; shifting them gives [0, 2π) to match Polar.
            ret += 2*Math.PI;
         }
         return ret;
      }
      public Complex scale(double factor) {
         return new Complex.Cartesian(x*factor, y*factor);
      }
      @Override
      public String toString() {
         return toStringCartesian();
      }
      /**
       * Make a deep copy
       */
      @Override
      public Complex clone() {
         return new Cartesian(x, y);
      }
   }

}
