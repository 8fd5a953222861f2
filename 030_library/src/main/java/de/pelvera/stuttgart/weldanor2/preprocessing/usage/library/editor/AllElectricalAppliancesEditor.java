/*
 * Drives a JavaFX form for the electrical appliance values of one usage type: a text field for
 * average consumption, and a check box that switches an own schedule on or off, with a nested
 * ElectricalProfilesEditor for the profiles. The constructor loads the FXML with this object as
 * controller, so initialize runs during load and wires listeners onto the injected controls.
 * updateValues must be called before any user edit, because every listener writes into
 * currentAppliances. Programmatic updates detach the schedule listener, so syncing the check box
 * does not create or delete profiles.
 */
package de.pelvera.stuttgart.weldanor2.preprocessing.usage.library.editor;

import de.pelvera.stuttgart.weldanor2.preprocessing.usage.library.jaxb.AllElectricalAppliances;
import de.pelvera.stuttgart.weldanor2.preprocessing.usage.library.jaxb.ElectricalLoadProfiles;

import java.io.IOException;
import java.util.function.BiConsumer;
import java.util.function.Function;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;
import javafx.stage.Window;

public class AllElectricalAppliancesEditor {

    /**
     * Axis label handed to the profile editor each time it is refilled.
     */
    private static final String AXIS_NAME = "Average Load (W)";

    @FXML
    private CheckBox scheduleCheckBox;
    @FXML
    private Label inheritedScheduleLabel;
    @FXML
    private TextField averageConsumptionField;
    @FXML
    private Label inheritedAverageConsumptionLabel;

    private VBox parent;
    private ElectricalProfilesEditor profileEditor;

    /**
     * Held in a field so it can be removed and re-added around programmatic changes to the check
     * box.
     */
    private ChangeListener<? super Boolean> scheduleBoxListener;

    /**
     * Null until updateValues is called; all edit listeners write into this object.
     */
    private AllElectricalAppliances currentAppliances;

    public AllElectricalAppliancesEditor(Window window) throws IOException {
        FXMLLoader loader = new FXMLLoader(getClass().getResource("allElectricalAppliancesEditor.fxml"));
        loader.setController(this);
        // load calls initialize before profileEditor is assigned on the next line; that works only
        // because profileEditor is read inside listeners, not during initialize itself.
        parent = (VBox) loader.load();
        profileEditor = new ElectricalProfilesEditor(window);
        parent.getChildren().add(profileEditor.getParent());
    }

    @FXML
    private void initialize() {
        // Never detached, so it also fires on programmatic changes and disables the profile editor
        // whenever the box becomes unchecked.
        scheduleCheckBox.selectedProperty()
                .addListener((obs, oldV, newV) -> profileEditor.getParent().setDisable(Boolean.FALSE.equals(newV)));

        scheduleBoxListener = (obs, oldV, newV) -> {
            if (Boolean.TRUE.equals(newV)) {
                // Checking the box replaces any current profiles with a fresh empty
                // ElectricalLoadProfiles that becomes this type's own schedule.
                ElectricalLoadProfiles profiles = new ElectricalLoadProfiles();
                currentAppliances.setProfiles(profiles);
                profileEditor.getParent().setDisable(false);
                inheritedScheduleLabel.setVisible(false);
                profileEditor.updateValues(profiles, AXIS_NAME);
            } else {
                // Unchecking discards the own schedule, so the user must confirm first.
                Alert alert = new Alert(Alert.AlertType.CONFIRMATION, "This will delete all schedules in this usage type");
                ((Stage) alert.getDialogPane().getScene().getWindow()).getIcons().add(UsageEditorGuiUtils.LOGO);
                alert.showAndWait().ifPresent(b -> {
                    if (b == ButtonType.OK) {
                        currentAppliances.setProfiles(null);
                        profileEditor.getParent().setDisable(true);
                        // The profiles are read back after being cleared: if the getter still
                        // returns a value, it is shown as inherited, otherwise the label is
                        // hidden.
                        ElectricalLoadProfiles profiles = currentAppliances.getProfiles();
                        if (profiles == null) {
                            inheritedScheduleLabel.setVisible(false);
                        } else {
                            inheritedScheduleLabel.setVisible(true);
                            profileEditor.updateValues(profiles, AXIS_NAME);
                        }
                    } else {
                        // restore the selection without triggering this listener again
                        scheduleCheckBox.selectedProperty().removeListener(scheduleBoxListener);
                        // Any button other than OK reselects the box; the always-attached listener
                        // above then enables the profile editor again.
                        scheduleCheckBox.setSelected(true);
                        scheduleCheckBox.selectedProperty().addListener(scheduleBoxListener);
                    }
                });
            }
        };
        scheduleCheckBox.selectedProperty().addListener(scheduleBoxListener);

        setupField(averageConsumptionField, inheritedAverageConsumptionLabel,
                AllElectricalAppliances::getAverageConsumptionPerSqmAndYear,
                AllElectricalAppliances::setAverageConsumptionPerSqmAndYear, Double::parseDouble);
    }

