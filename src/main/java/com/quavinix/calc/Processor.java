package com.quavinix.calc;

import com.quavinix.calc.ast.AstNode;
import com.quavinix.calc.number.MagicNumber;
import com.quavinix.calc.parser.Parser;

import java.util.ArrayDeque;

/**
 * This class acts as a front end to the expression evaluator.
 *
 * @see Environment
 */
public class Processor {

	private final Environment environment;

	/**
	 * Creates a new processor with the given environment.
	 * @param environment the associated environment to be used
	 */
	public Processor(Environment environment) {
		this.environment = environment;
	}

	/**
	 * Evaluates the given expression, then returns the computed
	 * value, or <code>null</code> if the input yields nothing to compute.
	 * A non-null computed value is stored in the <code>ans</code> variable.
	 *
	 * @param exprText the string containing the expression to be evaluated
	 * @return the computed value
	 * @throws CalcException if an error occurs during evaluation
	 */
	public MagicNumber evaluate(String exprText) throws CalcException {
		AstNode expr = Parser.forInput(exprText).execute();
		// A null parse result means there is nothing to evaluate, so ans is left unchanged.
		if (expr == null) {
			return null;
		} else {
			// Every call starts with a fresh, empty stack for the computation.
			MagicNumber result = expr.compute(environment, new ArrayDeque<String>());
			// A null result is returned but not stored, so the previous ans remains available.
			if (result != null) {
				environment.setLastResult(result);
			}
			return result;
		}
	}
}
