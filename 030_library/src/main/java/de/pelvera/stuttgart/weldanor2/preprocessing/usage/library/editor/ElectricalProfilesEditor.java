/*
 * Backs an FXML view for editing a set of nine electrical load profiles: a choice box picks one
 * schedule type, and its values are drawn as a line chart. Call getParent to embed the view and
 * updateValues to load data. The field listeners write edits straight into the shared
 * currentProfiles object and the selected entry's Profile. Choosing a standard load profile fills
 * currentProfiles through StandardLoadProfile and redraws. Choosing NONE clears the view. Every
 * path that draws data goes through updateProfile.
 */
package de.pelvera.stuttgart.weldanor2.preprocessing.usage.library.editor;

import de.pelvera.stuttgart.weldanor2.preprocessing.usage.library.StandardLoadProfile;
import de.pelvera.stuttgart.weldanor2.preprocessing.usage.library.jaxb.ElectricalLoadProfiles;
import de.pelvera.stuttgart.weldanor2.preprocessing.usage.library.jaxb.Profile;

import java.io.IOException;

import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.chart.Axis;
import javafx.scene.chart.LineChart;
import javafx.scene.chart.XYChart;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.TextField;
import javafx.stage.Window;
import javafx.util.StringConverter;

public class ElectricalProfilesEditor {

    @FXML
    private LineChart<Integer, Double> chart;

    @FXML
    private TextField descriptionField;

    @FXML
    private ChoiceBox<ProfileEntry> scheduleTypeChoiceBox;

    @FXML
    private TextField sourceField;

    @FXML
    private ChoiceBox<StandardLoadProfile> profileBox;

    private Parent parent;

    private ElectricalLoadProfiles currentProfiles;

    public ElectricalProfilesEditor(Window window) throws IOException {
        FXMLLoader loader = new FXMLLoader(getClass().getResource("electricalLoadProfilesEditor.fxml"));
        // The controller must be set before load so that the @FXML fields are injected and
        // initialize runs during load.
        loader.setController(this);
        parent = loader.load();
    }

    @FXML
    private void initialize() {
        // This fires on every text change, including the setText in updateValues, so
        // currentProfiles must already be assigned when the text is set.
        descriptionField.textProperty().addListener((obs, oldV, newV) -> currentProfiles.setDescription(newV));

        // add schedule types to the choice box
        scheduleTypeChoiceBox.setConverter(new StringConverter<ProfileEntry>() {

            @Override
            public String toString(ProfileEntry e) {
                return e.getName();
            }

            @Override
            public ProfileEntry fromString(String string) {
                // is never used
                return null;
            }
        });

        // Items are added in this order because updateScheduleBoxWithProfiles addresses them by
        // index 0 to 8.
        scheduleTypeChoiceBox.getItems().add(new ProfileEntry("Winter Weekday"));
        scheduleTypeChoiceBox.getItems().add(new ProfileEntry("Winter Saturday"));
        scheduleTypeChoiceBox.getItems().add(new ProfileEntry("Winter Sunday"));
        scheduleTypeChoiceBox.getItems().add(new ProfileEntry("Summer Weekday"));
        scheduleTypeChoiceBox.getItems().add(new ProfileEntry("Summer Saturday"));
        scheduleTypeChoiceBox.getItems().add(new ProfileEntry("Summer Sunday"));
        scheduleTypeChoiceBox.getItems().add(new ProfileEntry("Transition Weekday"));
        scheduleTypeChoiceBox.getItems().add(new ProfileEntry("Transition Saturday"));
        scheduleTypeChoiceBox.getItems().add(new ProfileEntry("Transition Sunday"));

        // add listener for update resulting from changed schedule type
        scheduleTypeChoiceBox.getSelectionModel().selectedItemProperty().addListener((obs, oldV, newV) -> {
            // A null entry means the selection was cleared; there is nothing to draw.
            if (newV == null) {
                return;
            }
            Profile profile = newV.getProfile();
            // An entry has no profile until updateScheduleBoxWithProfiles has attached one, so
            // selections made before updateValues are ignored.
            if (profile == null) {
                return;
            }
            updateProfile(profile);
        });

        // add listener to source field for update of source attribute
        sourceField.textProperty().addListener((obs, oldV, newV) -> {
            // This writes into the Profile of whichever entry is selected. updateProfile's own
            // setText also lands here and writes back the same source.
            scheduleTypeChoiceBox.getSelectionModel().getSelectedItem().getProfile().setSource(newV);
        });

        // setup profile box with standard load profile choices
        profileBox.setConverter(new StringConverter<StandardLoadProfile>() {

            @Override
            public String toString(StandardLoadProfile slp) {
                if (slp == null) {
                    return "";
                }
                return slp.getName();
            }

            @Override
            public StandardLoadProfile fromString(String string) {
                // is never used
                return null;
            }
        });

        // NONE sits at index 0, which clear() relies on when it calls select(0).
        profileBox.getItems().add(StandardLoadProfile.NONE);
        profileBox.getItems().addAll(StandardLoadProfile.LOAD_PROFILES);

        // add listener to re-calculate selected profile when an option is selected
        profileBox.getSelectionModel().selectedItemProperty().addListener((obs, oldV, newV) -> {
            if (newV == null) {
                return;
            }
            // If the selection changes, clear() runs here. Its select(0) then hits the index that
            // is already selected and fires no further change.
            if (newV == StandardLoadProfile.NONE) {
                clear();
                return;
            }
            // update the current profiles with the values of the selected profile
            newV.convertToProfiles(currentProfiles);
            // The nine entries are re-pointed at currentProfiles after the conversion, so that the
            // redraw reads the converted values.
            updateScheduleBoxWithProfiles(currentProfiles);
            updateProfile(scheduleTypeChoiceBox.getSelectionModel().getSelectedItem().getProfile());
        });
    }

