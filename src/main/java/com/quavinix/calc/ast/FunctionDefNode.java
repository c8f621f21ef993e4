/*
 * Defines a user function. compute checks that each parameter is a plain variable with a distinct
 * name and inlines every other variable in the body from the current environment. It then stores
 * the function together with a cleaned copy of the right-hand side of the source text. A
 * definition returns null rather than a number, and it cannot appear inside a body that is being
 * inlined.
 */
package com.quavinix.calc.ast;

import com.quavinix.calc.CalcException;
import com.quavinix.calc.Environment;
import com.quavinix.calc.FunctionValue;
import com.quavinix.calc.number.MagicNumber;
import com.quavinix.common.StringUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Deque;
import java.util.List;
import java.util.regex.Pattern;

public class FunctionDefNode implements AstNode {
  private static final Pattern WHITESPACE_PATTERN = Pattern.compile("\\s");

  private final String name;
  private final List<AstNode> params;
  private final AstNode body;
  private final String text;

  public FunctionDefNode(String name, List<AstNode> params, AstNode body, String text) {
    this.name = name;
    this.params = params;
    this.body = body;
    this.text = text;
  }

  @Override
  public MagicNumber compute(Environment env, Deque<String> callStack) throws CalcException {
    final List<String> paramNames = new ArrayList<>(params.size());
    for (int i = 0; i < params.size(); i++) {
      final AstNode param = params.get(i);
      if (!(param instanceof VariableNode)) {
        throw new CalcException("Invalid parameter #" + (i + 1));
      }

      final String paramName = ((VariableNode) param).getName();
      if (paramNames.contains(paramName)) {
        throw new CalcException("Duplicate parameter: " + paramName);
      }

      paramNames.add(paramName);
    }

    // Parameters are passed as bound names, so they stay as variable nodes, while other variables
    // and ans become constants captured at definition time.
    final AstNode inlinedBody = body.inlineVariables(env, paramNames);

    final FunctionValue value = new FunctionValue(
        name, paramNames, inlinedBody, getSanitizedRhs(text));
    env.defineFunction(name, value);

    return null;
  }

  /**
   * Takes the text after the first '=', strips all whitespace and appends one ')' for each
   * unmatched '('; e.g. 'f(x) = (x + 1' gives '(x+1)'.
   */
  private String getSanitizedRhs(String text) {
    final String rhs = text.substring(text.indexOf('=') + 1);
    final String noWhitespace = WHITESPACE_PATTERN.matcher(rhs).replaceAll("");

    int parenDiff = 0;
    for (int i = 0; i < noWhitespace.length(); i++) {
      final char c = noWhitespace.charAt(i);
      switch (c) {
        case '(':
          parenDiff++;
          break;
        case ')':
          parenDiff--;
          break;
        default:
          // Ignore.
      }
    }

    return noWhitespace + StringUtil.repeat(')', parenDiff);
  }

  @Override
  public AstNode inlineVariables(Environment env, Collection<String> boundVariables) {
    throw new IllegalStateException("Nested function definition");
  }
}
