/*
 * Shows and edits one SpaceCooling: two temperature text fields, a description, and a schedule
 * section made of a check box and an embedded ScheduleEditor. The constructor loads the FXML with
 * this object as controller, so initialize wires the listeners before updateValues ever supplies a
 * model. After that, each call to updateValues swaps the edited object and refreshes every
 * control. Text edits and check box changes write straight into the current SpaceCooling, and the
 * inherited labels show when a value comes from the parent instead of being set here.
 */
package de.pelvera.stuttgart.weldanor2.preprocessing.usage.library.editor;

import de.pelvera.stuttgart.weldanor2.preprocessing.usage.library.jaxb.Schedule;
import de.pelvera.stuttgart.weldanor2.preprocessing.usage.library.jaxb.SpaceCooling;

import java.io.IOException;
import java.util.function.BiConsumer;
import java.util.function.Function;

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

/**
 * Gui for editing the values of a {@link SpaceCooling}
 *
 */
public class SpaceCoolingEditor {
    /**
     * Passed to the schedule editor as the axis name each time it is given a schedule.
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
    private Label descriptionLabel;

    /**
     * Root node built from the FXML; the schedule editor's node is appended to it as the last
     * child.
     */
    private VBox parent;
    /**
     * Null until updateValues runs, and every listener dereferences it, so updateValues must be
     * called before the user can edit anything.
     */
    private SpaceCooling currentSpaceCooling;
    private ScheduleEditor scheduleEditor;
    /**
     * Kept in a field so it can be detached while the check box is changed in code and attached
     * again afterwards.
     */
    private ChangeListener<? super Boolean> scheduleBoxListener;

    /**
     * Creates a new editor for spaceCoolings
     *
     * @param window the main window of the application
     * @throws IOException the fxml file could not be found
     */
    public SpaceCoolingEditor(Window window) throws IOException {
        // FXMLLoader injects the @FXML fields and calls initialize inside load(), before
        // scheduleEditor is assigned; the listeners registered there only read scheduleEditor when
        // they fire later.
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
        descriptionLabel.setText("Maximum room air temperature required to maintain an acceptable thermal comfort in the usage zone");

        setupField(setPointTemperatureField, inheritedSetPointLabel, SpaceCooling::getCoolingSetPointTemperature, SpaceCooling::setCoolingSetPointTemperature, Double::parseDouble);
        setupField(setBackTemperatureField, inheritedSetBackLabel, SpaceCooling::getCoolingSetBackTemperature, SpaceCooling::setCoolingSetBackTemperature, Double::parseDouble);

        // This listener is never detached, so the schedule editor's enabled state follows the box
        // even while scheduleBoxListener is removed.
        scheduleCheckBox.selectedProperty().addListener((obs, oldV, newV) -> scheduleEditor.getParent().setDisable(Boolean.FALSE.equals(newV)));

        // Checking the box always installs a fresh empty Schedule. Unchecking asks for
        // confirmation before the schedule is removed from the model.
        scheduleBoxListener = (obs, oldV, newV) -> {
            if (Boolean.TRUE.equals(newV)) {
                var schedule = new Schedule();
                currentSpaceCooling.setSchedule(schedule);
                scheduleEditor.getParent().setDisable(false);
                inheritedScheduleLabel.setVisible(false);
                scheduleEditor.updateValues(schedule, SET_POINT_TEMPERATURE_AXIS_NAME);
            } else {
                var alert = new Alert(Alert.AlertType.CONFIRMATION, "This will delete all schedules in this usage type");
                ((Stage) alert.getDialogPane().getScene().getWindow()).getIcons().add(UsageEditorGuiUtils.LOGO);
                alert.showAndWait().ifPresent(b -> {
                    if (b == ButtonType.OK) {
                        currentSpaceCooling.setSchedule(null);
                        scheduleEditor.getParent().setDisable(true);
                        // The schedule is read again after clearing; a non-null result is treated
                        // as inherited, so it is shown read-only with the inherited label.
                        Schedule occupancyRate = currentSpaceCooling.getSchedule();
                        if (occupancyRate == null) {
                            inheritedScheduleLabel.setVisible(false);
                        } else {
                            inheritedScheduleLabel.setVisible(true);
                            scheduleEditor.updateValues(occupancyRate, SET_POINT_TEMPERATURE_AXIS_NAME);
                        }
                    } else {
                        // On cancel the box is checked again with the listener detached; otherwise
                        // the true branch would run and replace the existing schedule with an
                        // empty one.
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
     * Sets the editor to edit a new {@link SpaceCooling}
     *
     * @param cooling the new SpaceCooling
     */
    public void updateValues(SpaceCooling cooling) {
        // Stored before the fields are filled, because the text listeners write into
        // currentSpaceCooling.
        currentSpaceCooling = cooling;

        UsageEditorGuiUtils.insertValue(cooling.getCoolingSetBackTemperature(), cooling::isCoolingSetBackTemperatureFromParent, setBackTemperatureField, inheritedSetBackLabel);

        UsageEditorGuiUtils.insertValue(cooling.getCoolingSetPointTemperature(), cooling::isCoolingSetPointTemperatureFromParent, setPointTemperatureField, inheritedSetPointLabel);

        updateSchedule(cooling);
    }

    /**
     * Sets the box in code with the confirming listener detached. There are three cases: no
     * schedule (unchecked, cleared), inherited schedule (unchecked, shown read-only with label),
     * own schedule (checked and editable).
     */
    private void updateSchedule(SpaceCooling cooling) {
        scheduleCheckBox.selectedProperty().removeListener(scheduleBoxListener);
        Schedule schedule = cooling.getSchedule();
        if (schedule == null) {
            scheduleCheckBox.setSelected(false);
            scheduleEditor.getParent().setDisable(true);
            scheduleEditor.clear();
            inheritedScheduleLabel.setVisible(false);
        } else {
            if (cooling.isScheduleFromParent()) {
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
     * Binds a text field to one numeric property. Non-empty text is parsed and stored; for example
     * "21.5" stores 21.5, while "21,5" makes Double.parseDouble throw, so the field gets a red
     * border and the model keeps its previous value. Empty text stores null, then reads the getter
     * back and shows any non-null result as prompt text with the inherited label. The returned
     * listener is ignored by both callers here.
     */
    private <T extends Number> ChangeListener<? super String> setupField(TextField field, Label inheritedLabel, Function<SpaceCooling, T> getter, BiConsumer<SpaceCooling, T> setter, Function<String, T> parser) {
        ChangeListener<? super String> listener = (obs, oldV, newV) -> {
            // Clears an earlier red border before the new text is checked.
            field.setStyle("");
            if (newV != null && !newV.isEmpty()) {
                try {
                    T value = parser.apply(newV);
                    setter.accept(currentSpaceCooling, value);
                    field.setPromptText(null);
                } catch (NumberFormatException ex) {
                    field.setStyle("-fx-border-color: red;");
                }
                // The inherited label is hidden even when parsing failed, since the user has typed
                // something of their own.
                inheritedLabel.setVisible(false);
            } else {
                setter.accept(currentSpaceCooling, null);
                T parentValue = getter.apply(currentSpaceCooling);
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
