/*
 * Formats doubles with exactly the given number of fraction digits, rounding half up, without
 * grouping and with the locale's decimal separator; German locale with 2 decimals turns 3.14159
 * into "3,14".
 */
package de.pelvera.stuttgart.weldanor2.energy.loadprofile;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

final class CsvNumberFormatter {

	private final DecimalFormat format;

	CsvNumberFormatter(Locale locale, int decimals) {
		format = new DecimalFormat("0", DecimalFormatSymbols.getInstance(locale));
		format.setMinimumFractionDigits(decimals);
		format.setMaximumFractionDigits(decimals);
		format.setGroupingUsed(false);
		format.setRoundingMode(RoundingMode.HALF_UP);
	}

	String format(double value) {
		return format.format(value);
	}

}
