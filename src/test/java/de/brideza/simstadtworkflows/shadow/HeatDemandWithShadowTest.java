package de.brideza.simstadtworkflows.shadow;

import static org.junit.jupiter.api.Assertions.assertTrue;

import de.pelvera.stuttgart.weldanor2.datastructure.Surface;
import de.pelvera.stuttgart.weldanor2.datastructure.SurfaceType;
import de.pelvera.stuttgart.weldanor2.datastructure.WeldaNorBuilding;
import de.pelvera.stuttgart.weldanor2.datastructure.WeldaNorBuildingPart;
import de.pelvera.stuttgart.weldanor2.datastructure.WeldaNorModel;
import de.pelvera.stuttgart.weldanor2.datastructure.irradiance.IrradianceTable;
import de.pelvera.stuttgart.weldanor2.weather.WeatherProcessorTest;

import eu.weldanor.citygml.steps.ImportCityGmlTest;
import eu.weldanor.workflows.CityGmlWorkflow;

import com.sun.net.httpserver.HttpServer;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class HeatDemandWithShadowTest {

	@TempDir
	Path repository;

	@Test
	void shadedWallsGetLessIrradianceAndTheBalanceIsWritten() throws Exception {
		CityGmlWorkflow<WeldaNorModel> workflow = ImportCityGmlTest.inExampleProject(repository, new HeatDemandCalculationWithShadowProcessingProvider().createWorkflow("shadow"));
		workflow.createDirectoriesAndSaveWorkflow();
		HttpServer pvgis = WeatherProcessorTest.startPvgis();
		WeldaNorModel model;
		try {
			model = workflow.initAndRun().get(0);
		} finally {
			pvgis.stop(0);
		}

		IrradianceTable unshaded = (IrradianceTable) model.getAttribute(IrradianceTable.IRRADIANCE_TABLE);
		int walls = 0;
		int shadedWalls = 0;
		for (WeldaNorBuilding building : model.getWeldaNorBuildings()) {
			for (WeldaNorBuildingPart part : building.getWeldaNorBuildingParts()) {
				if (part.isExcluded()) {
					continue;
				}
				for (Surface s : part.getZones().get(0).getSurfaces()) {
					if (s.getType() != SurfaceType.WALL) {
						continue;
					}
					walls++;
					double shadowed = s.getShortWaveIrradiance().stream().mapToInt(Integer::intValue).sum();
					double free = unshaded.getIrradiances((int) Math.round(s.getAzimuth()), (int) Math.round(s.getTilt()))
							.stream().mapToInt(Integer::intValue).sum();
					assertTrue(shadowed <= free * 1.02 + 12, s + ": " + shadowed + " > " + free);
					if (shadowed < free * 0.95) {
						shadedWalls++;
					}
				}
			}
		}
		assertTrue(walls > 0 && shadedWalls > 0, shadedWalls + " of " + walls + " walls shaded");
		assertTrue(Files.exists(workflow.getLocation().resolve("05_MonthlyEnergyBalance.step/Stuttgart_DIN18599_HEATING.csv")));
	}
}
