/*
 * Runs a small calculator dialog whose result is written into the EditText given to the
 * constructor. The constructor builds the dialog and wires every button, and the listeners share
 * one state: the expression text value, the pending operator action, and the last result. value
 * holds at most one binary operation of the form number-operator-number. Pressing an operator
 * while one is pending first evaluates it, so input is worked out left to right with no
 * precedence. For example, 2+3x4 gives 5 and then 20.
 */
package mic.app.gastosdiarios.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import mic.app.gastosdiarios.R;

public class Calculator {

	private static final String TAG = "CALCULATOR";
	private static final int ADDITION = 1;
	private static final int SUBTRACTION = 2;
	private static final int MULTIPLICATION = 3;
	private static final int DIVISION = 4;
	/**
	 * Marks that no operator is pending; getOperator maps it to an empty string.
	 */
	private static final int NO_ACTION = -2;

	private Function func;
	private TextView textResult;
	private TextView textOperator;
	private Dialog dlg;
	private int action = NO_ACTION;
	private double amount1 = 0;
	private double amount2 = 0;
	/**
	 * The last computed value; getAmount1 falls back to it when no first operand can be split off
	 * from value.
	 */
	private double result = 0;
	/**
	 * The expression exactly as shown in textResult, for example "-5-3". The editing listeners
	 * append to it and trim it, and setCalculation replaces it with the rounded result.
	 */
	private String value;