    /**
     * Empty text clears the own value and, if the getter still returns something, shows it as
     * prompt text with the inherited label. Other text is parsed and stored; for example, "12.5"
     * stores 12.5, while "12.x" throws NumberFormatException, turns the border red and leaves the
     * stored value unchanged. In both non-empty cases the inherited label is hidden.
     */
    private <T extends Number> ChangeListener<? super String> setupField(TextField field, Label inheritedLabel,
            Function<AllElectricalAppliances, T> getter, BiConsumer<AllElectricalAppliances, T> setter,
            Function<String, T> parser) {
        ChangeListener<? super String> listener = (obs, oldV, newV) -> {
            // Clears any red border left by an earlier parse failure before the new text is
            // checked.
            field.setStyle("");
            if (newV == null || newV.isEmpty()) {
                setter.accept(currentAppliances, null);
                T parentValue = getter.apply(currentAppliances);
                if (parentValue != null) {
                    inheritedLabel.setVisible(true);
                    String promptText = parentValue.toString();
                    field.setPromptText(promptText);
                }
            } else {
                try {
                    T value = parser.apply(newV);
                    setter.accept(currentAppliances, value);
                    field.setPromptText(null);
                } catch (NumberFormatException ex) {
                    field.setStyle("-fx-border-color: red;");
                }
                inheritedLabel.setVisible(false);
            }
        };
        field.textProperty().addListener(listener);
        return listener;
    }

    /**
     * Updates all components with the values of the given {@code AllElectricalAppliances}.
     *
     * @param appliances
     *            - the appliances whose values will be visible on the components
     */
    public void updateValues(AllElectricalAppliances appliances) {
        // Assigned first, because filling the field below may trigger the text listener, which
        // writes into currentAppliances.
        currentAppliances = appliances;
        UsageEditorGuiUtils.insertValue(appliances.getAverageConsumptionPerSqmAndYear(),
                appliances::isAverageConsumptionPerSqmAndYearFromParent, averageConsumptionField,
                inheritedAverageConsumptionLabel);

        updateSchedule(appliances);
    }

    private void updateSchedule(AllElectricalAppliances appliances) {

        // Detached so setSelected below does not run the create-or-delete logic or show the
        // confirmation dialog.
        scheduleCheckBox.selectedProperty().removeListener(scheduleBoxListener);

        ElectricalLoadProfiles schedule = appliances.getProfiles();
        // There are three states: no schedule, an inherited schedule (shown read-only with the box
        // unchecked), or an own schedule (editable with the box checked).
        if (schedule == null) {
            scheduleCheckBox.setSelected(false);
            profileEditor.getParent().setDisable(true);
            profileEditor.clear();
            inheritedScheduleLabel.setVisible(false);
        } else {
            if (appliances.isScheduleFromParent()) {
                scheduleCheckBox.setSelected(false);
                profileEditor.getParent().setDisable(true);
                inheritedScheduleLabel.setVisible(true);
            } else {
                profileEditor.getParent().setDisable(false);
                scheduleCheckBox.setSelected(true);
                inheritedScheduleLabel.setVisible(false);
            }
            // Both the inherited and the own schedule are loaded into the profile editor; only the
            // enabled state differs.
            profileEditor.updateValues(schedule, AXIS_NAME);
        }

        // Reattached only after the box matches the data, so later user clicks are handled again.
        scheduleCheckBox.selectedProperty().addListener(scheduleBoxListener);
    }

    /**
     * @return the parent of all elements in this editor as VBox
     */
    public VBox getParent() {
        return parent;
    }

}
