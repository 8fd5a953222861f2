package de.pelvera.stuttgart.weldanor2.utils;

import java.util.function.Function;

/**
 * One column of a CSV export: its label and how its value is taken from an item.
 *
 * @param <T> the type of the exported items
 */
public class CSVData<T> {

	public String label;
	public final Function<T, ?> function;

	public CSVData(String label, Function<T, ?> function) {
		this.label = label;
		this.function = function;
	}
}
