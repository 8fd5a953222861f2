/*
 * Shows and edits one SpaceHeating: set point and set back temperature fields, a heating type
 * choice, and a schedule section with a check box and an embedded ScheduleEditor. FXML loading
 * wires the listeners once, and updateValues then replaces the edited object and refreshes every
 * control. User changes write straight into the current SpaceHeating. Changes made in code go
 * around the listeners, either through the updatingHeatedType flag or by removing the schedule
 * listener for a moment, so that refreshing the view never writes back into the model or opens a
 * dialog.
 */
package de.pelvera.stuttgart.weldanor2.preprocessing.usage.library.editor;

import de.pelvera.stuttgart.weldanor2.preprocessing.usage.library.jaxb.HeatingType;
import de.pelvera.stuttgart.weldanor2.preprocessing.usage.library.jaxb.Schedule;
import de.pelvera.stuttgart.weldanor2.preprocessing.usage.library.jaxb.SpaceHeating;

import java.io.IOException;
import java.util.function.BiConsumer;
import java.util.function.Function;

import javafx.beans.value.ChangeListener;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;
import javafx.stage.Window;

/**
 * Gui for editing the values of a {@link SpaceHeating}
 *
 */
public class SpaceHeatingEditor {
    /**
     * Axis name handed to the schedule editor together with each schedule.
     */
    private static final String SET_POINT_TEMPERATURE_AXIS_NAME = "Set Point Temperature (°C)";
    @FXML
    private Label inheritedSetPointLabel;
    @FXML
    private TextField setPointTemperatureField;
    @FXML
    private Label inheritedSetBackLabel;
    @FXML
    private TextField setBackTemperatureField;
    @FXML
    private CheckBox scheduleCheckBox;
    @FXML
    private Label inheritedScheduleLabel;
    @FXML
    private Label inheritedHeatedLabel;
    @FXML
    private ChoiceBox<HeatingType> heatedChoiceBox;

    /**
     * Root node from the FXML; the schedule editor's node is added to it as the last child.
     */
    private VBox parent;
    /**
     * Null until the first updateValues call, and all listeners dereference it.
     */
    private SpaceHeating currentSpaceHeating;
    private ScheduleEditor scheduleEditor;
    /**
     * Held in a field so updateSchedule and the cancel path can remove it and add it back.
     */
    private ChangeListener<? super Boolean> scheduleBoxListener;
    /**
     * True only while updateHeatedType sets the choice box, so the value listener skips writing
     * that value back to the model.
     */
    private boolean updatingHeatedType;

    /**
     * Creates a new editor for spaceHeatings
     *
     * @param window the main window of the application
     * @throws IOException the fxml file could not be found
     */
    public SpaceHeatingEditor(Window window) throws IOException {
        // load() injects the @FXML fields and runs initialize before the schedule editor exists;
        // the listeners only touch it once they fire.
        var loader = new FXMLLoader(getClass().getResource("spaceHeatingEditor.fxml"));
        loader.setController(this);
        parent = loader.load();

        scheduleEditor = new ScheduleEditor(window);
        parent.getChildren().add(scheduleEditor.getParent());
    }

    /**
     * called after loading fxml
     */
    @FXML
    private void initialize() {

        // All enum constants plus a trailing null entry, so the user can pick "no own type" and
        // store null.
        ObservableList<HeatingType> observableHeatingItems = FXCollections.observableArrayList(HeatingType.values());
        observableHeatingItems.add(null); // null is used as inherited option
        heatedChoiceBox.setItems(observableHeatingItems);
        heatedChoiceBox.valueProperty().addListener((obs, oldV, newV) -> {
            if (updatingHeatedType) {
                return;
            }
            // Choosing any entry, including null, overwrites the model's heating type and hides
            // the inherited label.
            currentSpaceHeating.setHeatingType(newV);
            inheritedHeatedLabel.setVisible(false);
        });

        setupField(setPointTemperatureField, inheritedSetPointLabel, SpaceHeating::getHeatingSetPointTemperature, SpaceHeating::setHeatingSetPointTemperature, Double::parseDouble);
        setupField(setBackTemperatureField, inheritedSetBackLabel, SpaceHeating::getHeatingSetBackTemperature, SpaceHeating::setHeatingSetBackTemperature, Double::parseDouble);

        // Permanent listener that keeps the schedule editor enabled exactly while the box is
        // checked, including during the changes made in code.
        scheduleCheckBox.selectedProperty().addListener((obs, oldV, newV) -> scheduleEditor.getParent().setDisable(Boolean.FALSE.equals(newV)));

        // Checking installs a new empty Schedule. Unchecking opens a confirmation dialog, and only
        // OK removes the schedule.
        scheduleBoxListener = (obs, oldV, newV) -> {
            if (Boolean.TRUE.equals(newV)) {
                var schedule = new Schedule();
                currentSpaceHeating.setSchedule(schedule);
                scheduleEditor.getParent().setDisable(false);
                inheritedScheduleLabel.setVisible(false);
                scheduleEditor.updateValues(schedule, SET_POINT_TEMPERATURE_AXIS_NAME);
            } else {
                var alert = new Alert(Alert.AlertType.CONFIRMATION, "This will delete all schedules in this usage type");
                ((Stage) alert.getDialogPane().getScene().getWindow()).getIcons().add(UsageEditorGuiUtils.LOGO);
                alert.showAndWait().ifPresent(b -> {
                    if (b == ButtonType.OK) {
                        currentSpaceHeating.setSchedule(null);
                        scheduleEditor.getParent().setDisable(true);
                        // After clearing, a schedule that is still returned is shown as inherited
                        // and read-only; if it is null, the label stays hidden.
                        Schedule occupancyRate = currentSpaceHeating.getSchedule();
                        if (occupancyRate == null) {
                            inheritedScheduleLabel.setVisible(false);
                        } else {
                            inheritedScheduleLabel.setVisible(true);
                            scheduleEditor.updateValues(occupancyRate, SET_POINT_TEMPERATURE_AXIS_NAME);
                        }
                    } else {
                        // Cancel re-checks the box with the listener removed, so no new empty
                        // schedule overwrites the one being kept.
                        scheduleCheckBox.selectedProperty().removeListener(scheduleBoxListener);
                        scheduleCheckBox.setSelected(true);
                        scheduleCheckBox.selectedProperty().addListener(scheduleBoxListener);
                    }
                });
            }
        };
        scheduleCheckBox.selectedProperty().addListener(scheduleBoxListener);
    }

