/*
 * A JavaFX controller loads its FXML form, appends a ScheduleEditor below it and edits a
 * DomesticHotWater object: its preparation temperature, its daily volume per person and its load
 * schedule. Three consumption fields (litres per person and day, kWh per person and day, kWh per
 * m² and year) are kept in step by converting through the cold water temperature, the occupancy
 * density and 4.18 kJ per kg and kelvin. The field listeners read currentHotWater, which only
 * updateValues assigns. Each programmatic setText first removes that field's listener and then
 * re-adds it, so a conversion never fires the conversion back.
 */
package de.pelvera.stuttgart.weldanor2.preprocessing.usage.library.editor;

import de.pelvera.stuttgart.weldanor2.preprocessing.usage.library.jaxb.DomesticHotWater;
import de.pelvera.stuttgart.weldanor2.preprocessing.usage.library.jaxb.Schedule;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import javafx.beans.value.ChangeListener;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;
import javafx.stage.Window;

public class DomesticHotWaterEditor {

	/**
	 * Marks a field whose text did not parse; each successful parse or recomputation resets the
	 * style with setStyle("").
	 */
	private static final String BORDER_COLOR_RED = "-fx-border-color: red;";

	/**
	 * Axis caption handed to ScheduleEditor.updateValues whenever a schedule is displayed.
	 */
	private static final String HOT_WATER_AXIS_DESCRIPTION = "Dhw usage (% (of yearly demand)/h)";

	@FXML
	private CheckBox scheduleCheckBox;

	@FXML
	private Label inheritedScheduleLabel;

	@FXML
	private TextField coldWaterTemperatureField;

	@FXML
	private TextField lPerPersField;

	@FXML
	private Label inheritedAverageConsumptionLabel;

	@FXML
	private TextField preparationTemperatureField;

	@FXML
	private Label inheritedPreparationTemperatureLabel;

	@FXML
	private TextField kwhPerSqmYearField;
	@FXML
	private TextField kwhPerPersonDayField;

	/**
	 * Rounds to at most two decimals with a dot separator regardless of the default locale, so
	 * formatted text parses again with Double.parseDouble; 12.3456 becomes "12.35".
	 */
	private DecimalFormat formatter = new DecimalFormat("#.##", new DecimalFormatSymbols(Locale.US));

	/**
	 * Subtracted from the preparation temperature in every energy/volume conversion; updateValues
	 * resets it to 10.
	 */
	private int coldWaterTemperature = 10;

	/**
	 * Used as persons per m² (kWh per person times density gives kWh per m²); the divisions are
	 * double arithmetic, so zero yields Infinity or NaN rather than an exception.
	 */
	private double occupancyDensity;

	private DomesticHotWater currentHotWater;

	private ScheduleEditor scheduleEditor;

	private VBox parent;
	/**
	 * Listeners are kept in fields so the code can detach and reattach them around its own setText
	 * and setSelected calls.
	 */
	private ChangeListener<? super Boolean> scheduleBoxListener;
	private ChangeListener<? super String> coldWaterTemperatureFieldListener;
	private ChangeListener<? super String> preparationTemperatureFieldListener;
	private ChangeListener<? super String> lPerPersTextListener;
	private ChangeListener<? super String> kwhPerPersonTextListener;
	private ChangeListener<? super String> kwhPerSqmYearTextListener;

	/**
	 * FXMLLoader.load() runs initialize() before scheduleEditor is assigned; the listeners
	 * registered there only read scheduleEditor when they fire. The FXML root has to be a VBox for
	 * the assignment to parent.
	 */
	public DomesticHotWaterEditor(Window window) throws IOException {
		FXMLLoader loader = new FXMLLoader(getClass().getResource("domesticHotWaterEditor.fxml"));
		loader.setController(this);
		parent = loader.load();
		scheduleEditor = new ScheduleEditor(window);
		parent.getChildren().add(scheduleEditor.getParent());
	}

