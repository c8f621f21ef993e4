/*
 * Builds a Swing window in which typed expressions are evaluated by a Processor over one shared
 * Environment, with a styled output log, tables of variables and functions, and menus that choose
 * how each number type is displayed. main sets the look and feel, and start schedules
 * GuiSetupRunnable, which builds the widgets and stores them in fields that the actions later
 * read. EnterAction sends the input text to the processor, appends styled results, and tells both
 * table models to refresh. The table models read the environment directly, and formatNumber
 * applies the display modes chosen in the menus to both the output log and the variable table.
 */
package com.quavinix.calc;

import com.quavinix.calc.number.ComplexMagicNumber;
import com.quavinix.calc.number.DoubleMagicNumber;
import com.quavinix.calc.number.LongMagicNumber;
import com.quavinix.calc.number.MagicNumber;
import com.quavinix.calc.number.RationalMagicNumber;
import com.quavinix.common.FrameUtil;
import com.quavinix.common.Preconditions;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;
import javax.swing.text.BadLocationException;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;
import javax.swing.text.StyledDocument;

/**
 * This class implements the main calculator GUI, which allows the user
 * to type in expressions and see the results immediately.
 *
 * @see Calculator
 */
public class CalculatorGui {

	/**
	 * One font is shared by the input field, both tables and the output pane's base style, which
	 * takes its family name.
	 */
	private static final Font FONT = Font.decode("monospaced");
	/**
	 * These names register styles in setUpOutputTextPane and are looked up again in
	 * appendToOutput, so both sides must use the same constants.
	 */
	private static final String INPUT_STYLE_NAME  = "input";
	private static final String OUTPUT_STYLE_NAME = "output";
	private static final String ERROR_STYLE_NAME  = "error";

	/**
	 * The processor and both table models use this same instance, and Reset clears it.
	 */
	private final Environment environment = new Environment();
	private final Processor processor;
	/**
	 * formatNumber reads these on every call, so a menu change affects later output and the next
	 * repaint of the variable table, but not text already written to the output pane.
	 */
	private LongMagicNumber.DisplayMode integerDisplayMode;
	private RationalMagicNumber.DisplayMode rationalDisplayMode;
	private DoubleMagicNumber.DisplayMode realDisplayMode;
	private ComplexMagicNumber.DisplayMode complexDisplayMode;
	/**
	 * GuiSetupRunnable assigns these widget fields on the event thread; they are null until it has
	 * run.
	 */
	private JFrame mainWindow;
	private InputTextField inputTextField;
	private JTextPane outputTextPane;
	private JTable variableTable;
	private JTable functionTable;

	/**
	 * Creates a calculator GUI.
	 */
	public CalculatorGui() {
		// The processor wraps the shared environment, so anything an evaluation defines shows up
		// in the tables.
		processor = new Processor(environment);
		// These defaults match the first item of each display submenu, which createDisplaySubmenu
		// marks as selected.
		integerDisplayMode = LongMagicNumber.DisplayMode.DECIMAL;
		rationalDisplayMode = RationalMagicNumber.DisplayMode.AUTO;
		realDisplayMode = DoubleMagicNumber.DisplayMode.NORMAL;
		complexDisplayMode = ComplexMagicNumber.DisplayMode.AUTO;
	}

	/**
	 * This method starts the GUI.
	 */
	public void start() {
		// The components are built later on the event dispatch thread, so start returns before the
		// window exists.
		SwingUtilities.invokeLater(new GuiSetupRunnable());
	}

	/**
	 * Picks the display mode by the number's runtime type, and falls back to toString for any
	 * other type; callers pass only non-null values.
	 */
	private String formatNumber(MagicNumber number) {
		if (number instanceof LongMagicNumber) {
			return integerDisplayMode.format((LongMagicNumber) number);
		} else if (number instanceof RationalMagicNumber) {
			return rationalDisplayMode.format((RationalMagicNumber) number);
		} else if (number instanceof DoubleMagicNumber) {
			return realDisplayMode.format((DoubleMagicNumber) number);
		} else if (number instanceof ComplexMagicNumber) {
			return complexDisplayMode.format((ComplexMagicNumber) number);
		} else {
			return number.toString();
		}
	}

