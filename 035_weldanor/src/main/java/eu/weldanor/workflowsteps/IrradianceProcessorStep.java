/*
 * Computes solar irradiance for each WeldaNor model passed through the workflow and shows the
 * results as maps and CSV columns. For each model, stream builds an IrradianceRunner from the
 * selected IrradianceModel and its parameters, then hands it to an IrradianceProcessor and returns
 * the same model instance. The parameters live in JavaFX properties shared by the getters and
 * setters and by the parameter GUI. Boolean bindings disable the controls that do not apply to the
 * chosen model. initGraphicsUI sets up three surface maps, display feeds them every zone, and
 * surfaceResults defines the exported columns.
 */
package eu.weldanor.workflowsteps;

import de.pelvera.stuttgart.weldanor2.datastructure.WeldaNorModel;
import de.pelvera.stuttgart.weldanor2.datastructure.Surface;
import de.pelvera.stuttgart.weldanor2.datastructure.irradiance.RadiationUtils;
import de.pelvera.stuttgart.weldanor2.irradiance.IrradianceProcessor;
import de.pelvera.stuttgart.weldanor2.irradiance.IrradianceRunner;
import de.pelvera.stuttgart.weldanor2.utils.CSVData;
import de.pelvera.stuttgart.weldanor2.utils.TextFormatters;

import eu.weldanor.graphics.ColorGradient;
import eu.weldanor.graphics.WorkflowStepWithWeldaNorGraphics;
import eu.weldanor.graphics.maps.MapsBoundarySurfaceUnit;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.stream.Stream;

import javafx.beans.binding.Bindings;
import javafx.beans.binding.BooleanBinding;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.control.TextFormatter;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Pane;
import javafx.util.converter.IntegerStringConverter;

