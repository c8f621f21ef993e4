/*
 * Wraps a fixed number: computing ignores the environment and call stack, and inlining returns the
 * same node, so OpNode.valueOf can fold on this type.
 */
package com.quavinix.calc.ast;

import com.quavinix.calc.Environment;
import com.quavinix.calc.number.MagicNumber;

import java.util.Collection;
import java.util.Deque;

public class ConstantNode implements AstNode {
  private final MagicNumber value;

  public ConstantNode(MagicNumber value) {
    this.value = value;
  }

  @Override
  public MagicNumber compute(Environment env, Deque<String> callStack) {
    return value;
  }

  @Override
  public AstNode inlineVariables(Environment env, Collection<String> boundVariables) {
    return this;
  }
}
