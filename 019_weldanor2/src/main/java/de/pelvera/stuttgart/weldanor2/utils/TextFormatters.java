/*
 * Factory methods that build JavaFX TextFormatters, each pairing a StringConverter with a Change
 * filter. The filter rejects an edit, by returning null, when the resulting text will not parse;
 * the converter turns committed text into a value and back. Every formatter except stringFormatter
 * starts with a null value. The number formats use the default locale, which is read once when the
 * class loads.
 */
package de.pelvera.stuttgart.weldanor2.utils;

import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.Locale;
import java.util.function.UnaryOperator;

import javafx.scene.control.TextFormatter;
import javafx.scene.control.TextFormatter.Change;
import javafx.util.StringConverter;
import javafx.util.converter.IntegerStringConverter;
import javafx.util.converter.LongStringConverter;

public class TextFormatters {

	public static TextFormatter<Number> numberFormatter(int decimals) {
		// The filter is given whether decimals > 0. With zero decimals it also checks the text
		// against the integer format.
		return new TextFormatter<Number>(new NumberToStringConverter(decimals), null, new NumberFilter(decimals > 0));
	}
	
	public static TextFormatter<Double> doubleFormatter() {
		return new TextFormatter<Double>(new DoubleToStringConverter(), null, new DoubleFilter());
	}
	
	public static TextFormatter<Double> doubleFormatter(int decimals) {
		return new TextFormatter<Double>(new DoubleToStringConverter(decimals), null, new DoubleFilter());
	}
	
	public static TextFormatter<Number> percentageFormatter() {
		return new TextFormatter<Number>(new PercentageConverter(), null, new PercentageFilter());
	}
	
	public static TextFormatter<Long> longFormatter() {
		return new TextFormatter<Long>(new LongStringConverter(), null, new LongFilter());
	}
	
	public static TextFormatter<Integer> intFormatter() {
		return new TextFormatter<Integer>(new IntegerStringConverter(), null, new IntegerFilter());
	}
	
	
	/**
	 * These static formats are shared by all converters and filters below.
	 */
	private static final Locale LOCALE = Locale.getDefault();
	private static final NumberFormat FORMAT = NumberFormat.getNumberInstance(LOCALE);
	private static final NumberFormat INTEGERFORMAT = NumberFormat.getIntegerInstance(LOCALE);
	private static final NumberFormat PERCENTAGEFORMAT = NumberFormat.getPercentInstance(LOCALE);

	public static class NumberToStringConverter extends StringConverter<Number> {
		
		private int decimals;
		/**
		 * Each instance has its own format because the number of fraction digits differs per
		 * converter.
		 */
		private NumberFormat format = NumberFormat.getNumberInstance(LOCALE);
		
		public NumberToStringConverter(int decimals) {
			super();
			this.decimals = decimals;
			format.setMinimumFractionDigits(decimals);
			format.setMaximumFractionDigits(decimals);
			format.setRoundingMode(RoundingMode.HALF_UP);
		}
		
		@Override
		public String toString(Number object) {
			// With zero decimals the value is truncated by intValue and the grouping separators
			// are stripped. For example, in an English locale 12345.7 gives "12,345" and then
			// "12345".
			return object == null ? "" : decimals > 0 ? format.format(object.doubleValue()) : INTEGERFORMAT.format(object.intValue()).replace(".", "").replace(",", "");
		}

		@Override
		public Number fromString(String string) {
			try {
				// Text that fails to parse gives null instead of an exception.
				return string.isEmpty() ? null : decimals > 0 ? format.parse(string).doubleValue() : INTEGERFORMAT.parse(string).intValue();
			} catch (Exception e) {
				return null;
			}
		}
		
	}

	public static class DoubleToStringConverter extends StringConverter<Double> {
		
		int decimals;
		private NumberFormat format = NumberFormat.getNumberInstance(LOCALE);
		
		public DoubleToStringConverter() {
			this(2);
		}
		
		public DoubleToStringConverter(int decimals) {
			super();
			this.decimals = decimals;
			format.setMinimumFractionDigits(decimals);
			format.setMaximumFractionDigits(decimals);
		}

		@Override
		public String toString(Double object) {
			return object == null ? "" : format.format(object);
		}

		@Override
		public Double fromString(String string) {
			try {
				// Parsing uses the shared format, and the result is then rounded to the
				// converter's decimals. With 2 decimals, 1.236 becomes round(123.6) = 124, divided
				// by 100, which is 1.24.
				return string.isEmpty() ? null : removeDecimals(FORMAT.parse(string).doubleValue());
			} catch (Exception e) {
				return null;
			}
		}
		
