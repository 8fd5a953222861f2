/*
 * Checks the viewer data that a collector builds for the example quarter. Buildings are first
 * coloured by construction year, then surfaces are coloured by shadow after a shadow run on the
 * same model. viewerData turns a model and a converter file into the data for one moment.
 * colorIndexOf finds which colour group holds a given object.
 */
package de.brideza.simstadtworkflowsteps.viewer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.brideza.weldanor.viewer.JavafxViewerData;
import de.brideza.weldanor.viewer.converter.Converter;
import de.pelvera.stuttgart.weldanor2.datastructure.WeldaNorModel;
import de.pelvera.stuttgart.weldanor2.datastructure.WeldaNorObject;
import de.pelvera.stuttgart.weldanor2.parsers.BuildingPartHandling;

import eu.weldanor.citygml.steps.ImportCityGmlTest;
import eu.weldanor.shadow.processor.ShadowProcessingConfiguration;
import eu.weldanor.shadow.processor.ShadowProcessor;

import java.nio.file.Path;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.Arrays;
import java.util.Objects;
import java.util.stream.Stream;

import javafx.scene.paint.Color;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The viewer's data: the collector's converter colours the example quarter. */
class CollectorTest {

	/**
	 * Relative to the working directory; the converter files are read from the example project.
	 */
	static final String EXAMPLE = "example/repository/Stuttgart.proj/";

	/**
	 * Points the collector at the converter file, streams the single model through it and asks the
	 * first converter for the data at the given time; get() throws if the collector yields no
	 * converter.
	 */
	static JavafxViewerData viewerData(WeldaNorModel model, String converterXml, ZonedDateTime time) throws Exception {
		Collector<WeldaNorModel> collector = new Collector<>();
		collector.getXmlFilePath().set(EXAMPLE + converterXml);
		Converter<WeldaNorModel> converter = collector.stream(Stream.of(model)).findFirst().get();
		return converter.getViewerDataForTime(time);
	}

	/**
	 * getFeatures() holds one row of objects per colour. Returns the first row that contains the
	 * object with this id, or -1 if none does. Null slots are skipped and every other object is
	 * cast to WeldaNorObject.
	 */
	static int colorIndexOf(JavafxViewerData data, String gmlId) {
		for (int i = 0; i < data.getFeatures().length; i++) {
			if (Arrays.stream(data.getFeatures()[i]).filter(Objects::nonNull)
					.anyMatch(f -> gmlId.equals(((WeldaNorObject) f).getGmlId()))) {
				return i;
			}
		}
		return -1;
	}

	@Test
	void coloursBuildingsByAgeAndSurfacesByShadow(@TempDir Path cache) throws Exception {
		WeldaNorModel model = ImportCityGmlTest.importExample(BuildingPartHandling.BUILDING_PART_AS_BUILDINGS);
		ZonedDateTime winterNoon = ZonedDateTime.of(2015, 12, 21, 11, 0, 0, 0, ZoneOffset.UTC);

		JavafxViewerData byAge = viewerData(model, "building_age_converter.xml", winterNoon);
		// 1965 is in the second interval (1949-1979), 1920 in the first
		assertEquals(1, colorIndexOf(byAge, "DEBW_0001"));
		assertEquals(0, colorIndexOf(byAge, "DEBW_0004"));
		// a building part in its own year's colour: DEBW_0003_part, 1995
		assertEquals(2, colorIndexOf(byAge, "DEBW_0003_part"));
		// The colour at index 1 is the one used by the row that holds DEBW_0001.
		assertEquals(Color.rgb(230, 120, 30), byAge.getColors()[1]);

		// The shadow run writes into the temporary cache and stores its shadow city; the second
		// constructor argument is an empty callback.
		ShadowProcessingConfiguration config = new ShadowProcessingConfiguration(cache);
		config.setStoreShadowCity(true);
		new ShadowProcessor(config, p -> {
		}).executeFor(model);
		JavafxViewerData byShadow = viewerData(model, "shadow_converter.xml", winterNoon);
		// More than one colour row means the shadow converter did not put every surface into a
		// single group.
		assertTrue(byShadow.getFeatures().length > 1);
	}
}
