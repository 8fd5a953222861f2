/*
 * Imports the example Stuttgart CityGML file and checks counts of buildings, parts and trees, roof
 * areas, the merging of building parts, the KDTree's corner tolerance, and the rejection of a file
 * that is not CityGML. Two public static helpers, inExampleProject and importExample, set up the
 * same example for other tests.
 */
package eu.weldanor.citygml.steps;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import de.brideza.hierarchicworkflow.Project;
import de.pelvera.stuttgart.weldanor2.datastructure.Surface;
import de.pelvera.stuttgart.weldanor2.datastructure.SurfaceType;
import de.pelvera.stuttgart.weldanor2.datastructure.Vertex;
import de.pelvera.stuttgart.weldanor2.datastructure.WeldaNorBuildingPart;
import de.pelvera.stuttgart.weldanor2.datastructure.WeldaNorModel;
import de.pelvera.stuttgart.weldanor2.datastructure.Zone;
import de.pelvera.stuttgart.weldanor2.datastructure.attributes.BuildingPartAttribute;
import de.pelvera.stuttgart.weldanor2.parsers.BuildingPartHandling;

import eu.weldanor.shadow.model.KDTree;
import eu.weldanor.workflows.CityGmlWorkflow;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Public, so its static helpers can be called from tests in other packages.
 */
public class ImportCityGmlTest {

	/**
	 * Resolved against the working directory the tests run in.
	 */
	static final File EXAMPLE = new File("example/repository/Stuttgart.proj/Stuttgart.gml");

	/**
	 * Adds the workflow to a new project "Stuttgart" of the repository, which holds the example CityGML file,
	 * imported by the workflow, and the other example files named.
	 */
	public static CityGmlWorkflow<WeldaNorModel> inExampleProject(Path repository, CityGmlWorkflow<WeldaNorModel> workflow,
			String... files) throws IOException {
		// The example file always comes first, followed by the named files, all copied from the
		// example's folder; Files.copy throws if a target exists, so a repeated name, or the
		// example's own name passed again, fails.
		Project project = Project.openRepository(repository).createSubproject("Stuttgart");
		for (String file : Stream.concat(Stream.of(EXAMPLE.getName()), Stream.of(files)).collect(Collectors.toList())) {
			Files.copy(EXAMPLE.toPath().resolveSibling(file), project.getLocation().resolve(file));
		}
		project.addWorkflow(workflow);
		// Only the example file is set as the workflow's CityGML input; the extra files are just
		// copied alongside it.
		workflow.setCityGmlFileNames(List.of(EXAMPLE.getName()));
		return workflow;
	}

	public static WeldaNorModel importExample(BuildingPartHandling handling) throws Exception {
		ImportCityGml step = new ImportCityGml();
		step.setPartHandling(handling);
		// The step streams one model per file; the single example gives the first and only one.
		return step.stream(Stream.of(EXAMPLE)).findFirst().get();
	}

	@Test
	void importsBuildingsPartsZonesAndTrees() throws Exception {
		WeldaNorModel model = importExample(BuildingPartHandling.BUILDING_PART_AS_BUILDINGS);

		assertEquals("Stuttgart", model.getCityName());
		assertEquals(5, model.getWeldaNorBuildings().size());
		// With parts imported as buildings, 5 buildings give 6 parts; combining them gives 5.
		assertEquals(6, model.getBuildingPartCount());
		assertEquals(3, model.getVegetation().size());
		assertEquals(48.77, model.getLocation().getLatitude(), 0.05);

		WeldaNorBuildingPart house = model.getWeldaNorBuildingPartById("DEBW_0001");
		assertEquals(1965, house.getAttribute(BuildingPartAttribute.YEAR_OF_CONSTRUCTION));
		Zone zone = house.getZones().get(0);
		List<Surface> roofs = zone.getSurfaces().stream().filter(s -> s.getType() == SurfaceType.ROOF)
				.collect(Collectors.toList());
		assertEquals(2, roofs.size());
		// each roof half: 10 m long, slope from 6 m to 9.5 m over 4 m
		double roofArea = roofs.stream().mapToDouble(s -> s.getPolygons().get(0).getArea(zone.getGeometry())).sum();
		// Each half is 10 m × hypot(4, 3.5) ≈ 10 × 5.315 m, so both together make ≈ 106.3 m².
		assertEquals(2 * 10 * Math.hypot(4, 3.5), roofArea, 1e-6);
		assertEquals(7, zone.getSurfaces().size());
	}

	@Test
	void combinesBuildingPartsIntoOneBuilding() throws Exception {
		WeldaNorModel model = importExample(BuildingPartHandling.COMBINE_PARTS_TO_ONE_BUILDING);

		assertEquals(5, model.getBuildingPartCount());
		WeldaNorBuildingPart combined = model.getWeldaNorBuildingPartById("DEBW_0003");
		// The combined DEBW_0003 holds the surfaces of the building and of its part in one zone.
		assertEquals(13, combined.getZones().get(0).getSurfaces().size());
	}

	@Test
	void aCornerWithinTheToleranceIsTheCornerAlreadyRead() {
		KDTree corners = new KDTree();
		Vertex ridgeEnd = new Vertex(513010, 5402004, 259.5);
		corners.add(new Vertex(513000, 5402000, 256));
		corners.add(ridgeEnd);

		// The first query is off by 0.0002 and 0.0001 m, within 0.0005, so the very same vertex
		// comes back; the second is off by 0.001 m in x and finds nothing.
		assertSame(ridgeEnd, corners.getFirstNodeInRange(new Vertex(513010.0002, 5402003.9999, 259.5), 0.0005));
		assertNull(corners.getFirstNodeInRange(new Vertex(513010.001, 5402004, 259.5), 0.0005));
	}

	@Test
	void refusesAFileThatIsNoCityGml(@TempDir Path folder) throws Exception {
		Path notGml = Files.writeString(folder.resolve("notes.gml"), "<notes>no city model</notes>");
		ImportCityGml step = new ImportCityGml();
		// findFirst sits inside the lambda, so the exception is caught whether stream or reading
		// the first element throws it.
		assertThrows(RuntimeException.class, () -> step.stream(Stream.of(notGml.toFile())).findFirst());
	}
}
