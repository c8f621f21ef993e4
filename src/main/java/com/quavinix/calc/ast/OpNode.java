/*
 * Applies an operator to its argument nodes, evaluating the arguments in order and passing the
 * resulting list to the operator. Construction goes through valueOf, which folds an all-constant
 * argument list into a constant immediately. Inlining rebuilds the node through valueOf, so
 * arguments that become constants are folded too.
 */
package com.quavinix.calc.ast;

import com.quavinix.calc.CalcException;
import com.quavinix.calc.Environment;
import com.quavinix.calc.number.MagicNumber;
import com.quavinix.calc.number.Operator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Deque;
import java.util.List;

public class OpNode implements AstNode {
  /** Creates an operator node, folding it into a constant when all arguments are constants. */
  public static AstNode valueOf(Operator operator, List<AstNode> args) throws CalcException {
    final OpNode node = new OpNode(operator, args);
    for (AstNode arg : args) {
      if (!(arg instanceof ConstantNode)) {
        return node;
      }
    }

    // Folding passes a null env and call stack, which works because constant arguments ignore
    // both; an operator error surfaces here as a CalcException during construction.
    return new ConstantNode(node.compute(null, null));
  }

  private final Operator operator;
  private final List<AstNode> args;

  private OpNode(Operator operator, List<AstNode> args) {
    this.operator = operator;
    this.args = args;
  }

  @Override
  public MagicNumber compute(Environment env, Deque<String> callStack) throws CalcException {
    final List<MagicNumber> computedArgs = new ArrayList<>(args.size());
    for (AstNode arg : args) {
      computedArgs.add(arg.compute(env, callStack));
    }

    return operator.apply(computedArgs);
  }

  @Override
  public AstNode inlineVariables(Environment env, Collection<String> boundVariables)
      throws CalcException {
    final List<AstNode> inlinedArgs = new ArrayList<>(args.size());
    for (AstNode arg : args) {
      inlinedArgs.add(arg.inlineVariables(env, boundVariables));
    }

    return valueOf(operator, inlinedArgs);
  }
}
