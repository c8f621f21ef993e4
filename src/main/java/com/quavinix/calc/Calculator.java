package com.quavinix.calc;

import com.quavinix.calc.number.MagicNumber;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * This class implements a simple command-line program that can be used
 * to evaluate expressions.
 *
 * @see CalculatorGui
 */
public class Calculator {

	/**
	 * This is the entry point for the calculator.
	 *
	 * @param args the command line arguments
	 * @throws IOException if there is an error reading from the console
	 */
	public static void main(String[] args) throws IOException {
		// The version comes from Constants so this banner and the GUI About dialog always agree.
		System.out.print("Calculator (Version ");
		System.out.print(Constants.VERSION);
		System.out.println(") by Jordan Ellis");

		BufferedReader reader =
				new BufferedReader(new InputStreamReader(System.in));
		Processor processor = new Processor(new Environment());

		while (true) {
			System.out.print("> ");

			String input = reader.readLine();
			// A null line means end of input, such as a closed pipe or Ctrl-D, and is the only way
			// the loop ends.
			if (input == null) {
				return;
			}

			try {
				MagicNumber result = processor.evaluate(input);
				// A null result means the input had nothing to compute, so "Done" is printed
				// instead of a value.
				if (result != null) {
					System.out.println(result);
				} else {
					System.out.println("Done");
				}
			} catch (CalcException e) {
				// Evaluation errors are reported and the loop keeps going, so one bad line never
				// ends the session.
				System.err.println(e.getMessage());
			}
		}
	}
}