	@FXML
	private void initialize() {
		setupColdWaterTemperatureField();
		setupScheduleListener();
		setupScheduleCheckBox();

		setupPreparationTemperatureField();

		setupLPerPersField();

		// Typing kWh per person and day updates the kWh per m² field and the litre field; both
		// conversions do nothing while no preparation temperature is known.
		kwhPerPersonTextListener = (obs, oldV, newV) -> {

			if (newV == null || newV.isEmpty()) {
				// Clearing the litre field fires its still attached listener, which nulls the
				// stored volume and blanks both kWh fields.
				lPerPersField.setText("");
			} else {

				try {
					double kwhPerPerson = Double.parseDouble(newV);
					inheritedAverageConsumptionLabel.setVisible(false);
					kwhPerPersonDayField.setStyle("");
					updateKwhPerSqmYearFromKwhPerPersonDay(kwhPerPerson);

					updateLPerPersonDayFromKwhPerPersonDay(kwhPerPerson);

				} catch (Exception ex) {
					kwhPerPersonDayField.setStyle(BORDER_COLOR_RED);
				}

			}
		};
		kwhPerPersonDayField.textProperty().addListener(kwhPerPersonTextListener);
		// Mirror of the listener above, starting from kWh per m² and year.
		kwhPerSqmYearTextListener = (obs, oldV, newV) -> {
			if (newV == null || newV.isEmpty()) {
				lPerPersField.setText("");
			} else {

				try {
					double kwhPerSqmYear = Double.parseDouble(newV);
					inheritedAverageConsumptionLabel.setVisible(false);
					kwhPerSqmYearField.setStyle("");
					updateLPerPersonDayFromKwhPerSqmYear(kwhPerSqmYear);

					updateKqhPerPersonDayFromKwhPerSqmYear(kwhPerSqmYear);

				} catch (Exception ex) {
					kwhPerSqmYearField.setStyle(BORDER_COLOR_RED);
				}

			}
		};
		kwhPerSqmYearField.textProperty().addListener(kwhPerSqmYearTextListener);
	}

	private void setupLPerPersField() {
		lPerPersTextListener = (obs, oldV, newV) -> {
			if (newV == null || newV.isEmpty()) {
				// The getter is read right after the setter; if it still yields a value, that
				// value is shown as prompt text and the kWh fields show prompts too.
				currentHotWater.setAverageVolumePerPersAndDay(null);
				Double lPerPers = currentHotWater.getAverageVolumePerPersAndDay();
				if (lPerPers == null) {

					lPerPersField.setPromptText("");
					inheritedAverageConsumptionLabel.setVisible(false);

					updateKwhPerPersonDay(false);

					updateKwhPerSqmYear(false);

				} else {
					lPerPersField.setPromptText(formatter.format(lPerPers.doubleValue()));
					inheritedAverageConsumptionLabel.setVisible(true);

					updateKwhPerPersonDay(true);

					updateKwhPerSqmYear(true);
				}
				lPerPersField.setStyle("");
			} else {
				try {
					// On a parse failure the stored volume keeps its previous value and only the
					// red border is set.
					double lPerPers = Double.parseDouble(newV);
					inheritedAverageConsumptionLabel.setVisible(false);
					currentHotWater.setAverageVolumePerPersAndDay(lPerPers);

					updateKwhPerPersonDay(false);

					updateKwhPerSqmYear(false);

					lPerPersField.setStyle("");

				} catch (Exception e) {
					lPerPersField.setStyle(BORDER_COLOR_RED);

				}
			}
		};
		lPerPersField.textProperty().addListener(lPerPersTextListener);
	}

	private void setupPreparationTemperatureField() {
		// Integer.parseInt is used, so a decimal such as "55.5" is rejected with a red border.
		preparationTemperatureFieldListener = (obs, oldV, newV) -> {
			if (newV == null || newV.isEmpty()) {
				currentHotWater.setPreparationTemperature(null);
				Integer prepTemp = currentHotWater.getPreparationTemperature();
				if (prepTemp == null) {

					preparationTemperatureField.setPromptText("");
					inheritedPreparationTemperatureLabel.setVisible(false);

				} else {
					preparationTemperatureField.setPromptText(formatter.format(prepTemp.doubleValue()));
					inheritedPreparationTemperatureLabel.setVisible(true);
					updateKwhPerPersonDay(true);

					updateKwhPerSqmYear(true);

				}

			} else {
				inheritedPreparationTemperatureLabel.setVisible(false);
				preparationTemperatureField.setPromptText("");
				try {
					currentHotWater.setPreparationTemperature(Integer.parseInt(newV));
					updateKwhPerPersonDay(false);

					updateKwhPerSqmYear(false);

					preparationTemperatureField.setStyle("");
				} catch (Exception e) {
					preparationTemperatureField.setStyle(BORDER_COLOR_RED);

				}
			}
		};
		preparationTemperatureField.textProperty().addListener(preparationTemperatureFieldListener);
	}

