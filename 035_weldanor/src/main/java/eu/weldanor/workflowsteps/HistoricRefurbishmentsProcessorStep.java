/*
 * Applies a historic refurbishment run to each model, using a starting year, a minimum building
 * age and a rate. It then offers a map colouring each building by its refurbishment year, along
 * with per-zone CSV columns. stream builds a new processor per model from the current field
 * values. initGraphicsUI reads startingYear to set the map scale, so setters should be called
 * before both.
 */
package eu.weldanor.workflowsteps;

import de.pelvera.stuttgart.weldanor2.datastructure.WeldaNorBuilding;
import de.pelvera.stuttgart.weldanor2.datastructure.WeldaNorBuildingPart;
import de.pelvera.stuttgart.weldanor2.datastructure.WeldaNorModel;
import de.pelvera.stuttgart.weldanor2.datastructure.Zone;
import de.pelvera.stuttgart.weldanor2.datastructure.attributes.BuildingPartAttribute;
import de.pelvera.stuttgart.weldanor2.refurbishment.HistoricRefurbishmentProcessor;
import de.pelvera.stuttgart.weldanor2.utils.CSVData;

import eu.weldanor.graphics.ColorGradient;
import eu.weldanor.graphics.WorkflowStepWithWeldaNorGraphics;
import eu.weldanor.graphics.maps.Maps;
import eu.weldanor.graphics.maps.MapsWeldaNorBuilding;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

public class HistoricRefurbishmentsProcessorStep
		extends
		WorkflowStepWithWeldaNorGraphics<WeldaNorModel, WeldaNorModel, Void> {

	/**
	 * The starting year is both a processor parameter and the lower bound of the map's value
	 * range.
	 */
	private int startingYear = 1995;
	private int minimumAge = 40;
	private double refurbishmentRate = 1.0;

	@Override
	protected void display(WeldaNorModel model) {
		for (WeldaNorBuilding building : model.getWeldaNorBuildings()) {
			for (WeldaNorBuildingPart part : building.getWeldaNorBuildingParts()) {
				// Only the first zone of each part is drawn, so every part must have at least one
				// zone.
				Zone zone = part.getZones().get(0);
				graphics.getMapController().addBuilding(zone);
			}
		}
	}

	@Override
	protected Stream<WeldaNorModel> stream(Stream<WeldaNorModel> inputs)
			throws Exception {
		// The processor is created inside the mapping, so setter changes apply to models consumed
		// after them.
		return inputs.map(model -> {
			setProgress(-1f);
			HistoricRefurbishmentProcessor processor = new HistoricRefurbishmentProcessor(
					startingYear, minimumAge, refurbishmentRate);
			processor.executeFor(model);
			setProgress(1f);
			return model;
		});
	}

	@Override
	protected void initGraphicsUI() {
		super.initGraphicsUI();
		graphics.getVizualizationPanelController().preventSurfaceExport();

		Maps<Zone> usageMap = new MapsWeldaNorBuilding(
				"Building Year of Refurbishment");
		usageMap.setDescription("Year of Refurbishment");
		usageMap.getRaster().disable();
		usageMap.getDensity().disable();

		// The colour scale spans from startingYear to the current calendar year.
		usageMap.initValues(usageMap.getBuildingView(),
				startingYear,
				LocalDate.now().getYear(),
				"Year of Refurbishment", "");

		usageMap.setValueFunction(zone -> {
			Integer function = zone.getPartOf().getAttribute(
					BuildingPartAttribute.YEAR_OF_REFURBISHMENT);
			if (function != null) {
				return function.doubleValue();
			}
			// Zones whose part has no refurbishment year map to 0, which lies below the scale's
			// start.
			return 0d;
		});
		usageMap.getBuildingView().setGradient(ColorGradient.COLORBREWER_12_PAIRED);

		graphics.getMapController()
				.addGraphic(usageMap);
	}

	@Override
	public List<CSVData<Zone>> buildingResults() {
		List<CSVData<Zone>> result = new ArrayList<>();
		result.add(new CSVData<Zone>("Function code", (zone) -> {
			return zone.getPartOf().getAttribute(
					BuildingPartAttribute.BUILDING_FUNCTION);
		}));
		result.add(new CSVData<Zone>("Building type", (zone) -> {
			return zone.getPartOf().getAttribute(
					BuildingPartAttribute.BUILDING_TYPE);
		}));
		result.add(new CSVData<Zone>("year of Construction", (zone) -> {
			return zone.getPartOf().getAttribute(
					BuildingPartAttribute.YEAR_OF_CONSTRUCTION);
		}));
		result.add(new CSVData<Zone>("Variant ID", (zone) -> {
			return zone.getPartOf().getAttribute(
					BuildingPartAttribute.PHYSICS_VARIANT);
		}));
		result.add(new CSVData<Zone>("Mean U-Value", Zone::getMeanUValue));
		result.add(new CSVData<Zone>("year of Refurbishment", (zone) -> {
			return zone.getPartOf().getAttribute(
					BuildingPartAttribute.YEAR_OF_REFURBISHMENT);
		}));
		return result;
	}

	public int getMinimumAge() {
		return minimumAge;
	}

	public double getRefurbishmentRate() {
		return refurbishmentRate;
	}

	public int getStartingYear() {
		return startingYear;
	}

	public void setMinimumAge(int minimumAge) {
		this.minimumAge = minimumAge;
	}

	public void setRefurbishmentRate(double refurbishmentRate) {
		this.refurbishmentRate = refurbishmentRate;
	}

	public void setStartingYear(int startingYear) {
		this.startingYear = startingYear;
	}

}
