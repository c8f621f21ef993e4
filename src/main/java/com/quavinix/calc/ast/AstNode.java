package com.quavinix.calc.ast;

import com.quavinix.calc.CalcException;
import com.quavinix.calc.Environment;
import com.quavinix.calc.number.MagicNumber;

import java.util.Collection;
import java.util.Deque;

/** Represents a single node in the AST. */
public interface AstNode {
  /** Computes the result of the expression. */
  MagicNumber compute(Environment env, Deque<String> callStack) throws CalcException;

  /**
   * Inlines the values of all variables into the AST, with the exception of those in {@code
   * boundVariables}.
   */
  AstNode inlineVariables(Environment env, Collection<String> boundVariables) throws CalcException;
}
