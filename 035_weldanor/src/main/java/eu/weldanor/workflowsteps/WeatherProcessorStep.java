/*
 * Enriches each incoming model with weather data and charts it. For every model, stream builds a
 * weather source from the chosen source type and runs a WeatherProcessor on the model. It then
 * writes the resulting data set as an hourly file into the step's location. The source type and
 * input file name live in JavaFX properties shared by the getters, the setters and the parameter
 * grid. initGraphicsUI creates five monthly charts, and display later fills them from the same
 * data set.
 */
package eu.weldanor.workflowsteps;

import de.pelvera.stuttgart.weldanor2.datastructure.WeldaNorModel;
import de.pelvera.stuttgart.weldanor2.datastructure.weather.WeatherDataSet;
import de.pelvera.stuttgart.weldanor2.weather.InselWeatherProcessing;
import de.pelvera.stuttgart.weldanor2.weather.WeatherDataSource;
import de.pelvera.stuttgart.weldanor2.weather.WeatherDataSourceType;
import de.pelvera.stuttgart.weldanor2.weather.WeatherProcessor;

import eu.weldanor.graphics.WorkflowStepWithWeldaNorGraphics;
import eu.weldanor.graphics.charts.Graphic;
import eu.weldanor.graphics.charts.GraphicMonthly;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Path;
import java.util.Optional;
import java.util.stream.Stream;

import javafx.beans.binding.BooleanBinding;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Pane;

public class WeatherProcessorStep extends WorkflowStepWithWeldaNorGraphics<WeldaNorModel, WeldaNorModel, Void> {
		
	public WeatherDataSourceType getWeatherDataSource() {
		return dataSourceProperty.get();
	}
	
	public void setWeatherDataSource(WeatherDataSourceType weatherDataSource) {
		dataSourceProperty.set(weatherDataSource);
	}
	
	/**
	 * Only the two TMY3 file sources in stream read this name, through lookupFileNamed.
	 */
	private SimpleObjectProperty<String> inputFileNameProperty = new SimpleObjectProperty<>("Stuttgart-hour.tmy3");
	
	private GraphicMonthly tAmbGraph;
	private GraphicMonthly tSkyGraph;
	
	private GraphicMonthly dniGraph;
	private GraphicMonthly dhiGraph;
	private GraphicMonthly ghiGraph;
		
	public String getInputFilename() {
		return inputFileNameProperty.get();
	}

	public void setInputFilename(String weatherFile) {
		this.inputFileNameProperty.set(weatherFile);
	}

	/**
	 * Mapping is lazy, so each model is processed only when the returned stream is consumed; the
	 * same model object is passed on.
	 */
	protected Stream<WeldaNorModel> stream(Stream<WeldaNorModel> inputs) throws Exception {
		return inputs.map((WeldaNorModel model) -> {
			try {
				// Progress is set to -1 here and to 1 in the finally block, so the final value is
				// set even when loading or writing throws.
				setProgress(-1);
				WeatherDataSource source = null;
				
				// The database sources take only a cache directory under the global cache path and
				// ignore the file name; a null source type makes this switch throw a
				// NullPointerException.
				switch (getWeatherDataSource()) {
				case TMY3_HOURLY_FILE:
					source = WeatherDataSource.ofTmy3HourlyFile(lookupFileNamed(getInputFilename()));
					break;
				case TMY3_MONTHLY_FILE:
					source = WeatherDataSource.ofTmy3MonthlyFile(lookupFileNamed(getInputFilename()),
																 globalCachePath("meteonorm"));
					break;
				case INSEL_DATABASE:
					source = WeatherDataSource.ofInselDatabase(globalCachePath("inseldb"));
					break;
				case PVGIS_DATABASE:
					source = WeatherDataSource.ofPvgisDatabase(globalCachePath("pvgis"));
					break;
				}
				
				WeatherProcessor weatherProcessor = new WeatherProcessor(source);
				weatherProcessor.executeFor(model);
				
				// Reads the data set stored on the model under WEATHER_DATA after executeFor has
				// run.
				saveHourlyFile((WeatherDataSet) model.getAttribute(WeatherDataSet.WEATHER_DATA));
				
				return model;
			} catch (IOException ex) {
				// A lambda passed to map cannot throw checked exceptions, so the IOException is
				// wrapped and surfaces where the stream is consumed.
				throw new UncheckedIOException(ex);
			} finally {
				setProgress(1);
			}
		});
	}

