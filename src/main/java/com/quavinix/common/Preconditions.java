package com.quavinix.common;

/**
 * <p>A set of static methods to design by contract. It is a bit like the Guava Preconditions class
 * but the stack traces are not polluted.
 */
public class Preconditions {
   private Preconditions() {}
   public static void checkArgument(boolean expression, String message) {
      if (!expression) {
         throw adjust(new IllegalArgumentException(message));
      }
   }
   public static void checkArgument(boolean expression) {
      // A null message gives an exception whose getMessage() returns null.
      checkArgument(expression, null);
   }
   public static void checkIndex(int index, int min, int max, String message) {
      if (index < min || index >= max) {
         throw adjust(new IndexOutOfBoundsException(message));
      }
   }
   public static void checkIndex(int index, int min, int max) {
      if (index < min || index >= max) {
         // When no message is given, the offending index becomes the message.
         throw adjust(new IndexOutOfBoundsException(String.valueOf(index)));
      }
   }
   public static void checkNotNull(Object reference, String message) {
      if (reference == null) {
         throw adjust(new NullPointerException(message));
      }
   }
   public static void checkNotNull(Object reference) {
      checkNotNull(reference, null);
   }
   public static void checkState(boolean expression, String message) {
      if (!expression) {
         throw adjust(new IllegalStateException(message));
      }
   }
   public static void checkState(boolean expression) {
      checkState(expression, null);
   }
   /**
    * Adjust the stack trace of the exception to remove all stack frames that are within this class. Returns
    * the adjusted exception.
    * 
    * @param e the exception
    * @return the adjusted exception. This is returned so that this method can be used like this:
    *       {@code throw adjust(new SomeException(...));}
    */
   private static RuntimeException adjust(RuntimeException e) {
      // Counts only the leading frames of this class, so that the trace starts at the caller of
      // the check.
      int nSkip      = 0;
      StackTraceElement[] before = e.getStackTrace();
      for (StackTraceElement stackTraceElement : before) {
         if (stackTraceElement.getClassName().equals(Preconditions.class.getName())) {
            ++nSkip;
         }
         else {
            break;
         }
      }
      // Frames of this class that come after a foreign frame are kept, because the loop stops at
      // the first foreign frame.
      StackTraceElement[] after  = new StackTraceElement[before.length-nSkip];
      System.arraycopy(before, nSkip, after, 0, after.length);
      e.setStackTrace(after);
      return e;
   }
}
