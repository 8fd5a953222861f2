/*
 * Collects per-building heat load and ground-outline segments from the model and feeds them, with
 * every parameter from the shared config, into an AutomaticDistrictHeating run whose results are
 * logged. process builds the power map first, then the contour map, then constructs the generator.
 * Both maps are keyed by the building's GML id, but the contour map has an entry for every
 * building, while the power map has none for a building whose parts are all excluded. IO, SAX and
 * parser-configuration failures are logged and rethrown as WorkflowStepException.
 */
package eu.weldanor.districtgraph;

import de.pelvera.stuttgart.weldanor2.datastructure.EndUse;
import de.pelvera.stuttgart.weldanor2.datastructure.EndUseType;
import de.pelvera.stuttgart.weldanor2.datastructure.Geometry;
import de.pelvera.stuttgart.weldanor2.datastructure.Polygon;
import de.pelvera.stuttgart.weldanor2.datastructure.WeldaNorBuilding;
import de.pelvera.stuttgart.weldanor2.datastructure.WeldaNorBuildingPart;
import de.pelvera.stuttgart.weldanor2.datastructure.WeldaNorModel;
import de.pelvera.stuttgart.weldanor2.datastructure.SurfaceType;
import de.pelvera.stuttgart.weldanor2.datastructure.Vertex;
import de.pelvera.stuttgart.weldanor2.datastructure.Zone;
import de.pelvera.stuttgart.weldanor2.workflow.FunctionalWorkflowStep;
import de.pelvera.stuttgart.weldanor2.workflow.Requirements;
import de.pelvera.stuttgart.weldanor2.workflow.WorkflowStepException;

import java.awt.geom.Line2D;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.SAXException;

public class AutomaticDistrictHeatingProcessor extends FunctionalWorkflowStep<WeldaNorModel>
{
	private final static Logger logger = LoggerFactory.getLogger(AutomaticDistrictHeatingProcessor.class);

	/**
	 * Set once by the constructor and read on every call to process and getNominalPowerById.
	 */
	private DistrictHeatingConfig config;

	public AutomaticDistrictHeatingProcessor(DistrictHeatingConfig config)
	{
		this.config = config;
	}

	@Override
	protected void process(WeldaNorModel model) throws WorkflowStepException
	{
		try
		{
			// Create an instance of the district heating generator and retrieve the results
			HashMap<String, Double> nominalPowerById = getNominalPowerById(model);
			HashMap<String, List<Line2D>> buildingContours = getBuildingContours(model.getWeldaNorBuildings());
			// Argument order matters: longitude is passed before latitude, and the three pipe
			// costs come last.
			AutomaticDistrictHeating adh = new AutomaticDistrictHeating(buildingContours, nominalPowerById, model.getCityName(), model.getLocation(), config.getGlobalCachePath(),
					config.getStoreLocation(), config.isWithStanetSimulation(), config.getSupplyTemperature(),
					config.getReturnTemperature(), config.getSupplyPressure(), config.getReturnPressure(),
					config.getPowerPlantLongitude(), config.getPowerPlantLatitude(), config.getPipeCostAlongRoad(),
					config.getPipeCostNotAlongRoad(), config.getPipeCostCrossingBuilding());
			logger.info(adh.getResults());
		} catch (IOException | SAXException | ParserConfigurationException ex)
		{
			logger.error("Something went wrong with District Heating Generation");
			// Wrapping keeps the original exception as the cause. The IllegalStateException from
			// getNominalPowerById is not in this catch, so it propagates unwrapped.
			throw new WorkflowStepException(ex);
		}
	}

