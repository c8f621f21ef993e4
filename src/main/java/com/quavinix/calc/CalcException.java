package com.quavinix.calc;

/**
 * This class represents a "normal" exceptional condition that occurs during
 * evaluation of an expression.
 *
 * @see com.quavinix.calc.parser.Parser
 * @see com.quavinix.calc.ast.AstNode
 * @see com.quavinix.calc.number.MagicNumber
 */
public class CalcException extends Exception {

	/**
	 * Creates a new <code>CalcException</code> with the given message.
	 *
	 * @param message the message
	 */
	public CalcException(String message) {
		// The message is what both front ends show the user, so it should read as a complete
		// sentence.
		super(message);
	}
}
