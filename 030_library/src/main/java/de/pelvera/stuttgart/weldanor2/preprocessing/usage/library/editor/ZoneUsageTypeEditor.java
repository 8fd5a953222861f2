package de.pelvera.stuttgart.weldanor2.preprocessing.usage.library.editor;

import de.pelvera.stuttgart.weldanor2.preprocessing.usage.library.editor.units.OccupancyUnit;
import de.pelvera.stuttgart.weldanor2.preprocessing.usage.library.jaxb.FunctionMapping;
import de.pelvera.stuttgart.weldanor2.preprocessing.usage.library.jaxb.Occupancy;
import de.pelvera.stuttgart.weldanor2.preprocessing.usage.library.jaxb.Schedule;
import de.pelvera.stuttgart.weldanor2.preprocessing.usage.library.jaxb.ZoneUsageType;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.List;
import java.util.StringJoiner;
import java.util.function.BiConsumer;
import java.util.function.Function;

import javafx.beans.value.ChangeListener;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.Label;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;
import javafx.stage.Window;

public class ZoneUsageTypeEditor {

	/**
	 * Title of the occupancy rate schedule
	 */
	private static final String OCCUPANCY_RATE_AXIS_NAME = "Occupancy rate (%)";

	@FXML
	private TextField nameField;
	@FXML
	private TextArea descriptionField;
	@FXML
	private TextField occupancyDensityField;
	@FXML
	private Label inheritedOccupancyDensityLabel;
	@FXML
	private TextField usageDaysField;
	@FXML
	private Label inheritedUsageDaysLabel;
	@FXML
	private TextField usageHoursField;
	@FXML
	private Label inheritedUsageHoursLabel;
	@FXML
	private CheckBox scheduleCheckBox;
	@FXML
	private TabPane tabPane;
	@FXML
	private ChoiceBox<OccupancyUnit> unitBox;
	@FXML
	private VBox occupancyScheduleBox;
	@FXML
	private Tab internGainsTab;
	@FXML
	private Tab spaceHeatingTab;
	@FXML
	private Tab spaceCoolingTab;
	@FXML
	private Tab domesticHotWaterTab;
	@FXML
	private Tab allElectricalAppliancesTab;
	@FXML
	private Label inheritedScheduleLabel;
	@FXML
	private Label primaryUsageZoneLabel;
	@FXML
	private Label secondaryUsageZoneLabel;
	/**
	 * The root node of the type parameter editor.
	 */
	private VBox parent;
	/**
	 * The main controller of the usage library editor.
	 */
	private UsageEditorController controller;
	/**
	 * The currently selected zone usage type.
	 */
	private ZoneUsageType currentZoneUsageType;
	/**
	 * The editor for the occupancy rate schedule.
	 */
	private ScheduleEditor scheduleEditor;
	/**
	 * A reference to the occupancy density listener in order to access it without adding another listener.
	 */
	private ChangeListener<? super String> occupancyDensityListener;
	/**
	 * The editor for the internal gains.
	 */
	private InternGainsEditor internEditor;
	/**
	 * The editor for the space heating.
	 */
	private SpaceHeatingEditor spaceHeatingEditor;
	/**
	 * The editor for the electrical appliances.
	 */
	private AllElectricalAppliancesEditor allElectricalAppliancesEditor;
	/**
	 * The parent window of this editor.
	 */
	private Window window;
	/**
	 * Reference to the listener of the checkbox to manually delete it if the user cancels the dialog request.
	 */
	private ChangeListener<? super Boolean> scheduleBoxListener;
	/**
	 * Like the other tab editors, null until its tab is first selected.
	 */
	private SpaceCoolingEditor spaceCoolingEditor;
	private DomesticHotWaterEditor domesticHotWaterEditor;


	/**
	 * Creates a new zone usage type editor as a child of the given usage library editor
	 *
	 * @param window     parent window
	 * @param controller parent controller
	 * @throws IOException if the editor FXML-file could not be loaded
	 */
	public ZoneUsageTypeEditor(Window window, UsageEditorController controller) throws IOException {
		this.window = window;
		this.controller = controller;
		FXMLLoader loader = new FXMLLoader(getClass().getResource("typeParameterEditor.fxml"));
		loader.setController(this);
		// load() injects the @FXML fields and calls initialize(). scheduleEditor is still null at
		// that point, which is fine because it is only used inside listeners.
		parent = loader.load();
		HBox.setHgrow(parent, Priority.ALWAYS);

		scheduleEditor = new ScheduleEditor(window);
		occupancyScheduleBox.getChildren().add(scheduleEditor.getParent());
	}

