/*
 * Looks up a named variable, failing with an undefined-variable error when it is absent. During
 * inlining, bound names such as parameters stay as variables, while all other names are replaced
 * by their current values as constants.
 */
package com.quavinix.calc.ast;

import com.quavinix.calc.CalcException;
import com.quavinix.calc.Environment;
import com.quavinix.calc.number.MagicNumber;

import java.util.Collection;
import java.util.Deque;

public class VariableNode implements AstNode {
  private final String name;

  public VariableNode(String name) {
    this.name = name;
  }

  /* package */ String getName() {
    return name;
  }

  private MagicNumber getValue(Environment env) throws CalcException {
    final MagicNumber value = env.lookupVariable(name);
    if (value == null) {
      throw new CalcException("Undefined variable: " + name);
    }
    return value;
  }

  @Override
  public MagicNumber compute(Environment env, Deque<String> callStack) throws CalcException {
    return getValue(env);
  }

  @Override
  public AstNode inlineVariables(Environment env, Collection<String> boundVariables)
      throws CalcException {
    // Bound names are resolved later, in the environment of the call.
    if (boundVariables.contains(name)) {
      return this;
    }

    return new ConstantNode(getValue(env));
  }
}
