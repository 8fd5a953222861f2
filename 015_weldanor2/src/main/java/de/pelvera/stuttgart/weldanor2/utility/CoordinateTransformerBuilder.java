/*
 * Holds the source system between from(...) and to(...). Each to call makes a new
 * CoordinateTransformer, so one builder can yield transformers to several targets.
 */
package de.pelvera.stuttgart.weldanor2.utility;

import org.locationtech.proj4j.CoordinateReferenceSystem;

public class CoordinateTransformerBuilder {
	private CoordinateReferenceSystem from;

	/*package*/
	CoordinateTransformerBuilder(CoordinateReferenceSystem from) {
		this.from = from;
	}

	public CoordinateTransformer to(CoordinateReferenceSystem toCrs) {
		return new CoordinateTransformer(from, toCrs);
	}

	public CoordinateTransformer to(String coordinateReferenceSystemName) {
		return to(GeoUtils.crsFromSrsName(coordinateReferenceSystemName));
	}
}