    /**
     * Sets the editor to edit a new {@link SpaceHeating}
     *
     * @param heating the new SpaceHeating
     */
    public void updateValues(SpaceHeating heating) {
        // Must be assigned first, because refreshing the fields can trigger the text listeners,
        // which write into currentSpaceHeating.
        currentSpaceHeating = heating;

        UsageEditorGuiUtils.insertValue(heating.getHeatingSetBackTemperature(), heating::isHeatingSetBackTemperatureFromParent, setBackTemperatureField, inheritedSetBackLabel);
        UsageEditorGuiUtils.insertValue(heating.getHeatingSetPointTemperature(), heating::isHeatingSetPointTemperatureFromParent, setPointTemperatureField, inheritedSetPointLabel);

        updateHeatedType(heating);
        updateSchedule(heating);
    }

    /**
     * A null heating type always hides the inherited label; otherwise the label follows
     * isHeatingTypeFromParent.
     */
    private void updateHeatedType(SpaceHeating heating) {
        var heatingType = heating.getHeatingType();
        // The flag is set around setValue so the value listener does not write the same value back
        // or hide the label.
        updatingHeatedType = true;
        heatedChoiceBox.setValue(heatingType);
        updatingHeatedType = false;
        if (heatingType == null) {
            inheritedHeatedLabel.setVisible(false);
        } else {
            inheritedHeatedLabel.setVisible(heating.isHeatingTypeFromParent());
        }
    }

    /**
     * Updates the box without the confirming listener: a missing schedule leaves the box unchecked
     * and the editor cleared, an inherited one is shown disabled with the label, and an own one is
     * checked and editable.
     */
    private void updateSchedule(SpaceHeating heating) {
        scheduleCheckBox.selectedProperty().removeListener(scheduleBoxListener);
        Schedule schedule = heating.getSchedule();
        if (schedule == null) {
            scheduleCheckBox.setSelected(false);
            scheduleEditor.getParent().setDisable(true);
            scheduleEditor.clear();
            inheritedScheduleLabel.setVisible(false);
        } else {
            if (heating.isScheduleFromParent()) {
                scheduleCheckBox.setSelected(false);
                scheduleEditor.getParent().setDisable(true);
                inheritedScheduleLabel.setVisible(true);
            } else {
                scheduleEditor.getParent().setDisable(false);
                scheduleCheckBox.setSelected(true);
                inheritedScheduleLabel.setVisible(false);
            }
            scheduleEditor.updateValues(schedule, SET_POINT_TEMPERATURE_AXIS_NAME);
        }
        scheduleCheckBox.selectedProperty().addListener(scheduleBoxListener);
    }

    /**
     * Connects a text field to a numeric getter and setter. Valid text such as "20" is stored as
     * 20.0 and the prompt is cleared. Text that fails to parse gets a red border and leaves the
     * model as it was. Empty text stores null, and any non-null value the getter then returns
     * becomes the prompt, with the inherited label shown. The returned listener is not used by the
     * callers here.
     */
    private <T extends Number> ChangeListener<? super String> setupField(TextField field, Label inheritedLabel, Function<SpaceHeating, T> getter, BiConsumer<SpaceHeating, T> setter, Function<String, T> parser) {
        ChangeListener<? super String> listener = (obs, oldV, newV) -> {
            field.setStyle("");
            if (newV != null && !newV.isEmpty()) {
                try {
                    T value = parser.apply(newV);
                    setter.accept(currentSpaceHeating, value);
                    field.setPromptText(null);
                } catch (NumberFormatException ex) {
                    field.setStyle("-fx-border-color: red;");
                }
                // Any typed text counts as an own value, so the inherited label is hidden whether
                // or not it parsed.
                inheritedLabel.setVisible(false);
            } else {
                setter.accept(currentSpaceHeating, null);
                T parentValue = getter.apply(currentSpaceHeating);
                if (parentValue != null) {
                    inheritedLabel.setVisible(true);
                    String promptText = parentValue.toString();
                    field.setPromptText(promptText);
                }
            }
        };
        field.textProperty().addListener(listener);
        return listener;
    }

    /**
     * @return the parent node of the gui component
     */
    public Parent getParent() {
        return parent;
    }
}
