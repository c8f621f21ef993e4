package com.quavinix.common.math;

import com.quavinix.common.Preconditions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Discrete Math Library
 */
public class DiscreteMath {
   /**
    * List of the factorials of all numbers up to the current limit. For example, if the largest number in this list
    * is 5, then the value of 5! is 120.
    * <p>The value at position zero is 1 because by definition 0!=1 
    */
   private static List<Double> factorials = Collections.synchronizedList(new ArrayList<Double>());
   static {
      // The list is read outside factorialsLock in factorial(), which is safe because each call on
      // the list is synchronized; only growth happens under factorialsLock.
      factorials.add(1.);        // 0!
      factorials.add(1.);        // 1!
   }
   /** Object to synchronize on for lazy initialization */
   private static Object factorialsLock   = new Object();
   /** Prime number storage */
   private static volatile boolean[] primes  = {false, false};
   /** Object to synchronize on for lazy initialization */
   private static Object primesLock    = new Object();
   
   /** Private c'tor to prevent instantiation */
   private DiscreteMath() {}
   /**
    * Factorial
    * @param n must be >= 0
    * @return factorial of n
    */
   public static double factorial(int n) {
      Preconditions.checkArgument(n >= 0);
      /*
       * Lazily and dynamically create the necessary entries in the factorial array
       */
      if( n >= factorials.size() ) {
         synchronized (factorialsLock) {
            if( n >= factorials.size()) {
               for(int k=factorials.size() ; k <= n ; ++k ) {
                  double lastEntry  = factorials.get(k-1);         // Last entry
                  double d          = lastEntry*k;                 // Compute next entry
                  // Growth stops at the first product that overflows to infinity, so the list
                  // holds only finite values.
                  if( Double.isInfinite(d) ) {
                     break;
                  }
                  else {
                     factorials.add(d);
                  }
               }
            }
         }
      }
      // Any n beyond the last finite entry gives infinity; this also covers the case where the
      // loop above broke off early.
      if( n >= factorials.size() ) {
         return Double.POSITIVE_INFINITY;
      }
      else {
         return factorials.get(n);
      }
   }
   /**
    * <p>Compute factorials approximately for large numbers using Stirling's approximation:
    * <pre>
    *               n
    *  n!   ~=    (-)  * sqrt(2.PI.n)
    *               e
    * </pre>
    * @param n number of terms>= 0
    * @return approximate value of n!
    */
   public static double stirling(int n) {
      Preconditions.checkArgument(n >= 0);
      // Gives 0 for n = 0, while 0! is 1.
      return Math.sqrt(2*Math.PI*n) * Math.pow(n/Math.E, n);
   }
   /**
    * Compute N!/(N-r)!
    * @param N must be >= 0
    * @param r must be >= 0 and N>=r
    * @return N!/(N-r)! or -1 if the result is too large
    */
   public static long perm(long N, long r) {
      Preconditions.checkArgument(r >= 0);
      Preconditions.checkArgument(N >= r);
      long ret = 1;
      // Multiplies N, N-1, ..., N-r+1; perm(5,2) = 5*4 = 20. With r = 0 the result is 1.
      for(long k=N-r ; N > k ; --N ) {
         try {
            ret = chMul(ret, N);
         }
         catch(ArithmeticException ex) {
            return -1;
         }
      }
      return ret;
   }
   /**
    * Combination: Compute NCr - {@code (N * N-1 * N-2 ... N-r+1)/r!} without having to compute the
    * factorial of r.
    * @param N must be >= 0
    * @param r must be >= 0
    * @return NCr {@code = N!/(r!(N-r)!)} or -1 if the result is too large
    */
   public static long comb(long N, long r) {
      Preconditions.checkArgument(r >= 0);
      Preconditions.checkArgument(N >= r);
      /*
       * Recall that NCr = NC(N-r) which allows us to use whichever value
       * of r leads to the smaller computation 
       */
      r = Math.min(r, N-r); // Recoding r
      /*
       * Now we can do the usual: 
       * 1. Multiply N and multiply it by an appropriate term containing r!
       * 2. Divide by g=gcd(N, r!) so that the number of digits in N is optimized
       * 3. Repeat No. 1 and 2 until r goes to 0 (i.e. the recoded r) 
       */
      long ret = 1;
      for(long k=N-r, m=1 ; N > k ; --N ) {
         /*
          * By adjusting m by one term at a time, we make sure that m does not overflow.
          */
         for( ; r > 1 && m<Integer.MAX_VALUE ; --r ) {
            m*=r;
         }
         // Cancels common factors of N and the pending divisor before multiplying, which keeps ret
         // small.
         long g   = gcd(N, m);
         long t1  = N/g;
         m  /= g;
         if( t1 != 1 ) {
            /*
             * Perform the multiplication and overflow checking while dividing it by another GCD g2
             * so that the result is also optimized. The accuracy of this method is assured by the
             * fact that the result of every iteration must be an integer 
             */
            try {
               long t2 = chMul(ret, t1);
               long g2 = gcd(t2, m);
               // Any divisor still left in m is cancelled against the running product; comb(5,2):
               // m = 2, ret = 5, then 5*4 = 20, and 20/2 = 10.
               ret   = t2/g2;
               m    /= g2;
            }
            catch(ArithmeticException ex) {
               return -1;
            }
         }
      }
      return ret;
   }
   /**
    * Fibonacci
    * @param n must be >= 0
    * @return nth Fibonacci number
    */
   public static long fib(int n) {
      Preconditions.checkArgument(n >= 0, String.valueOf(n));
      if( n == 0 ) {
         return 0;
      }
      else {
         long F1 = 0, F2 = 1;
         // These sums will quickly overflow
         while( n > 1 ) {
            long t   = F1+F2;
            F1       = F2;
            F2       = t;
            --n;
         }
         return F2;
      }
   }
   /**
    * <p>GCD - Greatest Common Divisor. Based on the Euclidean Algorithm: 
    * <pre>
    * GCD(a,b) = -GCD(-a,-b)
    *          = GCD(a,-b)
    *          = GCD(-a,b)
    *          =  a                       if b = 0
    *          = GCD(b, a mod b)          otherwise
    * <pre>
    * @param a any
    * @param b any
    * @return GCD. A negative sign is attached only if both arguments are negative, otherwise
    *       always 0 or positive
    */
   public static long gcd(long a, long b) {
      // The result is negative only if both arguments are negative; gcd(-4,-6) = -2, and gcd(-4,6)
      // = 2.
      long signum = (a<0 && b<0)?-1:1;
      a  = Math.abs(a);
      b  = Math.abs(b);
      while( b != 0 ) {
         long t   = a%b;
         a        = b;
         b        = t;
      }
      return signum*a;
   }
   /**
    * <p>LCM - Lowest Common Multiple. 
    * <pre>
    * LCM(a,b) =|a*b|/GCD(a,b)
    * </pre>
    * @param a any
    * @param b any
    * @return LCM. Will always be 0 or positive
    */
   public static long lcm(long a, long b) {
      long g      = Math.abs(gcd(a, b));
      // With a = b = 0, the gcd is 0, and so is the LCM.
      return g == 0 ? 0 : chMul(g * Math.abs(a/g), Math.abs(b/g));
   }
   /**
    * Check if the given integer is a prime number or not
    * @param n
    * @return {@code true} if it is a prime number
    */
   public static boolean isPrime(int n) {
      Preconditions.checkArgument(n >= 0);
      if( primes.length <= n ) {
         // Calculate primes on demand. Let us keep track of all prime numbers we see so that we may use
         // the cache if possible, next time!
         int newLen  = primes.length*2+1;    // The next (odd) length to try
         if( newLen <= n ) {
            newLen   = n+1+5;    // Make sure that it is big enough +5 more just in case!
         }
         boolean[] t = new boolean[newLen];
         Arrays.fill(t, 2, t.length, true);
         // Sieving up to the square root is enough, because every composite number below the
         // length has a factor no larger than that.
         int sqrtNLen = (int)Math.sqrt(t.length);
         for(int k=2 ; k<=sqrtNLen ; ++k) {
            // Prune. Remove the multiples (e.g. 2 from 4, 6, 8, ..., 3 from 6, 9, 12, ...)
            if( t[k] ) {
               for(int i=2*k ; i<t.length ; i+=k ) {
                  t[i] = false;
               }
            }
         }
         if( t.length > primes.length) {
            synchronized (primesLock) {
               if( t.length > primes.length) {
                  // The table is rebuilt without a lock, and only the swap is locked; a larger
                  // table that is already published is never replaced by a smaller one.
                  primes   = t;
               }
            }
         }
      }
      return primes[n];
   }
   /**
    * Raise a to the power of b (i.e. {@code a**b}) which is same as {@code exp(b*log(a))} but better
    * @param a
    * @param b {@code >=0}
    * @return a**b
    * @exception ArithmeticException in case of overflow
    */
   public static long pow(long a, long b) {
      Preconditions.checkArgument(b >= 0);
      if( b == 0) {
         // Any number to the power of zero is 1, except when a=0
         Preconditions.checkArgument(a != 0);
         return 1;
      }
      else if( b==1 || a== 0 || a==1) {
         return a;
      }
      else if(a==-1) {
         return (b%2==0)?1:-1;
      }
      else if( b >= 64 ) {
         // A simple way to avoid overflow
         throw new ArithmeticException("Overflow: "+a+" ** "+b);
      }
      else {
         /*
          * This uses the "Successive Squaring Algorithm" which is a natural corollary of:
          *    a**(2i) = (a**2)**i   and   a**(2i+1) = (a**(2i))*(a**1)
          */
         long m   = a;
         long v   = 1;
         while(b > 0 ) {
            if( b%2 == 0 ) {
               m  = chMul(m, m);
               b /= 2;
            }
            else {
               // When b is odd, the current square goes into the result; pow(3,5): v = 3, m = 9
               // and then 81, so v = 3*81 = 243.
               v = chMul(v, m);
               --b;
            }
         }
         return v;
      }
   }
   /**
    * Raise an integer to the power of another and take the modulus of the result with another integer. The calculation
    * is done so that it will not exceed {@link Integer#MAX_VALUE} by performing the operations mod N
    * @param base must be >= 0
    * @param exp must be >= 0
    * @param N must be > 0
    * @return base**exp mod N
    */
   public static int modExp(int base, int exp, int N) {
      Preconditions.checkArgument(base >= 0);
      Preconditions.checkArgument(exp >= 0);
      Preconditions.checkArgument(N > 0);
      if( N == 1 ) {
         return 0;
      }
      else {
         int ret = 1;
         while( exp > 0 ) {
            // When base equals N it is divisible by N, so every further power is 0 mod N.
            if( base == N ) {
               return 0;
            }
            else if( base > N ) {
               base  = base%N;
            }
            else {
               if( exp > N && base != 0 && isPrime(N) ) {
                  // Use Fermat's Little Theorem, for a base that is not 0 mod N: base**(N-1) mod N = 1
                  exp   = exp%(N-1);
               }
               else if( exp%2 == 0 ) {
                  // base**(2*i) = base**(i*2) = (base*base)**i
                  base    = (int)(((long)base*base)%N);
                  exp    /= 2;
               }
               else {
                  // base**(2*i+1) = (base**(2*i)) * base
                  ret   = (int)(((long)ret*base)%N); // Both base and ret are < N, so the long product cannot overflow
                  exp   -= 1;
               }
            }
         }
         return ret;
      }
   }
   /**
    * Add given integers, checking for overflow and underflow
    * @param a any
    * @param b any
    * @return a+b
    * @exception ArithmeticException in case of overflow or underflow
    */
   public static int chAdd(int a, int b) throws ArithmeticException{
      int c = a+b;
      // Overflow is only possible when both operands have the same sign and the sum has the other
      // sign.
      if( Math.signum(a)==Math.signum(b) && Math.signum(a) != Math.signum(c) ) {
         throw new ArithmeticException("Overflow: "+a+" + "+b);
      }
      else {
         return c;
      }
   }
   /**
    * Add given integers, checking for overflow and underflow
    * @param a any
    * @param b any
    * @return a+b
    * @exception ArithmeticException in case of overflow or underflow
    */
   public static long chAdd(long a, long b) throws ArithmeticException{
      long c = a+b;
      if( Math.signum(a)==Math.signum(b) && Math.signum(a) != Math.signum(c) ) {
         throw new ArithmeticException("Overflow: "+a+" + "+b);
      }
      else {
         return c;
      }
   }
   /**
    * Subtract given integers, checking for overflow and underflow
    * @param a any
    * @param b any
    * @return a-b
    * @exception ArithmeticException in case of overflow or underflow
    */
   public static int chSub(int a, int b) {
      try {
         if( b == Integer.MIN_VALUE ) {
            // Note that b!=0 and if -b were to be used, then Java will just use -Integer.MIN_VALUE
            return chAdd(chAdd(a,  Integer.MAX_VALUE), 1);
         }
         else {
            return chAdd(a, -b);
         }
      }
      catch(ArithmeticException ignore) {
         // Reports the subtraction rather than the inner addition that overflowed.
         throw new ArithmeticException("Overflow: "+a+" - "+b);
      }
   }
   /**
    * Subtract given long integers, checking for overflow and underflow
    * @param a any
    * @param b any
    * @return a-b
    * @exception ArithmeticException in case of overflow
    */
   public static long chSub(long a, long b) {
      try {
         if( b == Long.MIN_VALUE ) {
            // Note that b!=0 and if -b were to be used, then Java will just use -Long.MIN_VALUE
            return chAdd(chAdd(a,  Long.MAX_VALUE), 1);
         }
         else {
            return chAdd(a, -b);
         }
      }
      catch(ArithmeticException ignore) {
         throw new ArithmeticException("Overflow: "+a+" - "+b);
      }
   }
   /**
    * Multiply two integers, checking for overflow
    * @param a any
    * @param b any
    * @return a*b
    * @exception ArithmeticException in case of overflow
    */
   public static int chMul(int a, int b) throws ArithmeticException{
      int c = a*b;
      // Division reverses the product only when no overflow occurred, except for MIN_VALUE * -1,
      // whose product divided by -1 gives back MIN_VALUE; that case is checked on its own.
      if( (b != 0 && (c/b) != a) || (a == Integer.MIN_VALUE && b == -1) ) {
         throw new ArithmeticException("Overflow: "+a+" * "+b);
      }
      else {
         return c;
      }
   }
   /**
    * Multiply two long integers, checking for overflow
    * @param a any
    * @param b any
    * @return a*b
    * @exception ArithmeticException in case of overflow
    */
   public static long chMul(long a, long b) throws ArithmeticException{
      long c = a*b;
      if( (b != 0 && (c/b) != a) || (a == Long.MIN_VALUE && b == -1) ) {
         throw new ArithmeticException("Overflow: "+a+" * "+b);
      }
      else {
         return c;
      }
   }

}
