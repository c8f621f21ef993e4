/*
 * Evaluates the right-hand side, stores the value under the name in the given environment and
 * returns it, so a definition also shows a result.
 */
package com.quavinix.calc.ast;

import com.quavinix.calc.CalcException;
import com.quavinix.calc.Environment;
import com.quavinix.calc.number.MagicNumber;

import java.util.Collection;
import java.util.Deque;

public class VariableDefNode implements AstNode {
  private final String name;
  private final AstNode value;

  public VariableDefNode(String name, AstNode value) {
    this.name = name;
    this.value = value;
  }

  @Override
  public MagicNumber compute(Environment env, Deque<String> callStack) throws CalcException {
    final MagicNumber computedValue = value.compute(env, callStack);
    env.defineVariable(name, computedValue);
    return computedValue;
  }

  @Override
  public AstNode inlineVariables(Environment env, Collection<String> boundVariables) {
    // Only valid at top level; meeting it while a function body is inlined is a programming error,
    // not a user error.
    throw new IllegalStateException("Nested variable definition");
  }
}
