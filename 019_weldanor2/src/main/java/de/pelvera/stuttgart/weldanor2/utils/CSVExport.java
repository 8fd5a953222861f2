package de.pelvera.stuttgart.weldanor2.utils;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Writes items as a CSV file (separator ';'), one column for each of its {@link CSVData}.
 *
 * @param <T> the type of the exported items
 */
public class CSVExport<T> {

	private static final Logger logger = LoggerFactory.getLogger(CSVExport.class);
	private static final String CSV_SEPARATOR = ";";

	public final List<CSVData<T>> dataList = new ArrayList<>();
	private String fileName;

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	/** Writes the items to <code>&lt;file name or title&gt;.csv</code> in the folder. */
	public void write(List<? extends T> items, Path folder, String title) {
		List<String> categories = dataList.stream().map(d -> d.label).collect(Collectors.toList());
		List<List<Object>> rows = new ArrayList<>();
		for (T item : items) {
			List<Object> row = new ArrayList<>();
			for (CSVData<T> data : dataList) {
				row.add(data.function.apply(item));
			}
			rows.add(row);
		}
		export(categories, rows, folder.resolve((fileName != null ? fileName : title) + ".csv").toFile());
	}

	public static void export(List<String> categories, List<List<Object>> rows, File file) {
		try (PrintWriter writer = new PrintWriter(file, StandardCharsets.UTF_8)) {
			writer.println(String.join(CSV_SEPARATOR, categories));
			for (List<Object> row : rows) {
				writer.println(row.stream().map(v -> v == null ? "" : v.toString())
						.collect(Collectors.joining(CSV_SEPARATOR)));
			}
		} catch (IOException ex) {
			logger.error("Could not write {}", file, ex);
		}
	}
}