		private Double removeDecimals(Double d) {
			double tenPower = Math.pow(10, decimals);
			return Math.round(tenPower * d)/tenPower;
		}

	}
	
	public static class PercentageConverter extends StringConverter<Number> {

		@Override
		public String toString(Number object) {
			return object == null ? "" : PERCENTAGEFORMAT.format(object);
		}

		@Override
		public Double fromString(String string) {
			try {
				// "50%" gives 0.5, "%" alone gives null, and "0.5" without a sign is returned
				// unchanged as 0.5.
				if(string.endsWith("%"))
					return string.equals("%") ? null : FORMAT.parse(string.replace("%", "")).doubleValue() / 100;
				else
					return string.isEmpty() ? null : FORMAT.parse(string).doubleValue();
			} catch (Exception e) {
				return null;
			}
		}
		
	}
	
	public static class StringToStringConverter extends StringConverter<String> {

		@Override
		public String toString(String object) {
			return object == null ? "" : object;
		}

		@Override
		public String fromString(String string) {
			return string.isEmpty() ? null : string;
		}

	}
	
	public static TextFormatter<Number> yearFormatter() {
		return new TextFormatter<Number>(new YearToStringConverter(), null, new LongFilter());
	}
	
	public static TextFormatter<String> stringFormatter() {
		return new TextFormatter<String>(new StringToStringConverter(), "");
	}
	
	public static class YearToStringConverter extends StringConverter<Number> {

		@Override
		public String toString(Number object) {
			if (object == null)
				return "";
			final int year = object.intValue();
			// Both int limits show as an empty field. Since fromString maps empty text to
			// Integer.MAX_VALUE, an empty field stays empty after a round trip.
			return year == Integer.MIN_VALUE || year == Integer.MAX_VALUE ? "" : String.valueOf(year);
		}

		@Override
		public Long fromString(String string) {
			return string.isEmpty() ? (long) Integer.MAX_VALUE : Long.parseLong(string);
		}

	}
	
	public static class NumberFilter implements UnaryOperator<Change> {
		
		private Boolean isDec;
		
		public NumberFilter(Boolean isDec) {
			this.isDec = isDec;
		}
		
		@Override
		public Change apply(Change t) {
			String newText = t.getControlNewText();
			if (newText.isEmpty())
				return t;
            try {
            	// NumberFormat.parse reads only a leading number, so text such as "12a" still
            	// passes these checks.
            	if(!isDec)
            		INTEGERFORMAT.parse(t.getControlNewText());
                FORMAT.parse(t.getControlNewText());
            } catch (Exception e) {
                return null;
            }
            return t;
		}
		
	}
	
	public static class DoubleFilter implements UnaryOperator<Change> {

		@Override
		public Change apply(Change t) {
			String newText = t.getControlNewText();
			if (newText.isEmpty())
				return t;
            try {
                FORMAT.parse(t.getControlNewText());
            } catch (Exception e) {
                return null;
            }
            
            return t;
		}
		
	}
	
	public static class PercentageFilter implements UnaryOperator<Change> {

		@Override
		public Change apply(Change t) {
			String newText = t.getControlNewText();
			// An empty field or a lone "%" is let through so the user can clear the field.
			if (newText.isEmpty() || newText.equals("%"))
				return t;
            try {
                FORMAT.parse(t.getControlNewText());
            } catch (Exception e) {
                return null;
            }
            // The sign is appended to the inserted text when the new text lacks it, so typing "5"
            // into an empty field yields "5%".
            if(!t.getControlNewText().endsWith("%"))
            	t.setText(t.getText().concat("%"));
            
            return t;
		}
		
	}
	
	public static class LongFilter implements UnaryOperator<Change> {

		@Override
		public Change apply(Change t) {
			String newText = t.getControlNewText();
			if (newText.isEmpty())
				return t;
            try {
                // Only plain digits with an optional sign within the long range pass. Grouping
                // separators fail, and so does a 20-digit number.
                Long.parseLong(t.getControlNewText());
            } catch (Exception e) {
                return null;
            }
            return t;
		}
		
	}
	
	public static class IntegerFilter implements UnaryOperator<Change> {

		@Override
		public Change apply(Change t) {
			String newText = t.getControlNewText();
			if (newText.isEmpty())
				return t;
            try {
                // Same rule as the long filter, but limited to the int range, so "3000000000" is
                // rejected.
                Integer.parseInt(t.getControlNewText());
            } catch (Exception e) {
                return null;
            }
            return t;
		}
		
	}
}
