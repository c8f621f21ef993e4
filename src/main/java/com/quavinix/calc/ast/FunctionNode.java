/*
 * Calls a user function. compute looks the function up, checks the argument count and forbids
 * recursion by name, then evaluates the arguments in the caller's environment. It binds them in a
 * child environment and evaluates the body there. The call stack holds the names of the functions
 * being evaluated, and the name is pushed before the body runs and popped afterwards, even on
 * error.
 */
package com.quavinix.calc.ast;

import com.quavinix.calc.CalcException;
import com.quavinix.calc.Environment;
import com.quavinix.calc.FunctionValue;
import com.quavinix.calc.number.MagicNumber;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Deque;
import java.util.Iterator;
import java.util.List;

public class FunctionNode implements AstNode {
  private final String name;
  private final List<AstNode> args;

  public FunctionNode(String name, List<AstNode> args) {
    this.name = name;
    this.args = args;
  }

  @Override
  public MagicNumber compute(Environment env, Deque<String> callStack) throws CalcException {
    final FunctionValue function = env.lookupFunction(name);
    if (function == null) {
      throw new CalcException("Undefined function: " + name);
    } else if (args.size() != function.getParams().size()) {
      throw new CalcException("Incorrect number of arguments to function " + name);
    } else if (callStack.contains(name)) {
      throw new CalcException(
          "Function " + name + " called recursively (call stack: " + callStack + ")");
    }

    final Environment functionEnv = new Environment(env);
    final Iterator<String> params = function.getParams().iterator();
    final Iterator<AstNode> args = this.args.iterator();
    while (params.hasNext()) {
      final String param = params.next();
      final AstNode arg = args.next();
      // Arguments are evaluated in the caller's env, not in functionEnv, so an argument cannot see
      // earlier parameters of the same call.
      functionEnv.defineVariable(param, arg.compute(env, callStack));
    }

    callStack.push(name);
    try {
      return function.getBody().compute(functionEnv, callStack);
    } finally {
      callStack.pop();
    }
  }

  @Override
  public AstNode inlineVariables(Environment env, Collection<String> boundVariables)
      throws CalcException {
    // Inlining only checks that the function exists and inlines the arguments; the call itself
    // stays a call, so the body is looked up again when it runs.
    final FunctionValue function = env.lookupFunction(name);
    if (function == null) {
      throw new CalcException("Undefined function: " + name);
    }

    final List<AstNode> inlinedArgs = new ArrayList<>(this.args.size());
    for (AstNode arg : this.args) {
      inlinedArgs.add(arg.inlineVariables(env, boundVariables));
    }

    return new FunctionNode(name, inlinedArgs);
  }
}
