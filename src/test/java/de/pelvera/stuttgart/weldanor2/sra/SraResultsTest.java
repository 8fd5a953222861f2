/*
 * Checks two things. First, the parsing of an hourly results file into one averaged row per result
 * column. Second, the lookup of irradiance by orientation in an irregular table whose entries are
 * keyed by facet id.
 */
package de.pelvera.stuttgart.weldanor2.sra;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import de.pelvera.stuttgart.weldanor2.datastructure.attributes.ShortWaveIrradiance;
import de.pelvera.stuttgart.weldanor2.datastructure.irradiance.CalculationModel;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The parsing of SRA's hourly results into monthly means, and the lookup of the nearest dome facet. */
class SraResultsTest {

	@TempDir
	Path cache;

	@Test
	void averagesHourlyResultsWithNightNansAsZero() throws Exception {
		// The header names one result per tab-separated column, and each name becomes the key of a
		// row in the averaged file.
		List<String> lines = new ArrayList<>(List.of("#0:Wall:17\t0:Roof:180030"));
		// Adds 8760 hourly rows that alternate between 100/-nan and 300/24. Every month has an
		// even number of hours, so each month averages (100 + 300) / 2 = 200 for the wall and,
		// with -nan counted as 0, (0 + 24) / 2 = 12 for the roof. Each output row holds thirteen
		// such values.
		for (int h = 0; h < 8760; h++) {
			lines.add(h % 2 == 0 ? "100\t-nan" : "300\t24");
		}
		Path hourly = Files.write(cache.resolve("scene_SRA_SW.out"), lines);
		Path average = cache.resolve("scene_SRA_SW_average.out");
		SimplifiedRadiosityAlgorithmProcessor processor = new SimplifiedRadiosityAlgorithmProcessor(p -> { }, cache);

		processor.parseSRAResults(hourly, average);
		assertEquals(List.of("0:Wall:17;200;200;200;200;200;200;200;200;200;200;200;200;200",
				"0:Roof:180030;12;12;12;12;12;12;12;12;12;12;12;12;12"), Files.readAllLines(average));
		// Parsing deletes the hourly input.
		assertFalse(Files.exists(hourly), "hourly file is removed unless kept");

		// With 8759 rows the year is incomplete, and no average file is written.
		lines.remove(lines.size() - 1);
		Files.write(hourly, lines);
		Files.delete(average);
		processor.parseSRAResults(hourly, average);
		assertFalse(Files.exists(average), "an incomplete year is not averaged");
	}

	@Test
	void domeFacetIdsGiveOrientationsAndTheNearestOneIsUsed() {
		IrregularIrradianceTable table = new IrregularIrradianceTable(97, CalculationModel.SRA);
		// Three facets with distinct monthly values; each queried orientation must resolve to the
		// facet whose value is expected.
		table.loadIrregularRadiationTable(Map.of(0L, months(50), 180030L, months(120), 270090L, months(70)));

		assertEquals(120, table.getIrradiances(175, 35).get(0));
		assertEquals(70, table.getIrradiances(265, 85).get(0));
		assertEquals(50, table.getIrradiances(180, 0).get(0));
	}

	/**
	 * Twelve equal monthly values.
	 */
	static ShortWaveIrradiance months(int value) {
		ShortWaveIrradiance irradiance = new ShortWaveIrradiance();
		irradiance.addAll(Collections.nCopies(12, value));
		return irradiance;
	}
}