	public Calculator(final EditText editText, Context context, Activity activity) {
		value = editText.getText().toString();
		// On a finishing activity the constructor stops here, so no dialog is built or shown.
		if (activity.isFinishing()) return;
		func = new Function(context);
		CustomDialog customDialog = new CustomDialog(context, activity);
		dlg = customDialog.buildDialog(R.layout.dialog_calculator);
		textOperator = customDialog.setCalculatorTextResult(R.id.textOperator);
		textResult = customDialog.setCalculatorTextResult(R.id.textResult);
		Button buttonClear = (Button) dlg.findViewById(R.id.buttonClear);
		Button buttonResult = (Button) dlg.findViewById(R.id.buttonResult);
		ImageView imageDelete = customDialog.setCalculatorImageDelete(R.id.imageDelete);
		Button buttonSign = customDialog.setCalculatorButtonOperator(R.id.buttonSign);
		Button buttonDivide = customDialog.setCalculatorButtonOperator(R.id.buttonDivide);
		Button buttonMultiply = customDialog.setCalculatorButtonOperator(R.id.buttonMultiply);
		Button buttonAdd = customDialog.setCalculatorButtonOperator(R.id.buttonAdd);
		Button buttonDeduct = customDialog.setCalculatorButtonOperator(R.id.buttonDeduct);
		Button buttonPoint = customDialog.setCalculatorButtonNumber(R.id.buttonPoint);
		Button button0 = customDialog.setCalculatorButtonNumber(R.id.button0);
		Button button1 = customDialog.setCalculatorButtonNumber(R.id.button1);
		Button button2 = customDialog.setCalculatorButtonNumber(R.id.button2);
		Button button3 = customDialog.setCalculatorButtonNumber(R.id.button3);
		Button button4 = customDialog.setCalculatorButtonNumber(R.id.button4);
		Button button5 = customDialog.setCalculatorButtonNumber(R.id.button5);
		Button button6 = customDialog.setCalculatorButtonNumber(R.id.button6);
		Button button7 = customDialog.setCalculatorButtonNumber(R.id.button7);
		Button button8 = customDialog.setCalculatorButtonNumber(R.id.button8);
		Button button9 = customDialog.setCalculatorButtonNumber(R.id.button9);
		Button buttonYes = customDialog.setButtonDialog(R.id.buttonYes);
		Button buttonNo = customDialog.setButtonDialog(R.id.buttonNo);

		// set the value into textResult
		textOperator.setText("");
		textResult.setText(String.valueOf(value));

		// clear memory and views text
		buttonClear.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				setClear();
			}
		});
		
		// delete the last character
		imageDelete.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				if (!value.isEmpty()) {
					// Removing the pending operator symbol also drops the pending operation.
					if (action != NO_ACTION && isEndOperator()) action = NO_ACTION;
					value = value.substring(0, value.length() - 1);
					textResult.setText(String.valueOf(value));
				}
			}
		});

		// change the sign of the number in the text result
		buttonSign.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				if (!value.isEmpty()) {
					// A pending operation with a second operand is worked out first.
					if (action != NO_ACTION && !isEndOperator()) {
						setCalculation();
						action = NO_ACTION;
					}
					// Stores the negated number in amount1 and puts its rounded text back into
					// value.
					amount1 = func.strToDouble(value) * -1;
					value = func.roundDouble(amount1);
					textResult.setText(String.valueOf(value));
					textOperator.setText("\u00B1");
				}
			}
		});

		// set action DIVIDE
		buttonDivide.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				addAction(DIVISION);
			}
		});

		// set action MULTIPLY
		buttonMultiply.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				addAction(MULTIPLICATION);
			}
		});

		// set action ADD
		buttonAdd.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				addAction(ADDITION);
			}
		});

		// set action DEDUCT
		buttonDeduct.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				addAction(SUBTRACTION);
			}
		});

		// set result
		buttonResult.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// As on "Yes", only a pending operation is worked out; a plain number stays.
				if (action != NO_ACTION) setCalculation();
				action = NO_ACTION;
			}
		});

		// set number point
		buttonPoint.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// A point straight after an operator is ignored.
				if (isEndOperator()) return;
				addNumber(".");
			}
		});

		// set number 0
		button0.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				addNumber("0");
			}
		});

		// set number 1
		button1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				addNumber("1");
			}
		});

		// set number 2
		button2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				addNumber("2");
			}
		});

		// set number 3
		button3.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				addNumber("3");
			}
		});

		// set number 4
		button4.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				addNumber("4");
			}
		});

		// set number 5
		button5.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				addNumber("5");
			}
		});

		// set number 6
		button6.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				addNumber("6");
			}
		});

		// set number 7
		button7.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				addNumber("7");
			}
		});

		// set number 8
		button8.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				addNumber("8");
			}
		});

		// set number 9
		button9.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				addNumber("9");
			}
		});

		// Yes > set the result into Expense or Income amount
		// if an operation is pending, it is calculated first
		buttonYes.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// As with the result button, a plain number with no pending operator is copied
				// unchanged.
				if (action != NO_ACTION) {
					setCalculation();
				}
				// Copies the displayed text rather than value; after setCalculation both hold the
				// same rounded result.
				editText.setText(textResult.getText().toString());
				dlg.dismiss();
			}
		});

		// No > ignore the result
		buttonNo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				dlg.dismiss();
			}
		});
		dlg.show();
	}

	// get the signal (operator) from action
	private String getOperator(int actionCode) {
		String operator = "";
		switch (actionCode) {
			case ADDITION: operator = "+"; break;
			case SUBTRACTION: operator = "-"; break;
			case MULTIPLICATION: operator = "x"; break;
			case DIVISION: operator = "\u00F7"; break;
		}
		return operator;
	}

	// index of the operator, skipping a leading minus sign of the first number
	private int getOperatorIndex() {
		String operator = getOperator(action);
		// Searching from index 1 skips a leading minus, so in "-5-3" the SUBTRACTION operator is
		// found at 2, not 0. With no action the operator is empty, and indexOf("") returns 0.
		return operator.isEmpty() ? value.indexOf(operator) : value.indexOf(operator, 1);
	}

	// add action
	private void addAction(int actionCode) {
		// An operator on an empty expression is ignored, so value never starts with one.
		if (value.isEmpty()) return;
		Log.i(TAG, "addAction() > this action: " + getOperator(actionCode));
		if (action == ADDITION || action == SUBTRACTION || action == MULTIPLICATION || action == DIVISION) {
			Log.i(TAG, "addAction() > last action: " + getOperator(action));
			// Chaining: "2+3" followed by x first becomes "5", and then "5x".
			setCalculation();
		}
		action = actionCode;
		value += getOperator(action);
		textResult.setText(String.valueOf(value));
		textOperator.setText(getOperator(action));
	}
	
	// add number
	private void addNumber(String number) {
		if (value.isEmpty() && number.equals(".")) {
			// A point as the first character is dropped; value stays empty and only the display is
			// cleared.
			textResult.setText("");
		} else {
			value += number;
			textResult.setText(String.valueOf(value));
		}
	}

	// get amount1 from expression
	private double getAmount1() {
		double amount = 0;
		if (!value.isEmpty()) {
			int index = getOperatorIndex();
			// Only a positive index splits off a first operand. For a missing operator (-1) or no
			// action (0), the previous result is used instead.
			if (index > 0) {
				String number = value.substring(0, index);
				amount = func.strToDouble(number);
			} else {
				Log.i(TAG, "getAmount1() > value: " + value + ", index: " + index);
				amount = result;
			}
		}
		return amount;
	}

	// get amount2 from expression
	private double getAmount2() {
		double amount = 0;
		if (!value.isEmpty()) {
			int index = getOperatorIndex();
			int length = value.length();
			if (index > 0 && length > 0) {
				// The text after the operator is the second operand; "-5-3" gives "3".
				String number = value.substring(index + 1, length);
				amount = func.strToDouble(number);
			} else {
				Log.i(TAG, "getAmount2() > value: " + value + ", index: " + index);
			}
		}
		return amount;
	}

	// check if there is operator at the last position
	private boolean isEndOperator() {
		if (value.isEmpty()) return false;
		int length = value.length();
		// Takes the last character and compares it with the four symbols that getOperator
		// produces.
		String symbol = value.substring(length - 1, length);
		return symbol.equals("+")
				|| symbol.equals("-")
				|| symbol.equals("x")
				|| symbol.equals("\u00F7");
	}

	// set the result
	private void setCalculation() {
		if (value.isEmpty()) return;
		amount1 = getAmount1();
		amount2 = getAmount2();
		switch (action) {
			case Calculator.ADDITION: result = (amount1 + amount2); break;
			case Calculator.SUBTRACTION: result = (amount1 - amount2); break;
			case Calculator.MULTIPLICATION: result = (amount1 * amount2); break;
			// Division is done on doubles, so a zero divisor gives Infinity or NaN rather than an
			// exception.
			case Calculator.DIVISION: result = (amount1 / amount2); break;
		}
		Log.i(TAG, "setCalculation(): " + amount1 + " " + getOperator(action) + " " + amount2 + " = " + result);
		// The rounded result replaces the whole expression, so it becomes the first operand of any
		// next operation. For example, "-5-3" becomes the text for -8.
		value = func.roundDouble(result);
		textResult.setText(value);
		textOperator.setText("=");
	}

	// clear result
	private void setClear() {
		Log.i(TAG, "setClear() > Clear all!");
		// Resets every piece of state to match a freshly opened empty calculator; a dialog opened
		// from text starts from that text instead.
		action = NO_ACTION;
		amount1 = 0;
		amount2 = 0;
		result = 0;
		value = "";
		textResult.setText("");
		textOperator.setText("");
	}
}