	/**
	 * Example: 20 kWh/m²a with density 0.05 gives 20 / 365 / 0.05 ≈ 1.096, shown as "1.1". The
	 * preparation temperature check only gates the update.
	 */
	private void updateKqhPerPersonDayFromKwhPerSqmYear(double kwhPerSqmYear) {
		Integer preparationTemperature = currentHotWater.getPreparationTemperature();
		if (preparationTemperature == null) {
			return;
		}

		double kwhPerSqmDay = kwhPerSqmYear / 365;

		double kwhPerPersonDay = kwhPerSqmDay / occupancyDensity;

		kwhPerPersonDayField.textProperty().removeListener(kwhPerPersonTextListener);

		kwhPerPersonDayField.setText(formatter.format(kwhPerPersonDay));

		kwhPerPersonDayField.textProperty().addListener(kwhPerPersonTextListener);

		kwhPerPersonDayField.setStyle("");
	}

	/**
	 * Example with preparation 60 and cold water 10: 20 kWh/m²a → 1.096 kWh per person/day →
	 * 3945.2 kJ → 3945.2 / (4.18 × 50) ≈ 18.88, stored as the volume and shown as "18.88";
	 * kilograms are written as litres.
	 */
	private void updateLPerPersonDayFromKwhPerSqmYear(double kwhPerSqmYear) {
		Integer preparationTemperature = currentHotWater.getPreparationTemperature();
		if (preparationTemperature == null) {
			return;
		}

		double kwhPerSqmDay = kwhPerSqmYear / 365;

		double kwhPerPersonDay = kwhPerSqmDay / occupancyDensity;

		double kjPerPersonDay = kwhPerPersonDay * 3600;

		// Integer difference; equal temperatures make the divisor zero.
		int tempDiff = preparationTemperature - coldWaterTemperature;
		double kgPerPersonDay = kjPerPersonDay / (4.18 * tempDiff);

		currentHotWater.setAverageVolumePerPersAndDay(kgPerPersonDay);

		lPerPersField.textProperty().removeListener(lPerPersTextListener);
		lPerPersField.setText(formatter.format(kgPerPersonDay));
		lPerPersField.textProperty().addListener(lPerPersTextListener);
		lPerPersField.setStyle("");
	}

	/**
	 * Example: 1.1 kWh × 3600 = 3960 kJ, / 4.18 ≈ 947.37, / 50 ≈ 18.95 litres with a 50 degree
	 * difference.
	 */
	private void updateLPerPersonDayFromKwhPerPersonDay(double kwhPerPersonDay) {
		Integer preparationTemperature = currentHotWater.getPreparationTemperature();
		if (preparationTemperature == null) {
			return;
		}

		double kjPerPersonDay = kwhPerPersonDay * 3600;

		int tempDiff = preparationTemperature - coldWaterTemperature;
		double kgPerPersonDay = kjPerPersonDay / 4.18 / tempDiff;

		currentHotWater.setAverageVolumePerPersAndDay(kgPerPersonDay);

		lPerPersField.textProperty().removeListener(lPerPersTextListener);
		lPerPersField.setText(formatter.format(kgPerPersonDay));
		lPerPersField.textProperty().addListener(lPerPersTextListener);
		lPerPersField.setStyle("");
	}

	/**
	 * Example: 1.1 kWh per person/day × 365 = 401.5, × 0.04 persons per m² = 16.06.
	 */
	private void updateKwhPerSqmYearFromKwhPerPersonDay(double kwhPerPersonDay) {
		Integer preparationTemperature = currentHotWater.getPreparationTemperature();
		if (preparationTemperature == null) {
			return;
		}
		double kwhPerPersonYear = kwhPerPersonDay * 365;

		double kwhPerSqmYear = kwhPerPersonYear * occupancyDensity;

		kwhPerSqmYearField.textProperty().removeListener(kwhPerSqmYearTextListener);
		kwhPerSqmYearField.setText(formatter.format(kwhPerSqmYear));
		kwhPerSqmYearField.textProperty().addListener(kwhPerSqmYearTextListener);

		kwhPerSqmYearField.setStyle("");
	}