	/**
	 * Discards n elements; the table models use it to reach a row in map iteration order, so each
	 * cell lookup walks the map from the start.
	 */
	private static void skip(Iterator<?> iterator, int n) {
		for (int i = 0 ; i < n ; ++i) {
			iterator.next();
		}
	}

	/**
	 * This is the entry point for the calculator.
	 *
	 * @param args the command line arguments
	 */
	public static void main(String[] args) {
		try {
			// If the system look and feel cannot be set, the exception is ignored and Swing's
			// default look stays.
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} catch (Exception ignored) {
		}

		CalculatorGui gui = new CalculatorGui();
		gui.start();
	}

	private class GuiSetupRunnable implements Runnable {

		public void run() {
			// Both panels are built before the last line's requestFocus, because inputTextField is
			// assigned only inside createRightPanel.
			JSplitPane splitter = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, createLeftPanel(), createRightPanel());
			splitter.setOneTouchExpandable(true);
			JMenuBar menuBar = new JMenuBar();
			menuBar.add(createDisplayMenu());
			menuBar.add(createHelpMenu());

			mainWindow = new JFrame("Calculator");
			mainWindow.setContentPane(splitter);
			mainWindow.setJMenuBar(menuBar);
			// pack runs after the content and menu bar are set, so the preferred sizes of the
			// output pane and table scroll panes decide the first window size, and centring comes
			// after pack so it uses that size.
			mainWindow.setMinimumSize(new Dimension(500, 350));
			mainWindow.pack();
			FrameUtil.centerFrameOnScreen(mainWindow);
			mainWindow.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
			mainWindow.setVisible(true);
			inputTextField.requestFocus();
		}

		private JPanel createRightPanel() {
			// This call must come before the scroll pane is built, because it is what assigns
			// outputTextPane.
			setUpOutputTextPane();
			JPanel rightPanel = new JPanel(new BorderLayout());
			rightPanel.add(new JScrollPane(outputTextPane), BorderLayout.CENTER);
			rightPanel.add(createInputPanel(), BorderLayout.SOUTH);
			return rightPanel;
		}

		private JPanel createInputPanel() {
			// The button and the text field share one EnterAction instance, so pressing Enter in
			// the field behaves exactly like clicking the button.
			Action enterAction = new EnterAction();

			JButton enterButton = new JButton("Enter");
			enterButton.addActionListener(enterAction);

			// Clear wipes the input, its history and the output log, but leaves the environment,
			// so variables, functions and ans survive.
			Action clearAction = new AbstractAction("Clear") {
				public void actionPerformed(ActionEvent e) {
					inputTextField.setText("");
					inputTextField.clearHistory();
					outputTextPane.setText("");
					inputTextField.requestFocus();
				}
			};
			JButton clearButton = new JButton(clearAction);

			// One row with any number of columns gives the two buttons equal widths.
			JPanel eastPanel = new JPanel(new GridLayout(1, 0));
			eastPanel.add(enterButton);
			eastPanel.add(clearButton);

			inputTextField = new InputTextField();
			inputTextField.setAction(enterAction);
			// The 150-pixel minimum width, like the left panel's, limits how far the horizontal
			// divider can be dragged.
			inputTextField.setMinimumSize(new Dimension(150, 0));
			inputTextField.setFont(FONT);

			JPanel inputPanel = new JPanel(new BorderLayout());
			inputPanel.add(inputTextField, BorderLayout.CENTER);
			inputPanel.add(eastPanel, BorderLayout.EAST);
			return inputPanel;
		}

