/*
 * Resolves the keyword ans to the environment's last result, failing with an undefined-variable
 * error when there is none; inlining freezes it into a constant.
 */
package com.quavinix.calc.ast;

import com.quavinix.calc.CalcException;
import com.quavinix.calc.Environment;
import com.quavinix.calc.number.MagicNumber;
import com.quavinix.common.Preconditions;

import java.util.Collection;
import java.util.Deque;

public class AnsNode implements AstNode {
  private MagicNumber getLastResult(Environment env) throws CalcException {
    final MagicNumber lastResult = env.getLastResult();
    if (lastResult == null) {
      throw new CalcException("Undefined variable: ans");
    }
    return lastResult;
  }

  @Override
  public MagicNumber compute(Environment env, Deque<String> callStack) throws CalcException {
    return getLastResult(env);
  }

  @Override
  public AstNode inlineVariables(Environment env, Collection<String> boundVariables)
      throws CalcException {
    // Fails with an IllegalStateException if ans is among the bound names, because this node would
    // otherwise ignore that binding.
    Preconditions.checkState(!boundVariables.contains("ans"));
    return new ConstantNode(getLastResult(env));
  }
}