	private void setupColdWaterTemperatureField() {
		// An empty or non-integer text throws NumberFormatException and only sets the red border;
		// the kWh fields are not recomputed, only the litre field.
		coldWaterTemperatureFieldListener = (obs, oldV, newV) -> {
			try {
				coldWaterTemperature = Integer.parseInt(newV);
				coldWaterTemperatureField.setStyle("");

				updateLPerPersField();
			} catch (Exception e) {
				coldWaterTemperatureField.setStyle(BORDER_COLOR_RED);
			}
		};
		coldWaterTemperatureField.textProperty().addListener(coldWaterTemperatureFieldListener);
	}

	private void setupScheduleCheckBox() {
		// Two listeners react to the checkbox: this one toggles the schedule editor and is never
		// detached, the second is the detachable scheduleBoxListener.
		scheduleCheckBox.selectedProperty()
				.addListener((obs, oldV, newV) -> scheduleEditor.getParent().setDisable(Boolean.FALSE.equals(newV)));
		scheduleCheckBox.selectedProperty().addListener(scheduleBoxListener);
	}

	/**
	 * With inherited true the value goes into the prompt text and the text stays empty. Example:
	 * 18.88 L × 4.18 × 50 / 3600 ≈ 1.096 kWh, × 365 ≈ 400.07, × 0.05 ≈ 20.0, shown as "20".
	 */
	private void updateKwhPerSqmYear(boolean inherited) {
		Integer preparationTemperature = currentHotWater.getPreparationTemperature();
		Double averageVolumePerPersAndDay = currentHotWater.getAverageVolumePerPersAndDay();
		// Without both inputs the field is blanked with its listener detached, so the blanking
		// does not fire a conversion.
		if (preparationTemperature == null || averageVolumePerPersAndDay == null) {
			kwhPerSqmYearField.textProperty().removeListener(kwhPerSqmYearTextListener);
			kwhPerSqmYearField.setText("");
			kwhPerSqmYearField.textProperty().addListener(kwhPerSqmYearTextListener);
			kwhPerSqmYearField.setPromptText("");
			kwhPerSqmYearField.setStyle("");
			return;
		}

		int tempDiff = preparationTemperature - coldWaterTemperature;
		double kwhPerPersonDay = averageVolumePerPersAndDay * 4.18 * tempDiff / 3600;
		double kwhPerPersonYear = kwhPerPersonDay * 365;
		double kwhPerSqmYear = kwhPerPersonYear * occupancyDensity;
		kwhPerSqmYearField.textProperty().removeListener(kwhPerSqmYearTextListener);
		if (inherited) {
			kwhPerSqmYearField.setPromptText(formatter.format(kwhPerSqmYear));
			kwhPerSqmYearField.setText("");
		} else {
			kwhPerSqmYearField.setPromptText("");
			kwhPerSqmYearField.setText(formatter.format(kwhPerSqmYear));
		}

		kwhPerSqmYearField.textProperty().addListener(kwhPerSqmYearTextListener);
		kwhPerSqmYearField.setStyle("");
	}

	/**
	 * Same computation as updateKwhPerSqmYear, stopping at kWh per person and day.
	 */
	private void updateKwhPerPersonDay(boolean inherited) {
		Integer preparationTemperature = currentHotWater.getPreparationTemperature();
		Double averageVolumePerPersAndDay = currentHotWater.getAverageVolumePerPersAndDay();
		if (preparationTemperature == null || averageVolumePerPersAndDay == null) {
			kwhPerPersonDayField.textProperty().removeListener(kwhPerPersonTextListener);
			kwhPerPersonDayField.setText("");
			kwhPerPersonDayField.textProperty().addListener(kwhPerPersonTextListener);
			kwhPerPersonDayField.setPromptText("");
			kwhPerPersonDayField.setStyle("");
			return;
		}
		int tempDiff = preparationTemperature - coldWaterTemperature;
		double kwh = averageVolumePerPersAndDay * 4.18 * tempDiff / 3600;
		kwhPerPersonDayField.textProperty().removeListener(kwhPerPersonTextListener);
		if (inherited) {
			kwhPerPersonDayField.setPromptText(formatter.format(kwh));
			kwhPerPersonDayField.setText("");
		} else {
			kwhPerPersonDayField.setText(formatter.format(kwh));
			kwhPerPersonDayField.setPromptText("");
		}
		kwhPerPersonDayField.textProperty().addListener(kwhPerPersonTextListener);
		kwhPerPersonDayField.setStyle("");
	}