	/**
	 * Per part, the demand is divided by full load hours and summed into the building's entry. For
	 * example, space heating 12000.7 truncates to 12000, plus hot water 3000, gives 15000.
	 * Dividing by 1500 hours gives 10, and two such parts give 20. fullLoadHours must be set,
	 * because a null Integer fails on unboxing here.
	 */
	private HashMap<String, Double> getNominalPowerById(WeldaNorModel model)
	{
		HashMap<String, Double> nominalPowerById = new HashMap<>();
		for (WeldaNorBuilding b : model.getWeldaNorBuildings())
		{
			for (WeldaNorBuildingPart s : b.getWeldaNorBuildingParts())
			{
				if (s.isExcluded())
				{
					continue;
				}
				String buildingId = b.getGmlId();
				// Every non-excluded part must have exactly one zone; otherwise the whole step
				// aborts.
				if(s.getZones().size() != 1) {
					throw new IllegalStateException("Cannot handle more or less than one zone per part");
				}
				Zone zone = s.getZones().get(0);
				Double spaceHeatingAndDomesticHotWater = 0d;
				EndUse spaceHeating = zone.getEndUse(EndUseType.SPACE_HEATING);
				if(spaceHeating != null && spaceHeating.getEnergyDemand() != null) {
					// intValue drops the fractional part before summing.
					spaceHeatingAndDomesticHotWater += spaceHeating.getEnergyDemand().intValue();
					
					// Hot water is read only when space heating is present, so a zone with hot
					// water alone contributes 0.
					EndUse domesticHotWater = zone.getEndUse(EndUseType.DOMESTIC_HOT_WATER);
					if(domesticHotWater != null && domesticHotWater.getEnergyDemand() != null) {
						spaceHeatingAndDomesticHotWater += domesticHotWater.getEnergyDemand().intValue();
					}
				}

				// Adding to getOrDefault accumulates across parts of the same building. A part
				// with no demand still creates an entry of 0.
				nominalPowerById.put(buildingId, spaceHeatingAndDomesticHotWater / config.getFullLoadHours() + nominalPowerById.getOrDefault(buildingId, 0.0));
			}
		}

		return nominalPowerById;
	}

	/**
	 * Extract the ground surface contours of the given buildings
	 * 
	 * @return the contours as a list of lines per building id
	 */
	private HashMap<String, List<Line2D>> getBuildingContours(List<WeldaNorBuilding> buildings)
	{
		HashMap<String, List<Line2D>> buildingContours = new HashMap<>();
		for (WeldaNorBuilding building : buildings)
		{
			List<Line2D> buildingContour = new ArrayList<>();
			// The list is registered before filling, so a building without geometry or ground
			// polygons still maps to an empty list, and all its parts append to the same list.
			buildingContours.put(building.getGmlId(), buildingContour);
			for (WeldaNorBuildingPart buildingPart : building.getWeldaNorBuildingParts())
			{
				extractContourFromGeometry(buildingPart, buildingContour);
			}
		}
		return buildingContours;
	}

	/**
	 * Appends one segment per consecutive vertex pair of each ground polygon's exterior ring,
	 * using only x and y. A ring of n ids yields n-1 segments with no segment from last back to
	 * first, so [a,b,c,d,a] gives four.
	 */
	private void extractContourFromGeometry(WeldaNorBuildingPart part, List<Line2D> buildingContour)
	{
		Geometry geom = part.getGeometry();
		if(geom == null) {
			return;
		}
		Map<Integer, Vertex> vertices = geom.getVertexTable();
		for (Iterator<Integer> polygontablekeys = geom.getPolygonTable().keySet().iterator(); polygontablekeys
				.hasNext();)
		{
			int polygontablekey = ((Integer) polygontablekeys.next()).intValue();
			Polygon polygon = (Polygon) geom.getPolygonTable().get(polygontablekey);
			// Polygons not attached to a surface, or attached to any non-ground surface,
			// contribute nothing.
			if (polygon.getPartOf() == null || polygon.getPartOf().getType() != SurfaceType.GROUND)
			{
				continue;
			}
			List<Integer> ring = polygon.getExteriorLinearRing().getVertexIds();
			for (int i = 0; i < ring.size() - 1; i++)
			{
				Vertex v1 = vertices.get(ring.get(i));
				Vertex v2 = vertices.get(ring.get(i + 1));
				buildingContour.add(new Line2D.Double(v1.getX(), v1.getY(), v2.getX(), v2.getY()));
			}
		}
	}

	@Override
	public Requirements getRequirementsFor(WeldaNorModel entity)
	{
		// This step declares no prerequisites on the model.
		return Requirements.none();
	}

}