	@FXML
	private void initialize() {
		setupTabs();
		setupUnitBox();
		setupNameField();
		descriptionField.textProperty().addListener((obs, oldV, newV) -> currentZoneUsageType.setDescription(newV
		));
		setupOccupancyDensityField();
		setupUsageDaysField();
		setupUsageHoursField();

		// Ticking the box gives this usage type its own empty schedule. Unticking asks for
		// confirmation before removing it.
		scheduleBoxListener = (obs, oldV, newV) -> {
			if (Boolean.TRUE.equals(newV)) {
				Schedule occupancyRate = new Schedule();
				currentZoneUsageType.getOccupancy().setOccupancyRate(occupancyRate);
				scheduleEditor.getParent().setDisable(false);
				inheritedScheduleLabel.setVisible(false);
				scheduleEditor.updateValues(occupancyRate, OCCUPANCY_RATE_AXIS_NAME);
			} else {
				Alert alert = new Alert(Alert.AlertType.CONFIRMATION, "This will delete all schedules in this usage type");
				((Stage) (alert.getDialogPane().getScene().getWindow())).getIcons().add(UsageEditorGuiUtils.LOGO);
				alert.showAndWait().ifPresent(b -> {
					if (b == ButtonType.OK) {
						currentZoneUsageType.getOccupancy().setOccupancyRate(null);
						scheduleEditor.getParent().setDisable(true);
						// The rate is read again after clearing it. If the getter still yields a
						// schedule, it is shown disabled as the inherited one.
						Schedule occupancyRate = currentZoneUsageType.getOccupancy().getOccupancyRate();
						if (occupancyRate == null) {
							inheritedScheduleLabel.setVisible(false);

						} else {
							inheritedScheduleLabel.setVisible(true);
							scheduleEditor.updateValues(occupancyRate, OCCUPANCY_RATE_AXIS_NAME);
						}
					} else {
						// On cancel the box is ticked again with the listener detached, so
						// re-ticking does not create a new empty Schedule over the one the user
						// kept.
						scheduleCheckBox.selectedProperty().removeListener(scheduleBoxListener);
						scheduleCheckBox.setSelected(true);
						scheduleCheckBox.selectedProperty().addListener(scheduleBoxListener);
					}
				});
			}
		};
		scheduleCheckBox.selectedProperty().addListener(scheduleBoxListener);
	}


	private void setupNameField() {
		nameField.textProperty().addListener((obs, oldV, newV) -> {
			controller.updateTree();
			currentZoneUsageType.setId(newV);
		});
	}

	/**
	 * Sets up the unit box of the occupancy density. If the value is changed the currently displayed value is
	 * converted to the selected unit.
	 */
	private void setupUnitBox() {
		unitBox.getItems().addAll(OccupancyUnit.values());
		// A unit is selected from the start because the density getter and setter call methods on
		// the selected item.
		unitBox.getSelectionModel().select(0);
		unitBox.getSelectionModel().selectedItemProperty().addListener((obs, oldV, newV) -> {
			if (newV != null) {
				// While the value is inherited the field is empty, so only the prompt text is
				// converted to the new unit.
				if (inheritedOccupancyDensityLabel.isVisible()) {
					occupancyDensityField.setPromptText(newV.convertFromStandard(currentZoneUsageType.getOccupancy()
						.getOccupancyDensity())
						.toString());
				} else {
					// The listener is detached so the converted text is not parsed and stored back
					// into the occupancy through convertToStandard.
					occupancyDensityField.textProperty().removeListener(occupancyDensityListener);
					occupancyDensityField.setText(newV.convertFromStandard(currentZoneUsageType.getOccupancy()
						.getOccupancyDensity())
						.toString());
					occupancyDensityField.textProperty().addListener(occupancyDensityListener);
				}

			}
		});
	}

	/**
	 * Sets up the tab pane.
	 */
	private void setupTabs() {
		// Tab editors are built on first selection and refreshed on every selection. An
		// IOException is wrapped because a listener cannot throw a checked exception.
		tabPane.getSelectionModel().selectedItemProperty().addListener((obs, oldV, newV) -> {
			if (newV == internGainsTab) {
				if (internEditor == null) {
					loadInternGainsEditor();
				}
				internEditor.updateValues(currentZoneUsageType.getOccupancy());
			} else if (newV == spaceHeatingTab) {
				if (spaceHeatingEditor == null) {
					loadSpaceHeatingEditor();
				}
				spaceHeatingEditor.updateValues(currentZoneUsageType.getEndUses().getSpaceHeating());
			} else if (newV == spaceCoolingTab) {
				if (spaceCoolingEditor == null) {
					loadSpaceCoolingEditor();
				}
				spaceCoolingEditor.updateValues(currentZoneUsageType.getEndUses().getSpaceCooling());
			} else if (newV == domesticHotWaterTab) {
				updateDomesticHotWaterEditor();
			} else if (newV == allElectricalAppliancesTab) {
				updateAllElectricAppliancesEditor();
			}
		});
	}

