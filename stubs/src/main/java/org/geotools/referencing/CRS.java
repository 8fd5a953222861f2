/*
 * Finds a code's WKT by a text search of the rows in the bundled table, rather than through an
 * EPSG authority factory as GeoTools does.
 */
package org.geotools.referencing;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import org.opengis.referencing.FactoryException;
import org.opengis.referencing.crs.CoordinateReferenceSystem;

/**
 * Stand-in (see org.geotools.data.shapefile.ShapefileDataStore): reference systems by EPSG code, as the WKT of the
 * EPSG table (spatial_ref_sys) that h2gis ships.
 */
public final class CRS {

	private static final String TABLE = "/org/h2gis/functions/factory/spatial_ref_sys.sql";

	private CRS() {
	}

	/** @param code e.g. EPSG:25832 */
	public static CoordinateReferenceSystem decode(String code) throws FactoryException {
		String srid = code.replaceFirst("(?i)^EPSG:", "");
		String row = "(" + srid + ",'EPSG'," + srid + ",'";
		try (BufferedReader table = new BufferedReader(
				new InputStreamReader(CRS.class.getResourceAsStream(TABLE), StandardCharsets.UTF_8))) {
			for (String line = table.readLine(); line != null; line = table.readLine()) {
				int start = line.indexOf(row);
				if (start >= 0) {
					start += row.length();
					return new CoordinateReferenceSystem(line.substring(start, line.indexOf("','", start)));
				}
			}
		} catch (IOException | RuntimeException ex) {
			throw new FactoryException("Cannot read the reference systems for " + code, ex);
		}
		throw new FactoryException("Unknown reference system " + code, null);
	}
}