	/**
	 * Recomputes litres from the kWh per m² field, taking the prompt text only when getText()
	 * returns null. An empty string makes parseDouble throw, and the catch shows the stored volume
	 * unformatted through Double.toString. Each exit path reattaches the listener.
	 */
	private void updateLPerPersField() {
		lPerPersField.textProperty().removeListener(lPerPersTextListener);
		try {
			Integer preparationTemperature = currentHotWater.getPreparationTemperature();
			// The early return must reattach the listener itself, since it skips the addListener
			// at the end.
			if (preparationTemperature == null) {
				lPerPersField.textProperty().addListener(lPerPersTextListener);
				return;
			}
			String kwhPerSqmYearText = kwhPerSqmYearField.getText();
			if (kwhPerSqmYearText == null) {
				kwhPerSqmYearText = kwhPerSqmYearField.getPromptText();
			}
			double kwhPerSqmYear = Double.parseDouble(kwhPerSqmYearText);
			double kwhPerPersonDay = kwhPerSqmYear / 365 / occupancyDensity;
			double kJPerPersonDay = kwhPerPersonDay * 3600;
			double kgPerPersonDay = kJPerPersonDay / (4.18 * (preparationTemperature - coldWaterTemperature));
			double lPerPersonDay = kgPerPersonDay;
			currentHotWater.setAverageVolumePerPersAndDay(lPerPersonDay);
			lPerPersField.setText(formatter.format(lPerPersonDay));
		} catch (Exception e) {
			Double averageVolumePerPersAndDay = currentHotWater.getAverageVolumePerPersAndDay();
			if (averageVolumePerPersAndDay == null) {
				lPerPersField.setText("");
			} else {
				lPerPersField.setText(averageVolumePerPersAndDay.toString());
			}

		}
		lPerPersField.textProperty().addListener(lPerPersTextListener);
	}

	private void setupScheduleListener() {
		// Ticking replaces any load with a new empty Schedule; unticking asks for confirmation
		// before removing it.
		scheduleBoxListener = (obs, oldV, newV) -> {

			if (Boolean.TRUE.equals(newV)) {
				Schedule schedule = new Schedule();
				currentHotWater.setLoad(schedule);
				scheduleEditor.getParent().setDisable(false);
				inheritedScheduleLabel.setVisible(false);
				scheduleEditor.updateValues(schedule, HOT_WATER_AXIS_DESCRIPTION);
			} else {
				Alert alert = new Alert(Alert.AlertType.CONFIRMATION, "This will delete all schedules in this usage type", new ButtonType[0]);

				((Stage) alert.getDialogPane().getScene().getWindow()).getIcons().add(UsageEditorGuiUtils.LOGO);
				// An empty Optional does nothing, leaving the box unticked while the load is kept.
				alert.showAndWait().ifPresent(b -> {
					if (b == ButtonType.OK) {
						currentHotWater.setLoad(null);
						scheduleEditor.getParent().setDisable(true);
						// Read back after setting null; a non-null result is shown as an inherited
						// schedule in the disabled editor.
						Schedule occupancyRate = currentHotWater.getLoad();
						if (occupancyRate == null) {
							inheritedScheduleLabel.setVisible(false);
						} else {
							inheritedScheduleLabel.setVisible(true);
							scheduleEditor.updateValues(occupancyRate, HOT_WATER_AXIS_DESCRIPTION);
						}
					} else {
						// Re-ticking with scheduleBoxListener detached avoids a second dialog and
						// a new Schedule; the other listener still runs and re-enables the editor.
						scheduleCheckBox.selectedProperty().removeListener(scheduleBoxListener);
						scheduleCheckBox.setSelected(true);
						scheduleCheckBox.selectedProperty().addListener(scheduleBoxListener);
					}
				});
			}
		};
	}