	private void updateDomesticHotWaterEditor() {
		if (domesticHotWaterEditor == null) {
			try {
				domesticHotWaterEditor = new DomesticHotWaterEditor(window);
				domesticHotWaterTab.setContent(domesticHotWaterEditor.getParent());
			} catch (IOException ex) {
				throw new UncheckedIOException(ex);
			}
		}
		// This editor also receives the occupancy density of the usage type.
		domesticHotWaterEditor.updateValues(currentZoneUsageType.getEndUses().getDomesticHotWater(),
			currentZoneUsageType.getOccupancy().getOccupancyDensity());
	}

	private void updateAllElectricAppliancesEditor() {
		if (allElectricalAppliancesEditor == null) {
			try {
				allElectricalAppliancesEditor = new AllElectricalAppliancesEditor(window);
				allElectricalAppliancesTab.setContent(allElectricalAppliancesEditor.getParent());
			} catch (IOException ex) {
				throw new UncheckedIOException(ex);
			}
		}
		allElectricalAppliancesEditor.updateValues(currentZoneUsageType.getEndUses().getAllElectricalAppliances());
	}

	private void loadSpaceCoolingEditor() {
		try {
			spaceCoolingEditor = new SpaceCoolingEditor(window);
			spaceCoolingTab.setContent(spaceCoolingEditor.getParent());
		} catch (IOException ex) {
			throw new UncheckedIOException(ex);
		}
	}

	private void loadSpaceHeatingEditor() {
		try {
			spaceHeatingEditor = new SpaceHeatingEditor(window);
			spaceHeatingTab.setContent(spaceHeatingEditor.getParent());
		} catch (IOException ex) {
			throw new UncheckedIOException(ex);
		}
	}

	private void loadInternGainsEditor() {
		try {
			internEditor = new InternGainsEditor(window);
			internGainsTab.setContent(internEditor.getParent());
		} catch (IOException ex) {
			throw new UncheckedIOException(ex);
		}
	}

	private void setupUsageHoursField() {
		setupField(usageHoursField, inheritedUsageHoursLabel, Occupancy::getUsageHoursPerDay,
			Occupancy::setUsageHoursPerDay, Integer::parseInt);
	}

	private void setupUsageDaysField() {
		setupField(usageDaysField, inheritedUsageDaysLabel, Occupancy::getUsageDaysPerYear,
			Occupancy::setUsageDaysPerYear, Integer::parseInt);
	}

	private void setupOccupancyDensityField() {
		// The listener is kept so the unit box can detach it while rewriting the text.
		occupancyDensityListener = setupField(occupancyDensityField, inheritedOccupancyDensityLabel,
			occ -> unitBox.getSelectionModel().getSelectedItem().convertFromStandard(occ.getOccupancyDensity()),
			(occ, d) -> occ.setOccupancyDensity(unitBox.getSelectionModel()
				.getSelectedItem()
				.convertToStandard(d)),
			Double::parseDouble);
	}

	/**
	 * Generates and registers a listener to the given text field. If the value of this field is changed, it is
	 * automatically saved in the currently selected occupancy object.
	 *
	 * @param field          the field the listener is registered on
	 * @param inheritedLabel the label that displays the value if the text field is empty
	 * @param getter         function to get the value from the occupancy object
	 * @param setter         the method to set the value of the field in the occupancy object
	 * @param parser         method to convert the value from the text field into the target number
	 * @param <T>            number type
	 */
	private <T extends Number> ChangeListener<? super String> setupField(TextField field, Label inheritedLabel,
	                                                                   Function<Occupancy, T> getter,
	                                                                   BiConsumer<Occupancy, T> setter,
	                                                                   Function<String, T> parser) {
		ChangeListener<? super String> listener = (obs, oldV, newV) -> {
			field.setStyle("");
			Occupancy occupancy = currentZoneUsageType.getOccupancy();
			// An empty field stores null for this usage type. If the getter then still yields a
			// value, it is shown as an inherited prompt.
			if (newV == null || newV.isEmpty()) {
				setter.accept(occupancy, null);
				T parentValue = getter.apply(occupancy);
				if (parentValue != null) {
					inheritedLabel.setVisible(true);
					String promptText = parentValue.toString();
					field.setPromptText(promptText);
				}
			} else {
				try {
					T value = parser.apply(newV);
					setter.accept(occupancy, value);
					field.setPromptText(null);
				} catch (NumberFormatException ex) {
					field.setStyle("-fx-border-color: red;");
				}
				// The inherited label is hidden for any non-empty text, even when it does not
				// parse.
				inheritedLabel.setVisible(false);
			}
		};
		field.textProperty().addListener(listener);
		return listener;
	}

