/*
 * Shows converters from the previous step in a 3D viewer and returns each converter's data as this
 * step's output. For each converter, stream resets the month, day and hour selectors and the hour
 * slider, then refills them from the converter's time step and available intervals. The Show
 * button turns the current selections into a UTC time in a fixed year, asks the current converter
 * for viewer data at that time and displays it, then loads terrain when a path is set. Camera type
 * and grid visibility reach the lazily created viewer through listeners, and feature clicks go
 * back to the converter with the last shown time.
 */
package de.brideza.simstadtworkflowsteps.viewer;

import de.brideza.hierarchicworkflow.WorkflowStep;
import de.brideza.weldanor.viewer.ClickListener;
import de.brideza.weldanor.viewer.ComboBoxProperty;
import de.brideza.weldanor.viewer.JavafxViewerData;
import de.brideza.weldanor.viewer.MonthDayTimeInterval;
import de.brideza.weldanor.viewer.SliderModel;
import de.brideza.weldanor.viewer.TimeStep;
import de.brideza.weldanor.viewer.Viewer3D;
import de.brideza.weldanor.viewer.converter.Converter;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;
import java.util.HashMap;
import java.util.Optional;
import java.util.TreeSet;
import java.util.stream.Stream;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Pos;
import javafx.scene.SubScene;
import javafx.scene.control.Button;
import javafx.scene.input.MouseButton;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Region;

public class ViewerWorkflow<T> extends WorkflowStep<Converter<T>, T, Void> {

    /**
     * Index 0 is January. The same strings fill the month selector, key the month-to-days maps and
     * key monthToInt, so they must match across all three uses.
     */
    private static final String[] MONTHS = new String[]{"January", "February", "March", "April", "May",
        "June", "July", "August", "Sebtember", "October", "November", "December"};
    /**
     * Maps each month name back to its 1-based number, e.g. March to 3, for building the selected
     * date.
     */
    private static final HashMap<String, Integer> monthToInt = new HashMap<>();

    static {
        for (int i = 0; i < MONTHS.length; i++) {
            monthToInt.put(MONTHS[i], i + 1);
        }
    }
    private ComboBoxProperty month = new ComboBoxProperty();
    private ComboBoxProperty day = new ComboBoxProperty();
    private ComboBoxProperty hour = new ComboBoxProperty();
    private ObjectProperty<CameraType> camType = new SimpleObjectProperty<>(CameraType.Camera3D);
    private BooleanProperty showGrid = new SimpleBooleanProperty(true);
    private StringProperty terrainFile = new SimpleStringProperty("");
    private SliderModel sliderModel = new SliderModel();
    /**
     * Latest converter received; the Show button and the click listener both act on it.
     */
    private Converter<T> converter;
    private Viewer3D viewer;
    private HBox buttons;
    /**
     * Time last displayed by the Show button, null until first used; passed to the converter on
     * feature clicks.
     */
    private ZonedDateTime currentSelectedTime = null;
    /**
     * Kept so the month listener added for the previous converter can be removed before a new one
     * is attached; otherwise earlier listeners would keep refilling the day list from stale maps.
     */
    private ChangeListener<String> monthListener = null;