	/**
	 * Without a density an error dialog is shown and every input is disabled; currentHotWater and
	 * occupancyDensity keep their previous values. Otherwise the fields are filled with listeners
	 * detached, the kWh fields are derived, the cold water temperature is reset and the schedule
	 * is synchronised.
	 */
	public void updateValues(DomesticHotWater hotWater, Double occupancyDensity) {
		if (occupancyDensity == null) {
			Alert alert = new Alert(Alert.AlertType.ERROR, "No occupancy density has been set.\nSet it in the Occupancy tab.", new ButtonType[0]);
			((Stage) alert.getDialogPane().getScene().getWindow()).getIcons().add(UsageEditorGuiUtils.LOGO);
			alert.showAndWait();

			scheduleEditor.getParent().setDisable(true);
			inheritedAverageConsumptionLabel.setVisible(false);
			inheritedScheduleLabel.setVisible(false);
			coldWaterTemperatureField.setDisable(true);
			lPerPersField.setDisable(true);
			preparationTemperatureField.setDisable(true);
			kwhPerSqmYearField.setDisable(true);
			kwhPerPersonDayField.setDisable(true);
			scheduleCheckBox.setDisable(true);
			return;
		} else {
			coldWaterTemperatureField.setDisable(false);
			lPerPersField.setDisable(false);
			preparationTemperatureField.setDisable(false);
			kwhPerSqmYearField.setDisable(false);
			kwhPerPersonDayField.setDisable(false);
			scheduleCheckBox.setDisable(false);
		}
		this.occupancyDensity = occupancyDensity;
		currentHotWater = hotWater;

		preparationTemperatureField.textProperty().removeListener(preparationTemperatureFieldListener);
		UsageEditorGuiUtils.insertValue(hotWater.getPreparationTemperature(), hotWater::isPreparationTemperatureFromParent, preparationTemperatureField, inheritedPreparationTemperatureLabel);
		preparationTemperatureField.textProperty().addListener(preparationTemperatureFieldListener);

		lPerPersField.textProperty().removeListener(lPerPersTextListener);
		UsageEditorGuiUtils.insertValue(hotWater.getAverageVolumePerPersAndDay(), hotWater::isAverageVolumePerPersAndDayFromParent, lPerPersField,
				inheritedAverageConsumptionLabel);
		lPerPersField.textProperty().addListener(lPerPersTextListener);

		// The preparation temperature's flag decides prompt versus text for both kWh fields, even
		// if the volume's flag differs.
		boolean inherited = hotWater.isPreparationTemperatureFromParent();
		updateKwhPerPersonDay(inherited);

		updateKwhPerSqmYear(inherited);

		coldWaterTemperatureField.textProperty().removeListener(coldWaterTemperatureFieldListener);
		// Set while its listener is detached, so the reset does not recompute the litre field from
		// the kWh per m² field.
		coldWaterTemperatureField.setText("10");
		coldWaterTemperature = 10;
		coldWaterTemperatureField.textProperty().addListener(coldWaterTemperatureFieldListener);

		updateSchedule(hotWater);
	}

	/**
	 * The detachable listener is removed so setSelected neither creates a schedule nor opens the
	 * dialog. An inherited load leaves the box unticked and the editor disabled, yet its values
	 * are still shown.
	 */
	private void updateSchedule(DomesticHotWater hotWater) {
		scheduleCheckBox.selectedProperty().removeListener(scheduleBoxListener);
		Schedule schedule = hotWater.getLoad();
		if (schedule == null) {
			scheduleCheckBox.setSelected(false);
			scheduleEditor.getParent().setDisable(true);
			scheduleEditor.clear();
			inheritedScheduleLabel.setVisible(false);
		} else {
			if (hotWater.isLoadFromParent()) {
				scheduleCheckBox.setSelected(false);
				scheduleEditor.getParent().setDisable(true);
				inheritedScheduleLabel.setVisible(true);
			} else {
				scheduleEditor.getParent().setDisable(false);
				scheduleCheckBox.setSelected(true);
				inheritedScheduleLabel.setVisible(false);
			}
			scheduleEditor.updateValues(schedule, HOT_WATER_AXIS_DESCRIPTION);
		}

		scheduleCheckBox.selectedProperty().addListener(scheduleBoxListener);
	}

	/**
	 * The VBox root holding the form and the appended schedule editor, ready to be placed in a
	 * scene.
	 */
	public Parent getParent() {
		return parent;
	}
}
