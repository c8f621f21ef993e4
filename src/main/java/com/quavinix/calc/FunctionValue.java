package com.quavinix.calc;

import com.quavinix.calc.ast.AstNode;
import com.quavinix.common.StringUtil;

import java.util.List;

/**
 * This class represents a user-defined function value, such as
 * <code>f(x, y)</code>.  It contains the name of the function,
 * names of the parameters to the function, and the expression
 * that the function evaluates to.
 *
 * @see Processor
 */
public class FunctionValue {

	private final String name;
	private final List<String> params;
	private final AstNode body;
	private final String text;

	/**
	 * Creates a new function value with the given name, as well as
	 * its parameter list and its body expression.
	 *
	 * @param name   the name of the function
	 * @param params the list of parameters
	 * @param body   the body represented as an {@link AstNode}
	 * @param text   the original text expression
	 */
	public FunctionValue(String name, List<String> params, AstNode body, String text) {
		// The params list is stored as given, not copied, so whoever supplies it should not change
		// it afterwards.
		this.name = name;
		this.params = params;
		this.body = body;
		this.text = text;
	}

	/**
	 * Returns the name of this function.
	 * @return this object's name
	 */
	public String getName() {
		return name;
	}

	/**
	 * Returns the parameters of this function.
	 * @return this object's params
	 */
	public List<String> getParams() {
		return params;
	}

	/**
	 * Returns the body of this function.
	 * @return this object's body
	 */
	public AstNode getBody() {
		return body;
	}

	/**
	 * Returns the textual representation of this function.
	 * @return this object's text
	 */
	public String getText() {
		return text;
	}

	/**
	 * Returns the function signature in the form
	 * <code>name(param0, param1, ... )</code>.
	 * @return this object's signature
	 */
	@Override
	public String toString() {
		// With name "f" and params [x, y], this produces "f(x, y)". An empty list produces "f()".
		StringBuilder buffer = new StringBuilder(name);
		buffer.append("(").append(StringUtil.join(params, ", ")).append(")");
		return buffer.toString();
	}
}