    /**
     * Sets the source field, then replaces the chart with a single series. Exactly 96 values are
     * required; any other count throws after the chart has been cleared and the source set.
     */
    private void updateProfile(Profile profile) {
        sourceField.setText(profile.getSource());
        // update chart
        chart.getData().clear();
        if (profile.getValues().size() == 96) {
            XYChart.Series<Integer, Double> series = new XYChart.Series<>();
            // add first value to the end as well to fill the chart
            for (int i = 0; i < 96; i++) {
                profile.getValues().get(i);
                series.getData().add(new XYChart.Data<>(i, profile.getValues().get(i)));
            }
            // A 97th point at x = 96 repeats the value at index 0, so the line runs over the whole
            // axis back to the start value. For example, values [5.0, …, 7.0] end with the point
            // (96, 5.0).
            series.getData().add(new XYChart.Data<>(96, profile.getValues().get(0)));
            chart.getData().add(series);
        } else {
            throw new IllegalArgumentException("profile does not have 96 values");
        }
    }

    public Parent getParent() {
        return parent;
    }

    /**
     * The y-axis label is caller-supplied so that the same view can show different quantities.
     */
    public void updateValues(ElectricalLoadProfiles profiles, String yAxisName) {
        // This is assigned first, because the description setText below triggers the listener that
        // writes into currentProfiles.
        currentProfiles = profiles;
        // set y axis label
        Axis<? extends Number> yAxis = chart.getYAxis();
        yAxis.setLabel(yAxisName);

        // set description
        descriptionField.setText(profiles.getDescription());

        // update choice box options
        updateScheduleBoxWithProfiles(profiles);

        // update static profile box
        profileBox.getSelectionModel().clearSelection();

        // update profile if the weekday profile is selected, otherwise change
        // selection to weekday profile (the change listener will update the
        // display)
        if (scheduleTypeChoiceBox.getSelectionModel().getSelectedIndex() == 0) {
            updateProfile(profiles.getWinterWeekday());
        } else {
            scheduleTypeChoiceBox.getSelectionModel().select(0);
        }
    }

    /**
     * Indexes must match the add order in initialize: 0 to 2 are winter, 3 to 5 summer, 6 to 8
     * transition, each as weekday, Saturday, Sunday.
     */
    private void updateScheduleBoxWithProfiles(ElectricalLoadProfiles profiles) {
        scheduleTypeChoiceBox.getItems().get(0).setProfile(profiles.getWinterWeekday());
        scheduleTypeChoiceBox.getItems().get(1).setProfile(profiles.getWinterSaturday());
        scheduleTypeChoiceBox.getItems().get(2).setProfile(profiles.getWinterSunday());
        scheduleTypeChoiceBox.getItems().get(3).setProfile(profiles.getSummerWeekday());
        scheduleTypeChoiceBox.getItems().get(4).setProfile(profiles.getSummerSaturday());
        scheduleTypeChoiceBox.getItems().get(5).setProfile(profiles.getSummerSunday());
        scheduleTypeChoiceBox.getItems().get(6).setProfile(profiles.getTransitionWeekday());
        scheduleTypeChoiceBox.getItems().get(7).setProfile(profiles.getTransitionSaturday());
        scheduleTypeChoiceBox.getItems().get(8).setProfile(profiles.getTransitionSunday());
    }

    /**
     * The chart points are removed, but the profile data in currentProfiles is left untouched.
     */
    public void clear() {
        descriptionField.setText("");
        sourceField.setText("");
        chart.getData().clear();
        profileBox.getSelectionModel().select(0);
    }
}
