package de.pelvera.stuttgart.weldanor2.preprocessing.usage.library.editor;

import de.pelvera.stuttgart.weldanor2.preprocessing.usage.library.jaxb.Profile;
import de.pelvera.stuttgart.weldanor2.preprocessing.usage.library.jaxb.Schedule;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.chart.Axis;
import javafx.scene.chart.LineChart;
import javafx.scene.chart.XYChart.Data;
import javafx.scene.chart.XYChart.Series;
import javafx.scene.control.Alert;
import javafx.scene.control.Alert.AlertType;
import javafx.scene.control.Button;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.TextField;
import javafx.stage.FileChooser;
import javafx.stage.FileChooser.ExtensionFilter;
import javafx.stage.Stage;
import javafx.stage.Window;
import javafx.util.StringConverter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The ScheduleEditor provides the ui functionality to create and manipulate a schedule.
 * A schedule consists of a description field and five different profile types. <p>
 * - week-day profile
 * - week-end profile
 * - holiday profile
 * - summer design day profile
 * - winter design day profile
 * The ScheduleEditor can import profiles from a csv file and export them to a csv file.
 * It also plots the data points of a chosen profile into a chart.
 */
public class ScheduleEditor {

    /**
     * the logger to report exceptions/warnings
     */
    private static final Logger logger = LoggerFactory.getLogger(ScheduleEditor.class);

    /**
     * For plotting the schedule
     */
    @FXML
    private LineChart<Integer, Double> chart;

    /**
     * Shows the description of the schedule
     */
    @FXML
    private TextField descriptionField;

    /**
     * The ChoiceBox to select the profile type
     */
    @FXML
    private ChoiceBox<ProfileEntry> scheduleTypeChoiceBox;

    /**
     * Shows the source of the profile
     */
    @FXML
    private TextField sourceField;

    /**
     * Click to import a csv file
     */
    @FXML
    private Button importButton;

    /**
     * Click to export a csv file
     */
    @FXML
    private Button exportButton;

    /**
     * Click to delete the contents of the profile
     */
    @FXML
    private Button deleteButton;

    /**
     * The parent pane
     */
    private Parent parent;


    /**
     * Set by updateValues and reset to null by clear(). Listeners check it so that clearing the
     * fields does not write into a schedule.
     */
    private Schedule currentSchedule;

    /**
     * The y-axis label, which export also writes as the first line of the CSV.
     */
    private String scheduleName;

    private Window window;

    public ScheduleEditor(Window window) throws IOException {
        this.window = window;
        FXMLLoader loader = new FXMLLoader(getClass().getResource("scheduleEditor.fxml"));
        loader.setController(this);
        parent = loader.load();
    }

    @FXML
    private void initialize() {
        descriptionField.textProperty().addListener((obs, oldV, newV) -> {
            // clear() nulls currentSchedule before blanking this field, so the resulting change is
            // not stored.
            if (currentSchedule != null)
                currentSchedule.setDescription(newV);
        });
        // The order matters: updateValues assigns the five profiles by index 0 to 4 in exactly
        // this order.
        scheduleTypeChoiceBox.getItems().add(new ProfileEntry("Week Day Profile"));
        scheduleTypeChoiceBox.getItems().add(new ProfileEntry("Week-End Profile"));
        scheduleTypeChoiceBox.getItems().add(new ProfileEntry("Holiday Profile"));
        scheduleTypeChoiceBox.getItems().add(new ProfileEntry("Summer Design Day Profile"));
        scheduleTypeChoiceBox.getItems().add(new ProfileEntry("Winter Design Day Profile"));
        scheduleTypeChoiceBox.setConverter(new StringConverter<ProfileEntry>() {
            @Override
            public String toString(ProfileEntry profile) {
                if (profile == null) {
                    return "";
                }
                return profile.getName();
            }

            @Override
            public ProfileEntry fromString(String string) {

                // Only the display direction is implemented, and no entry is ever built from text.
                return null;
            }
        });
        scheduleTypeChoiceBox.getSelectionModel().selectedItemProperty().addListener((obs, oldV, newV) -> {
            // The selection becomes null when clear() calls clearSelection.
            if (newV == null)
                return;
            Profile profile = newV.getProfile();
            updateProfile(profile);
        });
        sourceField.textProperty().addListener((obs, oldV, newV) -> {
            ProfileEntry entry = scheduleTypeChoiceBox.getSelectionModel().getSelectedItem();
            if (currentSchedule != null && entry != null)
                entry.getProfile().setSource(newV);
        });

        setupImportButton();
        setupExportButton();
        // Clearing the values drops the profile below 24 entries, so export is disabled to match.
        // This requires a selected entry.
        deleteButton.setOnAction(ae -> {
            chart.getData().clear();
            exportButton.setDisable(true);
            scheduleTypeChoiceBox.getSelectionModel().getSelectedItem().getProfile().getValues().clear();
        });
    }

    /**
     * Updates the source field and plots the values of the profile.
     *
     * @param profile the profile
     */
    private void updateProfile(Profile profile) {
        sourceField.setText(profile.getSource());
        chart.getData().clear();
        // Only a complete 24-value profile is plotted and exportable. Any other size leaves the
        // chart empty and export disabled.
        if (profile.getValues().size() == 24) {
            Series<Integer, Double> series = new Series<>();
            for (int i = 0; i < 24; i++) {
                profile.getValues().get(i);
                series.getData().add(new Data<>(i, profile.getValues().get(i)));
            }
            // A point at hour 24 repeats hour 0 so the curve spans the full day. For example,
            // values[0] = 0.5 is plotted at both x = 0 and x = 24.
            series.getData().add(new Data<>(24, profile.getValues().get(0)));
            chart.getData().add(series);
            exportButton.setDisable(false);
        } else {
            exportButton.setDisable(true);
        }
    }

