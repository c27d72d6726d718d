package syteto.utils;

/**
 * A text taken as a number if it is one (leading and trailing blanks ignored), for the numeric
 * checks of inner loop conditions.
 */
public class ConvertToDoubleNumber {

    private boolean number = false;
    private double value = 0;

    public ConvertToDoubleNumber(String text) {
        if (text != null) {
            try {
                value = Double.parseDouble(text.trim());
                number = !Double.isNaN(value);
            } catch (NumberFormatException e) {
                number = false;
            }
        }
    }

    public boolean isNumber() {
        return number;
    }

    /** The number, 0 if the text is none. */
    public double getValue() {
        return value;
    }
}