		private void setUpOutputTextPane() {
			outputTextPane = new JTextPane();
			outputTextPane.setEditable(false);
			outputTextPane.setPreferredSize(new Dimension(500, 400));

			StyledDocument outputTextDocument = outputTextPane.getStyledDocument();
			// Base derives from the default style with only the font family changed; the three
			// named styles inherit it and differ only in colour: blue for input, black for
			// results, red for errors.
			Style baseStyle = outputTextDocument.addStyle("base", StyleContext.getDefaultStyleContext().getStyle("default"));
			StyleConstants.setFontFamily(baseStyle, FONT.getFamily());

			Style inputStyle = outputTextDocument.addStyle(INPUT_STYLE_NAME, baseStyle);
			StyleConstants.setForeground(inputStyle, Color.BLUE);

			Style resultStyle = outputTextDocument.addStyle(OUTPUT_STYLE_NAME, baseStyle);
			StyleConstants.setForeground(resultStyle, Color.BLACK);

			Style errorStyle = outputTextDocument.addStyle(ERROR_STYLE_NAME, baseStyle);
			StyleConstants.setForeground(errorStyle, Color.RED);
		}

		private JPanel createLeftPanel() {
			// The tables are kept in fields so that Enter and Reset can fire data-changed events
			// on their models.
			variableTable = createTable(new VariableTableModel());
			JPanel variablePanel = createTablePanel(variableTable, "Variables");

			functionTable = createTable(new FunctionTableModel());
			JPanel functionPanel = createTablePanel(functionTable, "Functions");

			// Variables sit above functions; the 50×50 minimum of each scroll pane bounds the
			// vertical divider.
			JSplitPane splitter = new JSplitPane(JSplitPane.VERTICAL_SPLIT, variablePanel, functionPanel);

			// Reset clears only the GUI environment; the models read it directly, and the tables are
			// told that their rows changed.
			JButton resetButton = new JButton("Reset");
			resetButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					environment.clear();
					((AbstractTableModel) variableTable.getModel()).fireTableDataChanged();
					((AbstractTableModel) functionTable.getModel()).fireTableDataChanged();
					inputTextField.requestFocus();
				}
			});

			JPanel leftPanel = new JPanel(new BorderLayout());
			leftPanel.add(splitter, BorderLayout.CENTER);
			leftPanel.add(resetButton, BorderLayout.SOUTH);
			leftPanel.setMinimumSize(new Dimension(150, 0));
			return leftPanel;
		}

		private JPanel createTablePanel(JTable table, String title) {
			JLabel label = new JLabel(title);
			// A small empty border keeps the title off the panel edge.
			label.setBorder(new EmptyBorder(1, 2, 1, 0));

			JScrollPane scrollPane = new JScrollPane(table);
			scrollPane.setPreferredSize(new Dimension(200, 200));
			scrollPane.setMinimumSize(new Dimension(50, 50));

			JPanel panel = new JPanel(new BorderLayout());
			panel.add(label, BorderLayout.NORTH);
			panel.add(scrollPane, BorderLayout.CENTER);
			return panel;
		}

		private JTable createTable(TableModel model) {
			JTable table = new JTable(model);
			table.setFont(FONT);
			// Filling the viewport height makes the table's background cover the empty space below
			// the last row.
			table.setFillsViewportHeight(true);
			// Single selection, no grid and fixed column order keep Name as the first visible
			// column.
			table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			table.setShowGrid(false);
			table.getTableHeader().setReorderingAllowed(false);
			return table;
		}

		private JMenu createDisplayMenu() {
			// Each action stores its mode and repaints the variable table so its Value column is
			// reformatted; the function table shows only text, so it is not repainted.
			JMenu integerModeMenu = createDisplaySubmenu("Integers",
					new AbstractAction("Decimal") {
						public void actionPerformed(ActionEvent e) {
							integerDisplayMode = LongMagicNumber.DisplayMode.DECIMAL;
							variableTable.repaint();
						}
					},
					new AbstractAction("Hexadecimal") {
						public void actionPerformed(ActionEvent e) {
							integerDisplayMode = LongMagicNumber.DisplayMode.HEXADECIMAL;
							variableTable.repaint();
						}
					},
					new AbstractAction("Octal") {
						public void actionPerformed(ActionEvent e) {
							integerDisplayMode = LongMagicNumber.DisplayMode.OCTAL;
							variableTable.repaint();
						}
					},
					new AbstractAction("Binary") {
						public void actionPerformed(ActionEvent e) {
							integerDisplayMode = LongMagicNumber.DisplayMode.BINARY;
							variableTable.repaint();
						}
					}
			);
			integerModeMenu.setMnemonic('I');

			JMenu rationalModeMenu = createDisplaySubmenu("Rational Numbers",
					new AbstractAction("Auto") {
						public void actionPerformed(ActionEvent e) {
							rationalDisplayMode = RationalMagicNumber.DisplayMode.AUTO;
							variableTable.repaint();
						}
					},
					new AbstractAction("Rational") {
						public void actionPerformed(ActionEvent e) {
							rationalDisplayMode = RationalMagicNumber.DisplayMode.RATIONAL;
							variableTable.repaint();
						}
					},
					new AbstractAction("Decimal") {
						public void actionPerformed(ActionEvent e) {
							rationalDisplayMode = RationalMagicNumber.DisplayMode.DECIMAL;
							variableTable.repaint();
						}
					}
			);
			rationalModeMenu.setMnemonic('R');

			JMenu realModeMenu = createDisplaySubmenu("Real Numbers",
					new AbstractAction("Normal") {
						public void actionPerformed(ActionEvent e) {
							realDisplayMode = DoubleMagicNumber.DisplayMode.NORMAL;
							variableTable.repaint();
						}
					},
					new AbstractAction("Scientific") {
						public void actionPerformed(ActionEvent e) {
							realDisplayMode = DoubleMagicNumber.DisplayMode.SCIENTIFIC;
							variableTable.repaint();
						}
					}
			);
			// 'E' is used because 'R' already belongs to the Rational Numbers submenu.
			realModeMenu.setMnemonic('E');

			JMenu complexModeMenu = createDisplaySubmenu("Complex Numbers",
					new AbstractAction("Auto") {
						public void actionPerformed(ActionEvent e) {
							complexDisplayMode = ComplexMagicNumber.DisplayMode.AUTO;
							variableTable.repaint();
						}
					},
					new AbstractAction("Cartesian") {
						public void actionPerformed(ActionEvent e) {
							complexDisplayMode = ComplexMagicNumber.DisplayMode.CARTESIAN;
							variableTable.repaint();
						}
					},
					new AbstractAction("Polar") {
						public void actionPerformed(ActionEvent e) {
							complexDisplayMode = ComplexMagicNumber.DisplayMode.POLAR;
							variableTable.repaint();
						}
					}
			);
			complexModeMenu.setMnemonic('C');

			JMenu menu = new JMenu("Display Mode");
			menu.setMnemonic('D');
			menu.add(integerModeMenu);
			menu.add(rationalModeMenu);
			menu.add(realModeMenu);
			menu.add(complexModeMenu);
			return menu;
		}

		/**
		 * Radio items in one ButtonGroup allow a single selection, and only the first is selected,
		 * so the order of the actions passed must match the constructor's default modes. Each
		 * mnemonic is the first letter of the action's name, e.g. Hexadecimal gives 'H'.
		 */
		private JMenu createDisplaySubmenu(String name, Action... actions) {
			JMenu menu = new JMenu(name);
			ButtonGroup menuButtonGroup = new ButtonGroup();
			for (int i = 0 ; i < actions.length ; ++i) {
				JRadioButtonMenuItem menuItem = new JRadioButtonMenuItem(actions[i]);
				menuItem.setSelected(i == 0);
				menuItem.setMnemonic(((String) actions[i].getValue(Action.NAME)).charAt(0));
				menu.add(menuItem);
				menuButtonGroup.add(menuItem);
			}
			return menu;
		}

		private JMenu createHelpMenu() {
			Action aboutAction = new AbstractAction("About...") {
				public void actionPerformed(ActionEvent e) {
					// The dialog is owned by the main window and shows the version from Constants.
					JOptionPane.showMessageDialog(
							mainWindow,
							"Calculator (Version " + Constants.VERSION + ")\n" +
							"by Jordan Ellis",
							"About Calculator",
							JOptionPane.PLAIN_MESSAGE
					);
				}
			};
			JMenuItem aboutMenuItem = new JMenuItem(aboutAction);
			aboutMenuItem.setMnemonic('A');

			JMenu menu = new JMenu("Help");
			menu.setMnemonic('H');
			menu.add(aboutMenuItem);
			return menu;
		}
	}

	private class EnterAction extends AbstractAction {

		@Override
		public void actionPerformed(ActionEvent e) {
			String input = inputTextField.getText();
			// Empty input does nothing but restore focus; whitespace-only input is not empty and
			// goes to the processor.
			if (!input.isEmpty()) {
				// Each entry appears as the input line in blue, then a four-space indent followed
				// by the result or "Done" in black, or by the error message in red.
				appendToOutput(input + '\n', INPUT_STYLE_NAME);

				appendToOutput("    ", OUTPUT_STYLE_NAME);

				try {
					MagicNumber result = processor.evaluate(input);
					if (result != null) {
						appendToOutput(formatNumber(result) + '\n', OUTPUT_STYLE_NAME);
					} else {
						appendToOutput("Done\n", OUTPUT_STYLE_NAME);
					}
					// A successful evaluation may have defined a variable or function or changed
					// ans, so both tables are refreshed, rows and scroll size included.
					((AbstractTableModel) variableTable.getModel()).fireTableDataChanged();
					((AbstractTableModel) functionTable.getModel()).fireTableDataChanged();
				} catch (CalcException ex) {
					appendToOutput(ex.getMessage() + '\n', ERROR_STYLE_NAME);
				}

				// The input is added to history even when evaluation failed, so a bad expression
				// can be recalled and edited.
				inputTextField.addToHistory(input);
				inputTextField.setText("");
			}
			inputTextField.requestFocus();
		}

		/**
		 * Inserts at the document's current length, so text always goes on the end, in the named
		 * style.
		 */
		private void appendToOutput(String text, String styleName) {
			StyledDocument outputTextDocument = outputTextPane.getStyledDocument();
			try {
				outputTextDocument.insertString(
						outputTextDocument.getLength(),
						text,
						outputTextDocument.getStyle(styleName));
			} catch (BadLocationException ex) {
				// actionPerformed cannot throw a checked exception, so the BadLocationException is
				// wrapped in an unchecked one.
				throw new RuntimeException(ex);
			}
		}
	}

	/**
	 * A text field with a command history: historyIndex ranges from 0 to history.size(), and the
	 * value size() means "past the newest entry" and is shown as an empty field.
	 */
	private class InputTextField extends JTextField implements KeyListener {

		private final List<String> history = new ArrayList<String>();
		private int historyIndex;

		public InputTextField() {
			historyIndex = 0;

			// With history [a, b] and index 2, Up shows b, then a, then does nothing; Down then
			// shows b, then clears the field, then does nothing.
			getInputMap().put(KeyStroke.getKeyStroke("UP"), "Up");
			getActionMap().put("Up", new AbstractAction() {
				public void actionPerformed(ActionEvent e) {
					if (historyIndex > 0) {
						--historyIndex;
						setText(history.get(historyIndex));
					}
				}
			});

			getInputMap().put(KeyStroke.getKeyStroke("DOWN"), "Down");
			getActionMap().put("Down", new AbstractAction() {
				public void actionPerformed(ActionEvent e) {
					if (historyIndex < history.size()) {
						++historyIndex;
						if (historyIndex == history.size()) {
							setText("");
						} else {
							setText(history.get(historyIndex));
						}
					}
				}
			});

			// The field registers itself as a key listener so that keyTyped sees each typed
			// character.
			addKeyListener(this);
		}

		/**
		 * An input that repeats the previous entry is not stored again. Either way the cursor goes
		 * back past the newest entry, so the next Up recalls that entry first.
		 */
		public void addToHistory(String text) {
			// Only consecutive repeats are dropped: entering x, y, x stores all three.
			if (history.isEmpty()
					|| !history.get(history.size()-1).equals(text)) {
				history.add(text);
			}
			historyIndex = history.size();
		}

		public void clearHistory() {
			history.clear();
			// After clearing, the index is 0, which is also the size, so Up and Down do nothing.
			historyIndex = history.size();
		}

		/**
		 * Listeners run before the default typing action inserts the character, so in an empty
		 * field, once ans exists, typing '+' produces "ans+". A field that already holds text, or
		 * any other character, is left alone.
		 */
		public void keyTyped(KeyEvent e) {
			if (getText().isEmpty()
					&& environment.getLastResult() != null) {
				switch (e.getKeyChar()) {
					case '!':
					case '*':
					case '+':
					case '-':
					case '/':
						setText("ans");
						break;
				}
			}
		}

		public void keyPressed(KeyEvent e) {
			// nothing to do here
		}

		public void keyReleased(KeyEvent e) {
			// nothing to do here
		}
	}

	/**
	 * Row 0 is always ans and is shown as "Undefined" while no result exists; rows 1 to n are
	 * variables in the map's name order. With variables x and y there are three rows, and row 2
	 * skips one entry to reach y.
	 */
	private class VariableTableModel extends AbstractTableModel {

		public int getRowCount() {
			return environment.getVariableMap().size() + 1;
		}

		public int getColumnCount() {
			return 2;
		}

		@Override
		public String getColumnName(int columnIndex) {
			switch (columnIndex) {
				case 0:  return "Name";
				case 1:  return "Value";
				default: throw new IndexOutOfBoundsException("Invalid column: " + columnIndex);
			}
		}

		public Object getValueAt(int rowIndex, int columnIndex) {
			// The row and column are both checked against the current counts before any lookup.
			Preconditions.checkIndex(rowIndex, 0, getRowCount());
			Preconditions.checkIndex(columnIndex, 0, getColumnCount());
			if (rowIndex == 0) {
				MagicNumber lastResult = environment.getLastResult();
				switch (columnIndex) {
					case 0:  return "ans";
					case 1:  return (lastResult == null) ? "Undefined" : formatNumber(lastResult);
					default: throw new AssertionError();
				}
			} else {
				Iterator<Map.Entry<String, MagicNumber>> iterator =
						environment.getVariableMap().entrySet().iterator();
				// One is subtracted because row 0 is ans rather than a map entry.
				skip(iterator, rowIndex-1);
				Map.Entry<String, MagicNumber> entry = iterator.next();
				switch (columnIndex) {
					case 0:  return entry.getKey();
					case 1:  return formatNumber(entry.getValue());
					default: throw new AssertionError();
				}
			}
		}
	}

	/**
	 * Unlike the variable table, there is no ans row: row i is the i-th function, shown as its
	 * name(params) signature and its stored text.
	 */
	private class FunctionTableModel extends AbstractTableModel {

		public int getRowCount() {
			return environment.getFunctionMap().size();
		}

		public int getColumnCount() {
			return 2;
		}

		@Override
		public String getColumnName(int columnIndex) {
			switch (columnIndex) {
				case 0:  return "Name";
				case 1:  return "Value";
				default: throw new IndexOutOfBoundsException("Invalid column: " + columnIndex);
			}
		}

		public Object getValueAt(int rowIndex, int columnIndex) {
			Preconditions.checkIndex(rowIndex, 0, getRowCount());
			Preconditions.checkIndex(columnIndex, 0, getColumnCount());
			Iterator<FunctionValue> iterator =
					environment.getFunctionMap().values().iterator();
			// No offset is needed here because rows map directly to the functions in the map's
			// order.
			skip(iterator, rowIndex);
			FunctionValue entry = iterator.next();
			switch (columnIndex) {
				case 0:  return entry.toString();
				case 1:  return entry.getText();
				default: throw new AssertionError();
			}
		}
	}
}