	/**
	 * Updates all fields of this editor with the values of the given usage type.
	 *
	 * @param usageType current usage type
	 */
	public void updateValues(ZoneUsageType usageType) {
		// Assign first: setting the field texts below fires their listeners, which write into
		// currentZoneUsageType.
		this.currentZoneUsageType = usageType;

		nameField.setText(usageType.getId());
		descriptionField.setText(usageType.getDescription());
		Occupancy occupancy = usageType.getOccupancy();

		// Reselecting the tab makes the tab listener fire again, so the open tab's editor is
		// refreshed with the new usage type. This must come after currentZoneUsageType is
		// assigned.
		int selectedIndex = tabPane.getSelectionModel().getSelectedIndex();
		tabPane.getSelectionModel().clearAndSelect(0);
		tabPane.getSelectionModel().select(selectedIndex);

		UsageEditorGuiUtils.insertValue(occupancy.getOccupancyDensity(), occupancy::isOccupancyDensityFromParent,
			occupancyDensityField, inheritedOccupancyDensityLabel);
		UsageEditorGuiUtils.insertValue(occupancy.getUsageDaysPerYear(), occupancy::isUsageDaysPerYearFromParent,
			usageDaysField, inheritedUsageDaysLabel);
		UsageEditorGuiUtils.insertValue(occupancy.getUsageHoursPerDay(), occupancy::isUsageHoursPerDayFromParent,
			usageHoursField, inheritedUsageHoursLabel);


		List<FunctionMapping> functionMappings = controller.getCurrentLibrary().getFunctionMappings();
		StringJoiner joiner = new StringJoiner(", ");
		// Each mapping whose primary id matches adds only its first function name. Mappings
		// without functions are skipped, and the label is empty when none match.
		for (FunctionMapping mapping : functionMappings) {
			if (mapping.getPrimaryZoneUsageTypeId() != null
				&& mapping.getPrimaryZoneUsageTypeId().equals(usageType.getId())
				&& !mapping.getFunctions().isEmpty()) {
				joiner.add(mapping.getFunctions().get(0));
			}
		}
		primaryUsageZoneLabel.setText(joiner.toString());

		StringJoiner secondaryJoiner = new StringJoiner(", ");
		// The same rule applies to the secondary id.
		for (FunctionMapping mapping : functionMappings) {
			if (mapping.getSecondaryZoneUsageTypeId() != null
				&& mapping.getSecondaryZoneUsageTypeId().equals(usageType.getId())
				&& !mapping.getFunctions().isEmpty()) {
				secondaryJoiner.add(mapping.getFunctions().get(0));
			}
		}
		secondaryUsageZoneLabel.setText(secondaryJoiner.toString());
		updateSchedule(occupancy);

	}

	/**
	 * Updates the occupancy rate schedule in the editor.
	 * @param occupancy the energy modeling values of the currently selected zone usage type
	 */
	private void updateSchedule(Occupancy occupancy) {
		// The checkbox listener is detached while its state is set to match the usage type.
		// Otherwise setSelected(true) would replace the schedule with a new empty one, and
		// setSelected(false) would open the delete dialog.
		scheduleCheckBox.selectedProperty().removeListener(scheduleBoxListener);
		Schedule occupancyRate = occupancy.getOccupancyRate();
		if (occupancyRate == null) {
			scheduleCheckBox.setSelected(false);
			scheduleEditor.getParent().setDisable(true);
			scheduleEditor.clear();
			inheritedScheduleLabel.setVisible(false);
		} else {
			// An inherited schedule is shown disabled with the box unticked.
			if (occupancy.isOccupancyRateFromParent()) {
				scheduleCheckBox.setSelected(false);
				scheduleEditor.getParent().setDisable(true);
				inheritedScheduleLabel.setVisible(true);
			} else {
				scheduleEditor.getParent().setDisable(false);
				scheduleCheckBox.setSelected(true);
				inheritedScheduleLabel.setVisible(false);
			}
			scheduleEditor.updateValues(occupancyRate, OCCUPANCY_RATE_AXIS_NAME);
		}
		scheduleCheckBox.selectedProperty().addListener(scheduleBoxListener);
	}

	public Node getParent() {
		return parent;
	}
}
