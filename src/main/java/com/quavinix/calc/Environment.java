package com.quavinix.calc;

import com.quavinix.calc.number.MagicNumber;

import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

/**
 * An environment represents the state at a given program point, and consists of the
 * values of all symbols that are currently in scope (such as variables, functions,
 * and other symbols).
 * <p>
 * Environments are hierarchical, that is, each environment consists of
 * its associated variable and function values plus its parent
 * environment.  When looking up a function or the last result, it
 * queries its associated values first followed by the parents.  Variables
 * are looked up only in the environment itself.  When defining a value,
 * a new value is added only to the environment itself, and does not
 * affect any parents.  This semantic allows multiple environments to
 * share an underlying parent.
 * <p>
 * Undefined variables and functions are represented by <code>null</code>
 * values.  Note that this class does not distinguish between values
 * that are defined to <code>null</code> in this environment and those that
 * are defined to <code>null</code> in any parent.
 * <p>
 * There is a single variable, <code>ans</code>, that always contains the
 * last result that has been computed in an environment.  When querying
 * for this variable's value, it returns the value associated with the
 * environment, if any, or that of any parents. However, note that
 * when setting the value of this variable (using
 * {@link #setLastResult(MagicNumber) setLastResult}), it only adds the
 * value to the <em>associated</em> environment, and not any parents.
 */
public class Environment {

	private final Environment parent;
	private Map<String, MagicNumber> variableMap;
	private Map<String, FunctionValue> functionMap;
	private MagicNumber lastResult;

	/**
	 * Creates a new orphaned environment with no parent.
	 */
	public Environment() {
		this(null);
	}

	/**
	 * Creates a new environment with the given parent.  Note that the
	 * supplied parent may be <code>null</code>, in which case this
	 * environment will have no parent.
	 *
	 * @param parent the parent environment, or <code>null</code> to specify no parent
	 */
	public Environment(Environment parent) {
		this.parent = parent;
		// TreeMap keeps names sorted, and the GUI tables rely on that order for their row
		// positions.
		variableMap = new TreeMap<String, MagicNumber>();
		functionMap = new TreeMap<String, FunctionValue>();
		lastResult = null;
	}

	/**
	 * Returns read-only views, so the GUI tables can read the maps but only define and clear can
	 * change them.
	 */
	Map<String, MagicNumber> getVariableMap() {
		return Collections.unmodifiableMap(variableMap);
	}

	Map<String, FunctionValue> getFunctionMap() {
		return Collections.unmodifiableMap(functionMap);
	}

	/**
	 * Defines the given variable as a new value in this
	 * environment, not in any of its parents.
	 *
	 * @param name the name of the variable to be defined
	 * @param value the value to be associated with the variable
	 */
	public void defineVariable(String name, MagicNumber value) {
		// Replaces any earlier value for this name. A null value leaves the name listed but makes
		// it look undefined to lookupVariable.
		variableMap.put(name, value);
	}

	/**
	 * Returns the associated value of the given variable in this
	 * environment.  If the variable is undefined, it returns <code>null</code>.
	 *
	 * @param name the name of the variable to be queried
	 * @return the associated value
	 */
	public MagicNumber lookupVariable(String name) {
		// Parents are deliberately not consulted, unlike lookupFunction and getLastResult.
		return variableMap.get(name);
	}

	/**
	 * Defines the given function as a new value in this
	 * environment, not in any of its parents.
	 *
	 * @param name the name of the function
	 * @param value the value to be associated with the name
	 */
	public void defineFunction(String name, FunctionValue value) {
		functionMap.put(name, value);
	}

	/**
	 * Returns the associated value of the given function in this
	 * environment or any of its parents.  If the function is
	 * undefined, it returns <code>null</code>.
	 *
	 * @param name the name of the function to be queried
	 * @return the associated value
	 */
	public FunctionValue lookupFunction(String name) {
		FunctionValue value = functionMap.get(name);
		// A function defined locally hides any parent definition with the same name. A null stored
		// here also falls through to the parent.
		if (value == null) {
			if (parent != null) {
				value = parent.lookupFunction(name);
			}
		}
		return value;
	}

	/**
	 * Sets this environment's associated value for the <code>ans</code>
	 * variable to the given magic number.  Note that this method does not
	 * affect any of this environment's parents.
	 *
	 * @param value the new value for <code>ans</code>
	 */
	public void setLastResult(MagicNumber value) {
		lastResult = value;
	}

	/**
	 * Returns this environment's associated value for the <code>ans</code>
	 * variable, if it is defined, else the value of any of its parents,
	 * or <code>null</code> if the <code>ans</code> variable is undefined.
	 *
	 * @return the associated value for <code>ans</code>, if any
	 */
	public MagicNumber getLastResult() {
		// Setting ans to null here makes the parent's value visible again, since null is
		// indistinguishable from unset.
		if (lastResult == null && parent != null) {
			return parent.getLastResult();
		} else {
			return lastResult;
		}
	}

	/**
	 * Clears this environment and removes all information associated
	 * with it.  Note that this method does not affect any of this
	 * environment's parents.
	 */
	public void clear() {
		// Only this environment is cleared, so a parent's functions and ans can still show through
		// afterwards.
		variableMap.clear();
		functionMap.clear();
		lastResult = null;
	}
}