    public ViewerWorkflow() {
        // The slider spans hours 0 to 23 in steps of one, with major ticks every three hours.
        sliderModel.setBlockIncrement(1);
        sliderModel.setMin(0);
        sliderModel.setMax(23);
        sliderModel.setMajorTickUnits(3);
        sliderModel.setMinorTickCount(2);
        // Keeps slider and hour selector in sync both ways: 14.6 rounds to 15 and selects "15:00",
        // and selecting "15:00" sets the slider to 15.0. The round trip stops because setting an
        // equal value fires no change event.
        sliderModel.getValue().addListener((obs, oldV, newV) -> {
            Double d = (Double) newV;
            long i = Math.round(d);
            String text = String.format("%02d:00", i);
            hour.getSelectedItemProperty().set(text);
        });
        
        hour.getSelectedItemProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                if (newValue == null) return;
                // Takes the digits before the colon, e.g. "07" from "07:00"; a cleared selection
                // arrives as null and is ignored.
                String s = newValue.substring(0, newValue.indexOf(':'));
                double d = Double.parseDouble(s);
                sliderModel.getValue().set(d);
            }
        });
    }

    /**
     * Removes the previous month listener, then clears and hides every selector so options from an
     * earlier converter cannot linger.
     */
    private void resetViewerControls() {
        if (monthListener != null) month.getSelectedItemProperty().removeListener(monthListener);
        month.getSelection().clear();
        month.setVisible(false);
        day.getSelection().clear();
        day.setVisible(false);
        hour.getSelection().clear();
        hour.setVisible(false);
        sliderModel.getVisible().set(false);
    }

    /**
     * Collects zero-based month indices from each interval's start month through its end month in
     * a TreeSet, which drops duplicates and sorts them. Example: 01.03 to 15.04 and 10.04 to 31.05
     * give 2, 3, 4, shown as March, April, May.
     */
    private void addMonthsToSelection(Converter<?> converter) {
        TreeSet<Integer> set = new TreeSet<>();
        for (MonthDayTimeInterval t : converter.getAvailableTimes()) {
            int toMonth = t.getTo().getMonthValue();
            int fromMonth = t.getFrom().getMonthValue();
            for (int i = fromMonth; i <= toMonth; i++) {
                set.add(i - 1);
            }
        }

        // iterate over months and display them in the selection tag
        for (Integer i : set) {
            month.getSelection().add(MONTHS[i]);
        }
    }

    /**
     * Runs as each converter is pulled; the viewer is created here if the output GUI has not
     * created it yet.
     */
    @Override
    protected Stream<T> stream(Stream<Converter<T>> inputs) throws Exception {

        return inputs.map(in -> {
            if (viewer == null) {
                createViewer();
            }
            converter = in;
            // clear old options and set only supported ones of the converter
            resetViewerControls();

            if (in.getTimeStep() == TimeStep.MONTH) {
                addMonthsToSelection(in);
                month.setVisible(true);
            } else if (in.getTimeStep() == TimeStep.DAY) {
                // generate map of months to all days (of year 2015) that are available for this entry
                HashMap<String, TreeSet<Integer>> map = new HashMap<>();
                // The assignment inside the call keeps a handle for the next reset; each month
                // choice refills the day list in ascending order from the map filled below.
                month.getSelectedItemProperty().addListener(monthListener = new ChangeListener<String>() {

                    @Override
                    public void changed(ObservableValue<? extends String> ov, String old, String newValue) {
                        day.getSelection().clear();
                        if (newValue == null) return;
                        TreeSet<Integer> set = map.get(newValue);
                        for (Integer i : set) {
                            day.getSelection().add(i.toString());
                        }
                    }
                });

                // fill map with data
                for (MonthDayTimeInterval t : in.getAvailableTimes()) {
                    // hack to get difference between two monthday intervals
                    LocalDate from = LocalDate.of(2015, t.getFrom().getMonth(), t.getFrom().getDayOfMonth());
                    LocalDate to = LocalDate.of(2015, t.getTo().getMonth(), t.getTo().getDayOfMonth());
                    // DAYS.between excludes the end date, so the loop runs through days inclusive.
                    // Example: 30.01 to 02.02 gives 3, so i runs 0 to 3, adding 30 and 31 under
                    // January and 1 and 2 under February.
                    long days = ChronoUnit.DAYS.between(from, to);
                    for (int i = 0; i <= days; i++) {
                        LocalDate date = from.plusDays(i);

                        // Days are grouped under the month of the actual date, so a range crossing
                        // a month boundary splits across entries.
                        TreeSet<Integer> set = map.get(MONTHS[date.getMonthValue() - 1]);
                        if (set == null) {
                            set = new TreeSet<>();
                            map.put(MONTHS[date.getMonthValue() - 1], set);
                        }
                        set.add(date.getDayOfMonth());
                    }

                }

                // Months are taken from the same intervals, so each month listed has an entry in
                // the map.
                addMonthsToSelection(in);
                month.setVisible(true);
                day.setVisible(true);
            } else if (in.getTimeStep() == TimeStep.HOUR) {

                // generate map of months to all days (of year 2015) that are available for this entry
                HashMap<String, TreeSet<Integer>> map = new HashMap<>();
                // Same month-to-days wiring as for daily steps; the hourly case adds the hour list
                // and slider on top.
                month.getSelectedItemProperty().addListener(monthListener = new ChangeListener<String>() {

                    @Override
                    public void changed(ObservableValue<? extends String> ov, String old, String newValue) {
                        day.getSelection().clear();
                        if (newValue == null) return;
                        TreeSet<Integer> set = map.get(newValue);
                        for (Integer i : set) {
                            day.getSelection().add(i.toString());
                        }
                    }
                });

                // fill map with data
                for (MonthDayTimeInterval t : in.getAvailableTimes()) {
                    // hack to get difference between two monthday intervals
                    LocalDate from = LocalDate.of(2015, t.getFrom().getMonth(), t.getFrom().getDayOfMonth());
                    LocalDate to = LocalDate.of(2015, t.getTo().getMonth(), t.getTo().getDayOfMonth());
                    long days = ChronoUnit.DAYS.between(from, to);
                    for (int i = 0; i <= days; i++) {
                        LocalDate date = from.plusDays(i);

                        TreeSet<Integer> set = map.get(MONTHS[date.getMonthValue() - 1]);
                        if (set == null) {
                            set = new TreeSet<>();
                            map.put(MONTHS[date.getMonthValue() - 1], set);
                        }
                        set.add(date.getDayOfMonth());
                    }

                }

                addMonthsToSelection(in);
                // All hours 00:00 to 23:00 are offered regardless of the intervals, in the format
                // the slider listener writes.
                for (int i = 0; i < 24; i++) {
                    String s = String.format("%02d:00", i);
                    hour.getSelection().add(s);
                }

                // show all gui elements
                month.setVisible(true);
                day.setVisible(true);
                hour.setVisible(true);
                sliderModel.getVisible().set(true);
            }

            // The viewer keeps using the stored converter; only the converter's data is returned
            // from the step.
            return in.getData();
        });

    }

    /**
     * Creates and wires the viewer; callers check for null first so these listeners are registered
     * once.
     */
    private void createViewer() {
        viewer = new Viewer3D();

        camType.addListener(new ChangeListener<CameraType>() {

            @Override
            public void changed(ObservableValue<? extends CameraType> ov, CameraType old, CameraType newValue) {
                if (newValue == CameraType.Camera2D) {
                    viewer.set2D(true);
                } else {
                    viewer.set2D(false);
                }
            }
        });

        showGrid.addListener(new ChangeListener<Boolean>() {

            @Override
            public void changed(ObservableValue<? extends Boolean> ov, Boolean old, Boolean newValue) {
                viewer.showGrid(newValue);
            }
        });

        // Clicks are ignored until a converter arrives; then they carry the last shown time, which
        // stays null until Show is used.
        viewer.addClickListener(new ClickListener() {

            @Override
            public void clicked(MouseButton mouseButton, Object o, double x, double y) {
                if (converter != null) {
                    converter.userClickedOnFeature(mouseButton, o, currentSelectedTime, viewer.getPopupMenu(), x, y);
                }
            }
        });

    }

    /**
     * Binds the sub-scene size to its pane so the 3D view follows layout resizes.
     */
    @Override
    public Optional<Region> createOutputGui(BooleanProperty stepSelected) {
        if (viewer == null) {
            createViewer();
        }

        Pane parent = new Pane();
        SubScene scene = viewer.getSubScene();
        parent.getChildren().add(scene);
        scene.heightProperty().bind(parent.heightProperty());
        scene.widthProperty().bind(parent.widthProperty());

        return Optional.of(parent);
    }

    @Override
    protected void resetResults() {
    }

    @Override
    protected void displayResults(T unitProcessed) {
    }

    public void setMonth(ComboBoxProperty month) {
        this.month = month;
    }

    public ComboBoxProperty getMonth() {
        return month;
    }

    public void setDay(ComboBoxProperty day) {
        this.day = day;
    }

    public ComboBoxProperty getDay() {
        return day;
    }

    public ComboBoxProperty getHour() {
        return hour;
    }

    public void setHour(ComboBoxProperty hour) {
        this.hour = hour;
    }

    public void setCameraType(CameraType type) {
        this.camType.set(type);
    }

    public CameraType getCameraType() {
        return camType.get();
    }

    public void setShowGrid(boolean grid) {
        this.showGrid.set(grid);
    }

    public boolean getShowGrid() {
        return this.showGrid.get();
    }

    public void setTerrainFile(StringProperty path) {
        this.terrainFile = path;
    }

    public StringProperty getTerrainFile() {
        return this.terrainFile;
    }

    public SliderModel getSliderModel() {
        return this.sliderModel;
    }

    public void setSliderModel(SliderModel model) {
        this.sliderModel = model;
    }

    /**
     * Builds the button box once and returns the same instance on later calls.
     */
    @Override
    public Optional<Pane> createSpecialParametersGui() {
        if (buttons == null) {
            buttons = getSpecialInterface();
        }
        return Optional.of(buttons);
    }

    private HBox getSpecialInterface() {
        Button button = new Button("Show");

        button.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent ae) {
                // Nothing happens before a converter has been received.
                if (converter == null) {
                    return;
                }

                // Key handling is attached to the scene that holds the button, looked up on each
                // press.
                viewer.applyKeyListener(button.getScene());

                // Each branch reads the selectors its time step needs and returns silently if one
                // is empty. Unused fields take their start value, e.g. March with monthly steps
                // becomes March 1 at 00:00 UTC.
                switch (converter.getTimeStep()) {
                    case DAY: {
                        Integer monthInt = monthToInt.get(month.getSelectedItemProperty().get());
                        if (monthInt == null) {
                            return;
                        }
                        String dayIntString = day.getSelectedItemProperty().get();
                        if (dayIntString == null) {
                            return;
                        }
                        int dayInt = Integer.parseInt(dayIntString);

                        ZonedDateTime cal = ZonedDateTime.of(2015, monthInt, dayInt, 0, 0, 0, 0, ZoneId.of("UTC"));
                        currentSelectedTime = cal;
                        JavafxViewerData data = converter.getViewerDataForTime(cal);
                        viewer.showData(data);
                        break;
                    }
                    case HOUR: {
                        Integer monthInt = monthToInt.get(month.getSelectedItemProperty().get());
                        if (monthInt == null) {
                            return;
                        }
                        String dayIntString = day.getSelectedItemProperty().get();
                        if (dayIntString == null) {
                            return;
                        }
                        String hourString = hour.getSelectedItemProperty().get();
                        if (hourString == null) {
                            return;
                        }
                        // Within this case hour is the parsed number and shadows the hour selector
                        // field; "07:00" yields 7.
                        int hour = Integer.parseInt(hourString.substring(0, hourString.indexOf(':')));
                        int dayInt = Integer.parseInt(dayIntString);

                        ZonedDateTime cal = ZonedDateTime.of(2015, monthInt, dayInt, hour, 0, 0, 0, ZoneId.of("UTC"));
                        currentSelectedTime = cal;
                        JavafxViewerData data = converter.getViewerDataForTime(cal);
                        viewer.showData(data);
                        break;
                    }
                    case MONTH: {
                        Integer monthInt = monthToInt.get(month.getSelectedItemProperty().get());
                        if (monthInt == null) {
                            return;
                        }
                        ZonedDateTime cal = ZonedDateTime.of(2015, monthInt, 1, 0, 0, 0, 0, ZoneId.of("UTC"));
                        currentSelectedTime = cal;
                        JavafxViewerData data = converter.getViewerDataForTime(cal);
                        viewer.showData(data);
                        break;
                    }
                    default:
                        throw new IllegalStateException("Unknown timestep detected, which is not handled");
                }

                // Terrain is loaded after the data on every press when the path is non-empty.
                if (terrainFile.get() != null && !"".equals(terrainFile.get())) {
                    viewer.loadTerrain(terrainFile.get());
                }
            }
        });

        button.setAlignment(Pos.CENTER);
        HBox box = new HBox(button);
        box.setAlignment(Pos.CENTER);
        return box;
    }

    /**
     * Camera2D switches the viewer to 2D through the camType listener; the other value switches it
     * back to 3D.
     */
    private enum CameraType {

        Camera2D, Camera3D
    }

}
