/*
 * Converts points between two proj4j coordinate reference systems, one Vector3d at a time.
 * Instances come from from(...).to(...) through CoordinateTransformerBuilder. Each direction
 * builds its BasicCoordinateTransform on its first call and reuses it afterwards.
 */
package de.pelvera.stuttgart.weldanor2.utility;

import de.pelvera.stuttgart.weldanor2.math.Vector3d;

import org.locationtech.proj4j.BasicCoordinateTransform;
import org.locationtech.proj4j.CoordinateReferenceSystem;
import org.locationtech.proj4j.ProjCoordinate;

public class CoordinateTransformer {
	private CoordinateReferenceSystem from;
	private CoordinateReferenceSystem to;
	private BasicCoordinateTransform fromToTransformer;
	private BasicCoordinateTransform toFromTransformer;

	public static CoordinateTransformerBuilder from(CoordinateReferenceSystem from) {
		return new CoordinateTransformerBuilder(from);
	}

	/**
	 * Accepts any name format that crsFromSrsName understands; any other name throws
	 * IllegalArgumentException.
	 */
	public static CoordinateTransformerBuilder from(String srsName) {
		return from(GeoUtils.crsFromSrsName(srsName));
	}

	/*package*/
	CoordinateTransformer(CoordinateReferenceSystem from, CoordinateReferenceSystem to) {
		this.from = from;
		this.to = to;
	}

	public Vector3d transform(Vector3d v) {
		// Created lazily, so a transformer that is used in one direction only never builds the
		// other.
		if (fromToTransformer == null) {
			fromToTransformer = new BasicCoordinateTransform(from, to);
		}
		ProjCoordinate src = new ProjCoordinate(v.getX(), v.getY(), v.getZ());
		ProjCoordinate dst = new ProjCoordinate();
		fromToTransformer.transform(src, dst);
		Vector3d result = new Vector3d(dst.x, dst.y, dst.z);
		return result;
	}

	/**
	 * Maps points from the target system back to the source system by building the transform with
	 * the pair swapped.
	 */
	public Vector3d transformInverse(Vector3d v) {
		if (toFromTransformer == null) {
			toFromTransformer = new BasicCoordinateTransform(to, from);
		}
		ProjCoordinate src = new ProjCoordinate(v.getX(), v.getY(), v.getZ());
		ProjCoordinate dst = new ProjCoordinate();
		toFromTransformer.transform(src, dst);
		Vector3d result = new Vector3d(dst.x, dst.y, dst.z);
		return result;
	}
}