	private void saveHourlyFile(WeatherDataSet weatherData) throws IOException {
		// With short description X and location name Y this gives hourly_GHI_DHI_Ta_X_Y.prn, so
		// runs for the same source and place target the same path.
		Path weatherFile = getLocation().resolve("hourly_GHI_DHI_Ta_" + weatherData.getIrradianceDataSourceShortDescription() + "_" + weatherData.getFilenameFriendlyLocationName() + ".prn");
		InselWeatherProcessing.writeInselHourlyWeatherFile(weatherData, weatherFile);
	}
	
	@Override
	protected void initGraphicsUI() {
		super.initGraphicsUI(); // create graphics area
				
		// The chart fields are assigned only here, so display must not run before initGraphicsUI.
		dniGraph = new GraphicMonthly("Direct normal irradiance", "W/m\u00B2", "Month", "Irradiance", this::getLocation);
		dhiGraph = new GraphicMonthly("Diffuse horizontal irradiance", "W/m\u00B2", "Month", "Irradiance", this::getLocation);
		ghiGraph = new GraphicMonthly("Global horizontal irradiance", "W/m\u00B2", "Month", "Irradiance", this::getLocation);		
		tAmbGraph = new GraphicMonthly("Ambient temperature", "\u00B0C", "Month", "Temperature", this::getLocation);
		tSkyGraph = new GraphicMonthly("Sky temperature", "\u00B0C", "Month", "Temperature", this::getLocation);
		
		graphics.getGraphicController().addGraphic(tAmbGraph, tSkyGraph, dniGraph, dhiGraph, ghiGraph);
		graphics.getVizualizationPanelController().preventDataExport();
	}
	

	
	private SimpleObjectProperty<WeatherDataSourceType> dataSourceProperty = new SimpleObjectProperty<>(WeatherDataSourceType.PVGIS_DATABASE);
	
	
	
	
	/**
	 * This is true unless a TMY3 file source is chosen. It must stay below dataSourceProperty,
	 * because field initializers run top to bottom and it would otherwise read null.
	 */
	private BooleanBinding notMeteonorm = dataSourceProperty.isNotEqualTo(WeatherDataSourceType.TMY3_HOURLY_FILE).and(dataSourceProperty.isNotEqualTo(WeatherDataSourceType.TMY3_MONTHLY_FILE));
	
	public Optional<Pane> createSpecialParametersGui() {
		GridPane gridPane = createParametersGrid();

		ComboBox<WeatherDataSourceType> dataSourceCB = new ComboBox<>(FXCollections.observableArrayList(WeatherDataSourceType.values()));
		// The bidirectional bindings keep the controls and the setters in step, so values set in
		// code show in the grid and edits reach stream.
		dataSourceCB.valueProperty().bindBidirectional(dataSourceProperty);
		gridPane.add(createLabelWithTooltip("weatherDataSource"), 0, 0);
		gridPane.add(dataSourceCB, 1, 0);
		
		Label inputFilenameLabel = createLabelWithTooltip("inputFilename");
		TextField inputFilenameTF = new TextField();
		inputFilenameTF.textProperty().bindBidirectional(inputFileNameProperty);
		gridPane.add(inputFilenameLabel, 0, 1);
		gridPane.add(inputFilenameTF, 1, 1);
		
		inputFilenameLabel.disableProperty().bind(notMeteonorm);
		inputFilenameTF.disableProperty().bind(notMeteonorm);
		
		return Optional.of(gridPane);
	}
	
	public boolean shallDisplayPropertySheet() {
		return false;
	}
	
	@Override
	protected void display(WeldaNorModel unitProcessed) {
		WeatherDataSet weatherData = (WeatherDataSet) unitProcessed.getAttribute(WeatherDataSet.WEATHER_DATA);
		tAmbGraph.setMonthlyData(weatherData.getAmbientTemperature().getMonthlyAverages());
		ghiGraph.setMonthlyData(weatherData.getGlobalHorizontalIrradiance().getMonthlyAverages());
		dhiGraph.setMonthlyData(weatherData.getGlobalDiffuseIrradiance().getMonthlyAverages());
		dniGraph.setMonthlyData(weatherData.getDirectNormalIrradiance().getMonthlyAverages());
		tSkyGraph.setMonthlyData(weatherData.getSkyTemperature().getMonthlyAverages());		
	}
}
