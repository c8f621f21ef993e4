package com.quavinix.common;

import java.util.Arrays;
import java.util.Collection;

/**
 * <p>Static methods to manipulate strings.
 */
public class StringUtil {
   private StringUtil() {
      // Not to be instantiated
   }
   /**
    * Check if the given string is empty
    * @param s {@code String}
    * @return {@code true} if the string is null or has zero length. {@code false} otherwise
    */
   public static boolean isEmpty(String s) {
      return s == null || s.equals("");
   }
   /**
    * Reverse the given string
    * @param str {@code String}
    * @return reversed string
    */
   public static String reverse(String str) {
      return new StringBuilder(str).reverse().toString();
   }
   /**
    * Repeat the given string 
    * @param str {@code String}
    * @param count number of times to repeat; must be >= 0
    * @return concatenation of multiple copies of the given string
    */
   public static String repeat(String str, int count) {
      Preconditions.checkArgument(count >= 0);
      if( count == 0 ) {
         return "";
      }
      else {
         StringBuilder sb = new StringBuilder(str.length()*count);
         for (int i = 0; i < count; i++) {
            sb.append(str);
         }
         return sb.toString();
      }
   }
   /**
    * Repeat the given character 
    * @param ch character
    * @param count number of times to repeat; must be >= 0
    * @return a string made up of multiple copies of the given character
    */
   public static String repeat(char ch, int count) {
      Preconditions.checkArgument(count >= 0);
      if( count == 0 ) {
         return "";
      }
      else {
         char[] buf = new char[count];
         Arrays.fill(buf, ch);
         return new String(buf);
      }
   }
   /**
    * Indent the given string word right
    * @param str
    * @param amount
    * @return indented string
    */
   public static String indent(String str, int amount) {
      Preconditions.checkArgument(amount >= 0);
      if( amount == 0 ) {
         return str;
      }
      else {
         String indent = repeat(' ', amount);
         // Every newline is followed by the indent, so each line is shifted; with amount 2, "a\nb"
         // becomes "  a\n  b".
         return indent + str.replaceAll("\\n", "\n"+indent);
      }
   }
   /**
    * Joins the words inside the given collection with the given delimiter string
    * @param words {@code Collection<String>}
    * @param joinStr {@code String}
    * @return the joined string, or an empty string if there are no words
    */
   public static String join(Collection<String> words, String joinStr) {
      if( words.isEmpty() ) {
         return "";
      }
      else {
         StringBuilder sb = new StringBuilder();
         for(String w : words) {
            sb.append(w);
            sb.append(joinStr);
         }
         // Removes the delimiter appended after the last word; words ["a","b"] with ", " gives "a,
         // b".
         sb.setLength(sb.length()-joinStr.length());
         return sb.toString();
      }
   }
   /**
    * Fit the given string into the given width, inserting new line characters. Uses a simple Greedy Fill algorithm
    * @param widthLimit {@code int} width limit. Must be >= 0.
    * @return new string whose width does not exceed the given width limit
    */
   public static String fitToWidth(String text, int widthLimit) {
      Preconditions.checkArgument(widthLimit >= 0);
      // Text that already fits is returned as is, without collapsing its white space.
      if( text.length() <= widthLimit ) {
         return text;
      }
      else if( widthLimit <= 2 ) {
         // Too small to make a difference. Return text by squeezing white space.
         return text.trim().replaceAll("\\s+", "\n");
      }
      else {
         // Use greedy algorithm
         StringBuilder ret      = new StringBuilder(text.length());
         // Leading white space produces an empty first token, which then starts the first line.
         String[]      tokens   = text.split("\\s+");
         for(int i=0, lineLen=0 ; i<tokens.length ; ++i) {
            String word = tokens[i];
            if( lineLen == 0 ) {
               ret.append(word);
               lineLen  = word.length();
            }
            else if( lineLen+word.length()+1 <= widthLimit ) {
               ret.append(' ').append(word);
               lineLen += word.length()+1;
            }
            else {
               // Start a new line
               ret.append('\n');
               lineLen  = 0;
               // Steps back so that the same word is placed again as the first word of the new
               // line; a word longer than the limit still goes on its own line.
               --i;
            }
         }
         return ret.toString();
      }
   }
   /**
    * Pretty print the given string text, inserting new line characters. This introduces line breaks so that the widths
    * of all the lines (except the last one may not) are close to the given line length.
    * @param lineLimit {@code int}. Must be >= 0.
    * @return new string whose width may or may not be exactly equal to the given width
    */
   public static String prettyPrint(String text, int lineLimit) {
      Preconditions.checkArgument(lineLimit >= 0);
      if( text.length() <= lineLimit ) {
         return text;
      }
      else if( lineLimit <= 2 ) {
         // Too small to make a difference. Return text by squeezing white space.
         return text.trim().replaceAll("\\s+", "\n");
      }
      else {
         // Choose the line breaks that minimize the total cost of all lines but the last one
         String[]   words  = text.split("\\s+");                     // All the words in the paragraph
         // Greater than the total cost of any choice of line breaks.
         int       infinity = Integer.MAX_VALUE;
         int[]      best     = new int[words.length];                  // Overall best cost
         int[]      brk      = new int[words.length];               // break point that achieved the overall best result
         for(int w=0 ; w<words.length ; ++w) {
            best[w]  = infinity; // high number
            for(int i=w, lineLen = 0 ; i>=0 ; --i) {
               // Candidate line: words [i, w]
               lineLen += words[i].length()+(i==w?0:1);
               if( lineLen > lineLimit && i != w ) {
                  // No use looking further. The line length cannot decrease! A word longer than
                  // the limit is still tried on a line of its own.
                  break;
               }
               int cost = 0;
               if (i != 0) {
                  // Cost of not being in the first line
                  cost += best[i-1];
               }
               // The last line costs nothing, so a short final line is not penalised.
               if( w != words.length-1 ) {
                  // Cost of being in the line (except the last line)
                  cost  += lineCost(lineLen, lineLimit);
               }
               if( cost < best[w] ) {
                  best[w] = cost;
                  // brk holds the index of the last word on the previous line; -1 means the line
                  // starts at the first word.
                  brk[w]  = i-1;
               }
            }
            
         }
         // Print the best using brk array
         int nextBrkPt = brk[words.length-1];
         // Goes backwards, following the break chain; each word gets a newline if it ends a line
         // and a space otherwise.
         for(int w=words.length-2 ; w>=0 ; --w) {
            if( w == nextBrkPt ) {
               words[w] += '\n';
               nextBrkPt = brk[nextBrkPt];
            }
            else {
               words[w] += ' ';
            }
         }
         StringBuilder sb = new StringBuilder();
         for ( String word : words) {
            sb.append(word);
         }
         return sb.toString();
      }
   }
   /**
    * Cost of placing the given number of characters on the line of given length, using the "Worsening Cost
    * Function (WCF)". WCF means: worsen the cost (i.e. make it more positive) if the line is too long.
    * @param lengthOfText
    * @param lineLimit
    * @return the squared amount of free space on the line, or more than any such value if the text does not fit
    */
   private static int lineCost(int lengthOfText, int lineLimit) {
      if( lengthOfText > lineLimit ) {
         // More than the cost of any line that fits, so a line that is too long is never chosen
         // over one that fits.
         return lineLimit*lineLimit+1;
      }
      else {
         int t    = lineLimit-lengthOfText;
         // Squaring makes uneven lines cost more; with limit 10, lengths 5 and 5 cost 50, while 9
         // and 1 cost 82.
         return t*t;
      }
   }
}
