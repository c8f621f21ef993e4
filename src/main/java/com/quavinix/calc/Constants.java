package com.quavinix.calc;

/**
 * This interface contains the global constants in the application.
 */
public interface Constants {

	/**
	 * This string contains the version number of the application.
	 */
	String VERSION = "1.05";
}
