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
 * Static helpers for the parser: they narrow untyped parser values and build constant and operator
 * nodes.
 */
abstract class BaseParser {    
   /**
    * Helper method to convert {@code Object} type to {@code String} type
    * @param value the untyped parser value
    * @return {@code String}
    */
   protected static String lexeme(Object value) {
      // Casts without checking; a value of another type raises ClassCastException, and null passes
      // through unchanged.
      return (String) value;
   }
   /**
    * Helper method to convert {@code Object} type to {@code AstNode} type
    * @param value the untyped parser value
    * @return {@code AstNode}
    */
   protected static AstNode node(Object value) {
      return (AstNode) value;
   }
   /**
    * The cast is unchecked, so a list holding other element types only fails later, when an
    * element is read as an AstNode.
    */
   @SuppressWarnings("unchecked")
   protected static List<AstNode> nodeList(Object value) {
      return (List<AstNode>) value;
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
