package com.quavinix.calc.parser;

import com.quavinix.calc.CalcException;
import com.quavinix.calc.ast.AstNode;
import com.quavinix.calc.ast.ConstantNode;
import com.quavinix.calc.ast.OpNode;
import com.quavinix.calc.number.MagicNumber;
import com.quavinix.calc.number.Operator;

import java.util.Arrays;
import java.util.List;

/**
 * Static helpers shared by the generated parsers: they narrow untyped parser values and build
 * constant and operator nodes.
 */
abstract class BaseParser {    
   /**
    * Helper method to convert {@code Object} type to {@code String} type
    * @param i 
    * @return {@code String}
    */
   protected static String lexeme(Object i) {
      // Casts without checking; a value of another type raises ClassCastException, and null passes
      // through unchanged.
      return (String) i;
   }
   /**
    * Helper method to convert {@code Object} type to {@code AstNode} type
    * @param i 
    * @return {@code AstNode}
    */
   protected static AstNode node(Object i) {
      return (AstNode) i;
   }
   /**
    * The cast is unchecked, so a list holding other element types only fails later, when an
    * element is read as an AstNode.
    */
   @SuppressWarnings("unchecked")
   protected static List<AstNode> nodeList(Object i) {
      return (List<AstNode>) i;
   }
   protected static AstNode constant(MagicNumber n) {
      return new ConstantNode(n);
   }
   protected static AstNode constant(long n) {
      return constant(MagicNumber.valueOf(n));
   }
   protected static AstNode constant(double n) throws CalcException  {
      return constant(MagicNumber.valueOf(n));
   }
   protected static AstNode op(Operator op, List<AstNode> operands) throws CalcException  {
      return OpNode.valueOf(op, operands);
   }
   protected static AstNode op(Operator op, AstNode... operands) throws CalcException  {
      // Arrays.asList gives a fixed-size view backed by the varargs array, so the list cannot grow
      // or shrink.
      return op(op, Arrays.asList(operands));
   }
   
}
