/*
 * A PrintWriter that writes UTF-8 and begins the output with a byte order mark, plus static
 * readers that remove a leading mark when reading.
 */
package de.pelvera.stuttgart.weldanor2.utils;

import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

public class UTF8WithBOM extends PrintWriter {

	private static final Charset UTF_8 = StandardCharsets.UTF_8;
	private static final char UTF8_BOM = '\uFEFF';
	public static final String CSV_SEPARATOR = ";";

	public UTF8WithBOM(Path path) throws IOException {
		super(Files.newBufferedWriter(path, UTF_8));
		// The mark is written first so it comes before any text a caller writes.
		this.write(UTF8_BOM);
	}

	public static String read(Path path) throws IOException {
		byte[] encoded = Files.readAllBytes(path);
		return removeBOM(new String(encoded, UTF_8));
	}

	public static List<String> readAllLines(Path path) throws IOException {
		// Files.readAllLines decodes as UTF-8, so a mark can only appear at the start of the first
		// line.
		List<String> allLines = Files.readAllLines(path);
		if (!allLines.isEmpty())
			allLines.set(0, removeBOM(allLines.get(0)));
		return allLines;
	}

	private static String removeBOM(String input) {
		// \A anchors the match to the start of the input, so a mark elsewhere in the text is kept.
		return input.replaceAll("\\A" + UTF8_BOM, "");
	}
}
