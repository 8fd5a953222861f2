package eu.weldanor.shadow.processor;

import static org.junit.jupiter.api.Assertions.assertEquals;

import de.pelvera.stuttgart.weldanor2.datastructure.Surface;
import de.pelvera.stuttgart.weldanor2.datastructure.SurfaceType;
import de.pelvera.stuttgart.weldanor2.datastructure.WeldaNorModel;
import de.pelvera.stuttgart.weldanor2.datastructure.Zone;
import de.pelvera.stuttgart.weldanor2.math.Vector3d;
import de.pelvera.stuttgart.weldanor2.parsers.BuildingPartHandling;
import de.pelvera.stuttgart.weldanor2.parsers.CityGMLParser;
import de.pelvera.stuttgart.weldanor2.datastructure.LOD;

import eu.weldanor.shadow.opencl.SunPosition;
import eu.weldanor.shadow.opencl.SunPositionCalculator;

import java.io.File;
import java.nio.file.Path;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ShadowProcessorTest {

	@TempDir
	Path cache;

	/** The surface of the zone of the building part whose first polygon faces the direction. */
	static Surface surface(WeldaNorModel model, String part, SurfaceType type, Vector3d normal) {
		Zone zone = model.getWeldaNorBuildingPartById(part).getZones().get(0);
		return zone.getSurfaces().stream().filter(s -> s.getType() == type)
				.filter(s -> s.getPolygons().get(0).getNormal(zone.getGeometry()).getDistance(normal) < 1e-6)
				.findFirst().get();
	}

	@Test
	void aTallBlockShadesTheSouthWallBehindItAtWinterNoon() throws Exception {
		WeldaNorModel model = CityGMLParser.parse(new File("example/repository/Stuttgart.proj/Stuttgart.gml"), null,
				false, LOD.LOD_0, LOD.LOD_2, 0.0001, BuildingPartHandling.BUILDING_PART_AS_BUILDINGS);
		new ShadowProcessor(new ShadowProcessingConfiguration(cache), p -> {
		}).executeFor(model);

		// Dec 21, solar noon in Stuttgart: the sun is due south, 17.8° high; the 15 m block DEBW_0002 lies 13 m
		// south of DEBW_0004, whose south wall (7 m high) is in the block's shadow up to 15 - 13 tan 17.8° = 10.8 m
		SunPosition noon = SunPositionCalculator.getSunPositionForLonLatAtTime(
				ZonedDateTime.of(2005, 12, 21, 11, 20, 0, 0, ZoneOffset.UTC), 9.1773, 48.771);
		assertEquals(180, noon.getAzimuthAngle(), 1.5);
		assertEquals(17.8, noon.getElevationAngle(), 0.3);
		int ray = noon.getRay(model.getAttribute(ShadowProcessor.SUN_DIRECTIONS));

		float[] southWall = surface(model, "DEBW_0004", SurfaceType.WALL, new Vector3d(0, -1, 0))
				.getAttribute(ShadowProcessor.SHADOW_PERCENTAGE);
		float[] blockRoof = surface(model, "DEBW_0002", SurfaceType.ROOF, new Vector3d(0, 0, 1))
				.getAttribute(ShadowProcessor.SHADOW_PERCENTAGE);
		assertEquals(1f, southWall[ray], 0.05f);
		assertEquals(0f, blockRoof[ray], 0.0f);

		// Jun 21, solar noon: the lime tree's crown just south of the lower part of DEBW_0003 shades its south wall,
		// and a tree shades with the vegetation factor (0.6), though the buildings' shadows are computed after it
		SunPosition summerNoon = SunPositionCalculator.getSunPositionForLonLatAtTime(
				ZonedDateTime.of(2005, 6, 21, 11, 20, 0, 0, ZoneOffset.UTC), 9.1773, 48.771);
		float[] partSouthWall = surface(model, "DEBW_0003_part", SurfaceType.WALL, new Vector3d(0, -1, 0))
				.getAttribute(ShadowProcessor.SHADOW_PERCENTAGE);
		assertEquals(0.6f, partSouthWall[summerNoon.getRay(model.getAttribute(ShadowProcessor.SUN_DIRECTIONS))], 1e-6f);
	}
}