public class IrradianceProcessorStep
		extends WorkflowStepWithWeldaNorGraphics<WeldaNorModel, WeldaNorModel, Void> {

	//TODO: Reverse order of radiation model as well as the choice box items
	
	public static enum IrradianceModel {
		/**
		 * The combo box lists these in declaration order because it is filled from values(). The
		 * two INSEL constants use azimuth and tilt resolution and the global "irradiances" cache;
		 * the three SRA constants use the project "SRA" cache.
		 */
		INSEL_Hay, INSEL_Perez, SRA_Perez, SRA_Perez_with_tiling, SRA_Perez_without_shadows
	}

	/**
	 * Read inside the stream's map lambda, so the value is taken when each model is processed, not
	 * when stream is called.
	 */
	private SimpleObjectProperty<IrradianceModel> radiationModelProperty = new SimpleObjectProperty<IrradianceModel>(
			IrradianceModel.INSEL_Hay);
	/**
	 * Integer object properties, rather than int properties, so a TextFormatter value can bind to
	 * them both ways; a null value makes the int getters throw NullPointerException on unboxing.
	 */
	private SimpleObjectProperty<Integer> tileOverlapProperty = new SimpleObjectProperty<>(100);
	private SimpleObjectProperty<Integer> tileSideLengthProperty = new SimpleObjectProperty<>(400);
	/**
	 * Passed only to the SRA_Perez and SRA_Perez_with_tiling runners.
	 */
	private SimpleBooleanProperty keepHourlyCacheFileProperty = new SimpleBooleanProperty(false);
	private SimpleObjectProperty<Integer> azimuthResolutionProperty = new SimpleObjectProperty<Integer>(5);
	private SimpleObjectProperty<Integer> tiltResolutionProperty = new SimpleObjectProperty<Integer>(5);

	@Override
	protected Stream<WeldaNorModel> stream(Stream<WeldaNorModel> inputs) throws Exception {
		return inputs.map(weldaNorModel -> {
			// Progress is set to -1 before the run and to 1 after executeFor returns.
			setProgress(-1);
			IrradianceRunner runner = null;
			// The same listener goes to every runner factory so the runner can report progress
			// back to this step.
			Consumer<Float> progressListener = this::setProgress;
			// All five constants have a case, so runner is set whenever the model is non-null; a
			// null model makes the switch throw NullPointerException.
			switch (getRadiationModel()) {
			case INSEL_Hay:
				runner = IrradianceRunner.createInselHayRunner(getAzimuthResolution(), getTiltResolution(),
						globalCachePath("irradiances"), progressListener);
				break;
			case INSEL_Perez:
				runner = IrradianceRunner.createInselPerezRunner(getAzimuthResolution(), getTiltResolution(),
						globalCachePath("irradiances"), progressListener);
				break;
			case SRA_Perez:
				runner = IrradianceRunner.createSraPerez(projectCachePath("SRA"), getKeepHourlyCacheFile(),
						progressListener);
				break;
			case SRA_Perez_with_tiling:
				runner = IrradianceRunner.createSraPerezWithTilingRunner(projectCachePath("SRA"), getKeepHourlyCacheFile(),
						getTileSideLength(), getTileOverlap(), progressListener);
				break;
			case SRA_Perez_without_shadows:
				runner = IrradianceRunner.createSraPerezWithoutShadows(
						projectCachePath("SRA"), progressListener);
				break;
			}
			// A new processor and runner are built for every model in the stream.
			IrradianceProcessor processor = new IrradianceProcessor(runner);
			processor.executeFor(weldaNorModel);
			setProgress(1);
			return weldaNorModel;
		});
	}

	public IrradianceModel getRadiationModel() {
		return radiationModelProperty.get();
	}

	public void setRadiationModel(IrradianceModel radiationModel) {
		this.radiationModelProperty.set(radiationModel);
	}
	
	public int getTiltResolution() {
		return tiltResolutionProperty.get();
	}
	
	public void setTiltResolution(int res) {
		tiltResolutionProperty.set(res);
	}
	
	public int getAzimuthResolution() {
		return azimuthResolutionProperty.get();
	}
	
	public void setAzimuthResolution(int res) {
		azimuthResolutionProperty.set(res);
	}

	public boolean getKeepHourlyCacheFile() { return this.keepHourlyCacheFileProperty.get(); }

	public void setKeepHourlyCacheFile(boolean keepHourlyCacheFile) { this.keepHourlyCacheFileProperty.set(keepHourlyCacheFile); }

	public int getTileSideLength() { return this.tileSideLengthProperty.get(); }

	public void setTileSideLength(int tileSideLength) { this.tileSideLengthProperty.set(tileSideLength); }

	public int getTileOverlap() {
		return this.tileOverlapProperty.get();
	}

	public void setTileOverlap(int tileOverlap) { this.tileOverlapProperty.set(tileOverlap); }

	@Override
	protected void initGraphicsUI() {
		super.initGraphicsUI();
		
		graphics.getVizualizationPanelController().preventBuildingExport();
				
		MapsBoundarySurfaceUnit irradianceMap = new MapsBoundarySurfaceUnit("Irradiance");
		MapsBoundarySurfaceUnit inclinationMap = new MapsBoundarySurfaceUnit("Inclination");
		MapsBoundarySurfaceUnit insolationMap = new MapsBoundarySurfaceUnit("Insolation");
		
		// Configure irradiance map
		irradianceMap.initValues(irradianceMap.getRaster(), 0, 300, "Irradiance density", "kW/ha");
		irradianceMap.initValues(irradianceMap.getBuildingView(), 70, 150, "Irradiance", "W/m²");
		irradianceMap.initDensity("Irradiance density", "kW/ha", 1, 50, 75, 125, 200, 300);
		// The yearly mean of the monthly irradiance in W/m² is multiplied by the exposed area,
		// giving watts per surface; the views then rescale that total.
		irradianceMap.setValueFunction(surface -> RadiationUtils
				.getYearlyAverageFromMonthlyValues(surface.getShortWaveIrradiance()) * surface.getSunWindExposedArea());
		// Dividing by the exposed area turns the total back into W/m² for the per-building range
		// of 70 to 150.
		irradianceMap.getBuildingView().setScaling(b -> 1. / b.getSunWindExposedArea());
		// The factor 10 converts W/m² to kW/ha: 10,000 m² per ha divided by 1000 W per kW.
		irradianceMap.getRaster().setScaling(b -> 10.);
		irradianceMap.getDensity().setScaling(b -> 10.);

		// Configure inclination map
		inclinationMap.getRaster().disable();
		// Tilt is an angle, not an area-weighted total, so only the building view is kept and no
		// scaling is set.
		inclinationMap.initValues(inclinationMap.getBuildingView(), 0, 60, "Inclination", "degrees");
		inclinationMap.getDensity().disable();
		inclinationMap.setValueFunction(Surface::getTilt);

		// Configure insolation map
		insolationMap.initValues(insolationMap.getRaster(), 0, 5000, "Insolation density", "MWh/(ha·a)");
		insolationMap.initValues(insolationMap.getBuildingView(), 800, 1300, "Insolation", "kWh/(m²·a)");
		// Worked example for the value function: a mean of 120 W/m² on 20 m² gives 2400 W, and
		// 2400 × 8.76 gives 21,024 kWh/a. The building scaling divides this by 20 to give 1051.2
		// kWh/(m²·a), and the factor 10 turns kWh/(m²·a) into MWh/(ha·a).
		insolationMap.initDensity("Insolation density", "MWh/(ha·a)", 10, 1000, 1250, 1750, 3000, 5000);
		// W * 8760 h / 1000 = kWh per year
		insolationMap.setValueFunction(surface -> RadiationUtils
				.getYearlyAverageFromMonthlyValues(surface.getShortWaveIrradiance()) * surface.getSunWindExposedArea()
				* 8.76f);
		insolationMap.getBuildingView().setScaling(b -> 1. / b.getSunWindExposedArea());
		insolationMap.getRaster().setScaling(b -> 10.);
		insolationMap.getDensity().setScaling(b -> 10.);

		// Add maps to MapsController and initialize it
		graphics.getMapController().addGraphic(insolationMap, irradianceMap, inclinationMap);
		// Applies the same colour gradient to every view of the map controller.
		graphics.getMapController().graphics(g -> g
				.views(v -> v
						.setGradient(ColorGradient.SUNLITWAVE)));
	}
	
	// TODO rather use enum values and flip boolean logic, should be easier to read as well! 
	private BooleanBinding notInselModel = radiationModelProperty
			.isNotEqualTo(IrradianceModel.INSEL_Hay)
			.and(radiationModelProperty
			.isNotEqualTo(IrradianceModel.INSEL_Perez));

	/**
	 * Enables the tile fields only for the tiled SRA model, the only runner that receives tile
	 * side length and overlap.
	 */
	private BooleanBinding notTiledSRA = radiationModelProperty
			.isNotEqualTo(IrradianceModel.SRA_Perez_with_tiling);

	/**
	 * Depends on the constant names: each SRA constant contains "SRA_", so renaming a constant
	 * changes which controls this enables.
	 */
	private BooleanBinding notSRA = Bindings.createBooleanBinding(() -> !radiationModelProperty
			.get()
			.toString()
			.contains("SRA_"), radiationModelProperty);
	
	@Override
	public Optional<Pane> createSpecialParametersGui() {
		GridPane gridPane = createParametersGrid();


		Label radiationModelLabel = createLabelWithTooltip("radiationModel");
		ComboBox<IrradianceModel> radiationModelCB = new ComboBox<>(
				FXCollections.observableArrayList(IrradianceModel.values()));
		// Binding in both directions means a selection in the combo box updates the step, and
		// setRadiationModel updates the combo box.
		radiationModelCB.valueProperty().bindBidirectional(radiationModelProperty);
		gridPane.add(radiationModelLabel, 0, 0);
		gridPane.add(radiationModelCB, 1, 0);

		Label azimuthResolutionLabel = createLabelWithTooltip("azimuthResolution");
		TextField azimuthResolutionTF = createTextFieldBoundTo(azimuthResolutionProperty);
		gridPane.add(azimuthResolutionLabel, 0, 1);
		gridPane.add(azimuthResolutionTF, 1, 1);
		// notInselModel is true unless the model is INSEL_Hay or INSEL_Perez, the only runners
		// that take azimuth and tilt resolution.
		azimuthResolutionLabel.disableProperty().bind(notInselModel);
		azimuthResolutionTF.disableProperty().bind(notInselModel);

		Label tiltResolutionLabel = createLabelWithTooltip("tiltResolution");
		TextField tiltResolutionTF = createTextFieldBoundTo(tiltResolutionProperty);
		gridPane.add(tiltResolutionLabel, 0, 2);
		gridPane.add(tiltResolutionTF, 1, 2);
		tiltResolutionLabel.disableProperty().bind(notInselModel);
		tiltResolutionTF.disableProperty().bind(notInselModel);

		Label keepHourlyCacheLabel = createLabelWithTooltip("keepHourlyCacheFile");
		CheckBox keepHourlyCacheFileCB = new CheckBox();
		keepHourlyCacheFileCB.setIndeterminate(false);
		keepHourlyCacheFileCB.selectedProperty().bindBidirectional(keepHourlyCacheFileProperty);
		gridPane.add(keepHourlyCacheLabel, 0, 3);
		gridPane.add(keepHourlyCacheFileCB, 1, 3);
		// Enabled for every model whose name contains "SRA_".
		keepHourlyCacheLabel.disableProperty().bind(notSRA);
		keepHourlyCacheFileCB.disableProperty().bind(notSRA);

		Label tileOverlapLabel = createLabelWithTooltip("tileOverlap");
		TextField tileOverlapTF = createTextFieldBoundTo(tileOverlapProperty);
		gridPane.add(tileOverlapLabel, 0, 4);
		gridPane.add(tileOverlapTF, 1, 4);
		tileOverlapLabel.disableProperty().bind(notTiledSRA);
		tileOverlapTF.disableProperty().bind(notTiledSRA);

		Label tileSideLengthLabel = createLabelWithTooltip("tileSideLength");
		TextField tileSideLengthTF = createTextFieldBoundTo(tileSideLengthProperty);
		gridPane.add(tileSideLengthLabel, 0, 5);
		gridPane.add(tileSideLengthTF, 1, 5);
		tileSideLengthLabel.disableProperty().bind(notTiledSRA);
		tileSideLengthTF.disableProperty().bind(notTiledSRA);

		return Optional.of(gridPane);
	}

	/**
	 * The IntegerFilter limits what can be typed into the field. Binding the formatter's value
	 * both ways copies the property's current value into the field first, so it starts at the
	 * default, for example 100 for the tile overlap.
	 */
	private TextField createTextFieldBoundTo(SimpleObjectProperty<Integer> intValProp) {
		TextFormatter<Integer> formatter = new TextFormatter<>(new IntegerStringConverter(), null,
				new TextFormatters.IntegerFilter());
		formatter.valueProperty().bindBidirectional(intValProp);
		TextField textField = new TextField();
		textField.setTextFormatter(formatter);
		return textField;
	}
	
	@Override
	public boolean shallDisplayPropertySheet() {
		return false;
	}

	@Override
	protected void display(WeldaNorModel model) {
		// Walks from buildings to building parts to zones and adds each zone to the map
		// controller; a building with no parts or zones adds nothing.
		model.getWeldaNorBuildings().stream().flatMap(b -> b.getWeldaNorBuildingParts().stream())
				.flatMap(part -> part.getZones().stream())
				.forEach(zone -> graphics.getMapController().addBuilding(zone));
	}

	@Override
	public List<CSVData<Surface>> surfaceResults() {
		// Unlike the maps, the irradiance column is the yearly mean per square metre, not
		// multiplied by the exposed area.
		List<CSVData<Surface>> result = new ArrayList<>();
		result.add(new CSVData<Surface>("Type", Surface::getType));
		result.add(new CSVData<Surface>("Azimuth [°]", Surface::getAzimuth));
		result.add(new CSVData<Surface>("Inclination [°]", Surface::getTilt));
		result.add(new CSVData<Surface>("Area [m²]", Surface::getSunWindExposedArea));
		result.add(new CSVData<Surface>("Irradiance [W/m²]",
				bsu -> RadiationUtils.getYearlyAverageFromMonthlyValues(bsu.getShortWaveIrradiance())));
		return result;
	}
	
}