    /**
     * Setup the import button. This button opens a file chooser to import a csv file
     * containing the values for the current selected profile
     */
    private void setupImportButton() {
        importButton.setOnAction(ae -> {
            FileChooser chooser = new FileChooser();
            ExtensionFilter csvFilter = new ExtensionFilter("CSV files", Collections.singletonList("*.csv"));
            chooser.getExtensionFilters().add(csvFilter);
            chooser.setSelectedExtensionFilter(csvFilter);
            File f = chooser.showOpenDialog(window);
            if (f == null || !f.exists())
                return;
            try {
                importFile(f);
            } catch (Exception ex) {
                logger.error("Failed to import the file", ex);
                Alert alert = new Alert(AlertType.ERROR, "Failed to import file: " + ex.getMessage());
                ((Stage) alert.getDialogPane().getScene().getWindow()).getIcons().add(UsageEditorGuiUtils.LOGO);
                alert.show();
            }

        });
    }

    /**
     * Setup the export btn. This button opens a file chooser to export a csv file
     * with the values of the current selected profile
     */
    private void setupExportButton() {
        exportButton.setDisable(true);
        exportButton.setOnAction(ae -> {
            FileChooser chooser = new FileChooser();
            ExtensionFilter csvFilter = new ExtensionFilter("CSV files", Collections.singletonList("*.csv"));
            chooser.getExtensionFilters().add(csvFilter);
            chooser.setSelectedExtensionFilter(csvFilter);
            File f = chooser.showSaveDialog(window);
            if (f == null)
                return;
            try {
                exportFile(f);
            } catch (Exception ex) {
                logger.error("Failed to export the file", ex);
                Alert alert = new Alert(AlertType.ERROR, "Failed to export file: " + ex.getMessage());
                ((Stage) alert.getDialogPane().getScene().getWindow()).getIcons().add(UsageEditorGuiUtils.LOGO);
                alert.show();
            }
        });
    }

    /**
     * Imports a csv file into the current profile
     *
     * @param f the csv file
     * @throws IOException if the csv file could not be read
     */
    private void importFile(File f) throws IOException {
        Profile profile = scheduleTypeChoiceBox.getSelectionModel().getSelectedItem().getProfile();
        // Values are parsed into a temporary list first, so a failed import leaves the profile
        // unchanged.
        List<Double> parsed = new ArrayList<>();
        try (BufferedReader reader = Files.newBufferedReader(f.toPath())) {
            // The first line is a header and is skipped. Each of the next 24 lines must hold one
            // number. A short file hands null to parseDouble, which throws, and lines after the
            // 24th are ignored.
            String line = reader.readLine();
            for (int i = 0; i < 24; i++) {
                line = reader.readLine();
                parsed.add(Double.parseDouble(line));
            }
        }
        List<Double> values = profile.getValues();
        values.clear();
        values.addAll(parsed);
        updateProfile(profile);
    }

    /**
     * Exports the values of the current selected profile into a csv file
     *
     * @param f the file to export the data
     * @throws IOException if the csv file  could not be written to
     */
    private void exportFile(File f) throws IOException {
        List<Double> values = scheduleTypeChoiceBox.getSelectionModel().getSelectedItem().getProfile().getValues();
        try (BufferedWriter writer = Files.newBufferedWriter(f.toPath())) {
            // The header is the y-axis name, which import skips. Values use Double.toString, so
            // parseDouble can read an exported file back.
            writer.write(scheduleName);
            writer.write('\n');
            for (int i = 0; i < 24; i++) {
                writer.write(Double.toString(values.get(i)));
                writer.write('\n');
            }
        }
    }

    /**
     * Returns the parent pane of this
     *
     * @return the parent pane
     */
    public Parent getParent() {
        return parent;
    }

    /**
     * Updates the internal state of the schedule.
     */
    public void updateValues(Schedule schedule, String yAxisName) {
        currentSchedule = schedule;
        this.scheduleName = yAxisName;
        Axis<? extends Number> yAxis = chart.getYAxis();
        yAxis.setLabel(yAxisName);
        descriptionField.setText(schedule.getDescription());
        // Indices follow the entry order added in initialize().
        scheduleTypeChoiceBox.getItems().get(0).setProfile(schedule.getWeekDayProfile());
        scheduleTypeChoiceBox.getItems().get(1).setProfile(schedule.getWeekEndProfile());
        scheduleTypeChoiceBox.getItems().get(2).setProfile(schedule.getHolidayProfile());
        scheduleTypeChoiceBox.getItems().get(3).setProfile(schedule.getSummerDesignDayProfile());
        scheduleTypeChoiceBox.getItems().get(4).setProfile(schedule.getWinterDesignDayProfile());
        // Selecting the already selected index fires no change, so the profile is plotted
        // directly. Otherwise select(0) triggers the listener, which plots it.
        if (scheduleTypeChoiceBox.getSelectionModel().getSelectedIndex() == 0) {
            updateProfile(schedule.getWeekDayProfile());
        } else {
            scheduleTypeChoiceBox.getSelectionModel().select(0);
        }
    }

    public void clear() {
        // Nulled first so the field resets below are not written into the old schedule.
        // clearSelection fires the listener with null, which it ignores.
        currentSchedule = null;
        scheduleTypeChoiceBox.getSelectionModel().clearSelection();
        descriptionField.setText("");
        sourceField.setText("");
        chart.getData().clear();
    }

}
