/*
 * Holds shared static formatters for currency, currency with up to three decimals, integers,
 * one-decimal numbers and short dates, created once in declaration order. The three-decimal
 * formatter is mutable shared state. setMaxFractionDigits changes what formatDefault,
 * formatDefaultNullable and formatDigitsOnly return for all later callers, including the product
 * price text built elsewhere in this package.
 */
package app.display;

import java.math.RoundingMode;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.Date;

public class NumberDisplayFormat {

    private static final NumberFormat currencyFormat = createCurrencyFormat();

    private static final NumberFormat preciseFormat;

    static {
        preciseFormat = createCurrencyFormat();
        // The currency's minimum fraction digits stay in force. In a two-decimal currency, 2.5
        // shows two decimals, while 2.12345 rounds HALF_UP to 2.123.
        preciseFormat.setMaximumFractionDigits(3);
    }

    /**
     * Uses the default HALF_EVEN rounding, so formatWholeNumber(2.5) gives 2 and 3.5 gives 4.
     */
    private static final NumberFormat integerFormat = NumberFormat.getIntegerInstance();
    private static final NumberFormat decimalFormat;
    static {
        decimalFormat = NumberFormat.getNumberInstance();
        // Exactly one decimal with HALF_UP, so 2.25 gives 2.3.
        decimalFormat.setMinimumFractionDigits(1);
        decimalFormat.setMaximumFractionDigits(1);
        decimalFormat.setRoundingMode(RoundingMode.HALF_UP);
    }

    private static final DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.SHORT);

    public static String formatDigitsOnly(double value) {
        String strValue = formatDefault(value);
        StringBuilder builder = new StringBuilder();

        // Keeps digits, signs and both separators while dropping currency symbols and spaces; for
        // example, $1,234.50 becomes 1,234.50.
        for (char ch : strValue.toCharArray()) {
            boolean incl = Character.isDigit(ch);
            if (!incl) {
                switch (ch) {
                    case '+':
                    case ',':
                    case '-':
                    case '.':
                        incl = true;
                        break;
                }
            }
            if (incl) {
                builder.append(ch);
            }
        }
        return builder.toString();
    }

    private static NumberFormat createCurrencyFormat() {
        NumberFormat numberFormat = NumberFormat.getCurrencyInstance();
        numberFormat.setRoundingMode(RoundingMode.HALF_UP);
        return numberFormat;
    }

    public static String formatCurrency(double number) {
        return currencyFormat.format(number);
    }

    public static String formatCurrencyNullable(Double number) {
        return number != null ? currencyFormat.format(number.doubleValue()) : "";
    }

    public static String formatDate(Date date) {
        return date != null ? dateFormat.format(date) : "";
    }

    public static String formatDecimal(double number) {
        return decimalFormat.format(number);
    }

    public static String formatWholeNumber(double number) {
        return integerFormat.format(number);
    }
    public static String formatQuantity(int number) {
        return integerFormat.format(number);
    }

    public static String formatDefault(double number) {
        return preciseFormat.format(number);
    }

    public static String formatDefaultNullable(Double number) {
        return number != null ? preciseFormat.format(number.doubleValue()) : "";
    }

    public static void setMaxFractionDigits(int number) {
        preciseFormat.setMaximumFractionDigits(number);
    }
}
