/*
 * Runs a usage preprocessor over every zone of every building part streamed through this workflow
 * step, using one usage library chosen by index from an editable list and, when a flag is set, a
 * custom codes file that maps usages. The list and the index are shared state: the settings panel
 * changes them through a mirrored combo-box list and a selection listener, and stream reads them
 * when it runs. The same step draws a usage-distribution chart and a map coloured by building
 * function code for each processed building. It also exports per-zone CSV columns for the largest
 * usages and for values derived from their areas. initGraphicsUI must run before display, because
 * display writes to the chart that initGraphicsUI creates.
 */
package eu.weldanor.workflowsteps;

import de.pelvera.stuttgart.weldanor2.controls.ComboBoxLib;
import de.pelvera.stuttgart.weldanor2.controls.PropertyEditorCheckBox;
import de.pelvera.stuttgart.weldanor2.datastructure.WeldaNorBuilding;
import de.pelvera.stuttgart.weldanor2.datastructure.WeldaNorBuildingPart;
import de.pelvera.stuttgart.weldanor2.datastructure.WeldaNorModel;
import de.pelvera.stuttgart.weldanor2.datastructure.Zone;
import de.pelvera.stuttgart.weldanor2.datastructure.attributes.BuildingPartAttribute;
import de.pelvera.stuttgart.weldanor2.preprocessing.usage.UsagePreprocessor;
import de.pelvera.stuttgart.weldanor2.preprocessing.usage.library.UsageAssignmentAccessor;
import de.pelvera.stuttgart.weldanor2.preprocessing.usage.library.UsageAssignmentAccessorMapped;
import de.pelvera.stuttgart.weldanor2.preprocessing.usage.library.UsageZone;
import de.pelvera.stuttgart.weldanor2.preprocessing.usage.library.UsageZones;
import de.pelvera.stuttgart.weldanor2.preprocessing.usage.library.jaxb.BuildingUsageLibrary;
import de.pelvera.stuttgart.weldanor2.preprocessing.usage.library.jaxb.StandardUsageLibrary;
import de.pelvera.stuttgart.weldanor2.utils.CSVData;
import de.pelvera.stuttgart.weldanor2.utils.ListFollow;

import eu.weldanor.assessment.AssessmentUtils;
import eu.weldanor.graphics.ColorGradient;
import eu.weldanor.graphics.WorkflowStepWithWeldaNorGraphics;
import eu.weldanor.graphics.charts.GraphicCategoriesUsages;
import eu.weldanor.graphics.maps.Maps;
import eu.weldanor.graphics.maps.MapsWeldaNorBuilding;
import eu.weldanor.workflowsteps.utility.CustomUsageLibraryChoice;
import eu.weldanor.workflowsteps.utility.StandardUsageLibraryChoice;
import eu.weldanor.workflowsteps.utility.UsageLibraryChoice;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.VBox;
import javafx.stage.Window;
import javafx.util.Pair;

import javax.xml.transform.stream.StreamSource;

/**
 * Adds {@link UsageZone} to every {@link Zone} in the {@link WeldaNorBuilding}
 */
public class UsagePreprocessorStep extends WorkflowStepWithWeldaNorGraphics<WeldaNorBuilding, WeldaNorBuilding, WeldaNorModel> {

    /**
     * Ordered library choices; selectedLibrary indexes into this list. The constructor fills it
     * with one standard choice per StandardUsageLibrary constant, and the settings panel keeps it
     * in step with the combo-box list.
     */
    protected List<UsageLibraryChoice> libraries;

    /**
     * File name of the custom building usage codes, looked up when {@link #isUseAlkisCodesXml()} is set
     */
    private static final String CUSTOM_BUILDING_USAGE_CODES_FILENAME = "AlkisCodes.xml";

    /**
     * Name for when no usage is applicable
     */
    private static final String NO_USAGE = "No usage";

    /**
     * Whether the usage preprocessor assumes a residential usage when the usage is unknown
     */
    private BooleanProperty assumeResidentialIfUnknown = new SimpleBooleanProperty(false);

    /**
     * Index into libraries, 0 by default, so the first standard library is used. It is not
     * range-checked here, so an index outside the list makes stream's get throw
     * IndexOutOfBoundsException.
     */
    protected int selectedLibrary;
    /**
     * Read by stream to choose between the mapped and the plain accessor; bound to a check box in
     * the settings panel.
     */
    private BooleanProperty useAlkisCodesXml = new SimpleBooleanProperty(false);

    /**
     * Assigned only in initGraphicsUI and then filled by display; it stays null until
     * initGraphicsUI has run.
     */
    private GraphicCategoriesUsages usageGraph;

    @Override
    protected void conditionallyIncrementCounter(WeldaNorBuilding building) {
        // Counts once per included building part, not once per building; a building with three
        // included parts adds three.
        building.includedBuildingParts().forEach(sstBs -> incrementCounter());
    }

    public UsagePreprocessorStep() {
        this.libraries = new ArrayList<>();
        for (StandardUsageLibrary sul : StandardUsageLibrary.values()) {
            this.libraries.add(new StandardUsageLibraryChoice(sul));
        }
    }

    /**
     * Loads the selected library once per call and builds one preprocessor that all buildings
     * share. The map is lazy, so zones are processed only as the downstream stream consumes
     * buildings, and each building is returned as the same instance, changed in place.
     */
    protected Stream<WeldaNorBuilding> stream(Stream<WeldaNorBuilding> inputs) throws Exception {
        BuildingUsageLibrary usagesLib = libraries.get(this.selectedLibrary).load();
        UsageAssignmentAccessor accessor;
        if (isUseAlkisCodesXml()) {
            // The codes file is found by name, and its file is wrapped as an XML StreamSource for
            // the mapped accessor.
            Path specialAlkisCodes = lookupFileNamed(CUSTOM_BUILDING_USAGE_CODES_FILENAME);
            accessor = new UsageAssignmentAccessorMapped(usagesLib, new StreamSource(specialAlkisCodes.toFile()));
        } else {
            accessor = new UsageAssignmentAccessor(usagesLib);
        }
        WeldaNorModel model = higherWorkflowCurrentItem();
        // The flag is stored on the model before the model is handed to the preprocessor, and it
        // is overwritten on each call.
        model.setAttribute(UsagePreprocessor.HAS_CUSTOM_BUILDING_USAGE_CODES, isUseAlkisCodesXml());
        UsagePreprocessor preproc = new UsagePreprocessor(accessor, assumeResidentialIfUnknown.get(), model);
        return inputs.map(building -> {
            // Every zone of every part is passed; there is no exclusion filter at this point.
            for (WeldaNorBuildingPart part : building.getWeldaNorBuildingParts()) {
                for (Zone zone : part.getZones()) {
                    preproc.executeFor(zone);
                }
            }
            return building;
        });
    }

    public List<UsageLibraryChoice> getLibraries() {
        return libraries;
    }

    public void setLibraries(List<UsageLibraryChoice> libraries) {
        this.libraries = libraries;
    }

    public int getSelectedLibrary() {
        return this.selectedLibrary;
    }

    public void setSelectedLibrary(int newIndex) {
        this.selectedLibrary = newIndex;
    }

    public boolean isUseAlkisCodesXml() {
        return this.useAlkisCodesXml.get();
    }

    public void setUseAlkisCodesXml(boolean useAlkisCodesXml) {
        this.useAlkisCodesXml.set(useAlkisCodesXml);
    }

    /**
     * Builds the settings panel: a combo box of libraries with add and remove buttons driven by
     * ComboBoxLib, plus two check boxes linked to the flag properties. Existing choices are
     * wrapped as protected GUI entries. ListFollow mirrors the GUI list into libraries, turning
     * entries back into choices with getChoice, and a change of selection writes the new index
     * into selectedLibrary.
     */
    public Optional<Pane> createSpecialParametersGui() {
        Label label = createLabelWithTooltip("buildingUsageLibrary");
        Button addLibraryButton = new Button("+");
        Button removeLibraryButton = new Button("x");
        ComboBox<UsageGuiLibrary> libraryCB = new ComboBox<>();

        HBox hbox = new HBox(label, libraryCB, addLibraryButton, removeLibraryButton);
        HBox.setMargin(label, new Insets(2.0, 0.0, 0.0, 10.0));
        HBox.setMargin(libraryCB, new Insets(0.0, 0.0, 0.0, 10.0));
        HBox.setMargin(addLibraryButton, new Insets(0.0, 0.0, 0.0, 3.0));
        HBox.setMargin(removeLibraryButton, new Insets(0.0, 0.0, 0.0, 3.0));

        ObservableList<UsageGuiLibrary> libraryList = FXCollections.observableArrayList();
        this.libraries.forEach(d -> libraryList.add(createLibrary(d)));

        ListFollow<UsageGuiLibrary, UsageLibraryChoice> follower = new ListFollow<>(libraryList, libraries);
        follower.setCreator(UsageGuiLibrary::getChoice);

        // The add button calls createLibrary(hbox), which asks for a source through the panel's
        // window and adds nothing when no path comes back.
        ComboBoxLib<UsageGuiLibrary> libraryCBManager = new ComboBoxLib<>(libraryCB, addLibraryButton, removeLibraryButton, () -> createLibrary(hbox));
        libraryCBManager.setNameEditable(false);
        libraryCBManager.setList(libraryList);

        // The stored index is selected before the listener is attached, so restoring the saved
        // selection does not go through setSelectedLibrary.
        libraryCB.getSelectionModel().select(selectedLibrary);
        libraryCB.getSelectionModel().selectedIndexProperty().addListener((observable, oldValue, newValue) -> setSelectedLibrary(newValue.intValue()));

        Label useAlkisLabel = createLabelWithTooltip("useAlkisCodesXml");
        CheckBox alkisBox = new CheckBox();
        useAlkisLabel.setGraphic(alkisBox);
        useAlkisLabel.setContentDisplay(ContentDisplay.RIGHT);
        new PropertyEditorCheckBox(alkisBox).linkTo(useAlkisCodesXml);

        Label assumeResidentialLabel = createLabelWithTooltip("assumeResidentialIfUnknown");
        CheckBox assumeResidentialBox = new CheckBox();
        assumeResidentialLabel.setGraphic(assumeResidentialBox);
        assumeResidentialLabel.setContentDisplay(ContentDisplay.RIGHT);
        new PropertyEditorCheckBox(assumeResidentialBox).linkTo(assumeResidentialIfUnknown);

        VBox vbox = new VBox(5, hbox, useAlkisLabel, assumeResidentialLabel);
        VBox.setMargin(hbox, new Insets(20.0, 0.0, 0.0, 5.0));
        VBox.setMargin(useAlkisLabel, new Insets(5.0, 0.0, 0.0, 16.0));
        VBox.setMargin(assumeResidentialLabel, new Insets(5.0, 0.0, 0.0, 16.0));
        return Optional.of(vbox);
    }

    @Override
    public boolean shallDisplayPropertySheet() {
        return false;
    }

    protected UsageGuiLibrary createLibrary(UsageLibraryChoice d) {
        return new UsageGuiLibrary(d);
    }

    /**
     * Uses the node's window as the owner of the source dialog, so the node must already be shown
     * in a scene with a window. buildingUsages also loads the library from the path, but only the
     * path is kept here; an empty path gives null, and any other path gives an unprotected entry.
     */
    protected UsageGuiLibrary createLibrary(Node node) {
        String path = buildingUsages(node.getScene().getWindow()).getValue();
        return path.equals("") ? null : new UsageGuiLibrary(path);
    }

    /**
     * Returns the library loaded from the chosen source together with that source path, in that
     * order.
     */
    private Pair<BuildingUsageLibrary, String> buildingUsages(Window window) {
        String path = AssessmentUtils.source(window);
        return new Pair<>(BuildingUsageLibrary.load(path), path);
    }

    @Override
    protected void initGraphicsUI() {
        super.initGraphicsUI();

        // Chart title, category axis label and a supplier of the step's location.
        usageGraph = new GraphicCategoriesUsages("Usage distribution", "Usages", this::getLocation);
        graphics.getGraphicController().addGraphic(usageGraph);
        graphics.getVizualizationPanelController().preventSurfaceExport();

        {
            // add usage map
            Maps<Zone> usageMap = new MapsWeldaNorBuilding("Building Usage");
            // Raster and density views are turned off, so the map shows only the building view,
            // coloured by a value per zone.
            usageMap.setDescription("Building Function");
            usageMap.getRaster().disable();
            usageMap.getDensity().disable();
            // The value range handed to initValues is 1000 to 9000.
            usageMap.initValues(usageMap.getBuildingView(), 1000d, 9000d, "Building function code", "");
            // The value is the last four characters of the owning part's building function
            // attribute, read as a number; for example "x_2010" gives 2010.0. A string shorter
            // than four characters, or one whose last four characters are not numeric, gives 0.0.
            usageMap.setValueFunction(zone -> {
                String function = zone.getPartOf().getAttribute(BuildingPartAttribute.BUILDING_FUNCTION);
                try {
                    return Double.parseDouble(function.substring(function.length() - 4));
                } catch (IndexOutOfBoundsException | NumberFormatException ex) {
                    return 0.0;
                }
            });
            usageMap.getBuildingView().setGradient(ColorGradient.COLORBREWER_12_PAIRED);
            graphics.getMapController().addGraphic(usageMap);
        }
    }

    @Override
    protected void display(WeldaNorBuilding unitProcessed) {
        for (WeldaNorBuildingPart part : unitProcessed.getWeldaNorBuildingParts()) {
            for (Zone zone : part.getZones()) {
                graphics.getMapController().addBuilding(zone);
                if (zone.isExcluded()) {
                    continue;
                }
                UsageZones usageZones = zone.getAttribute(UsageZone.USAGE_ZONES);
                List<UsageZone> used = usageZones.stream().filter(u -> u.getZoneArea() != 0d).collect(Collectors.toList());
                usageGraph.openBuilding();
                if (used.isEmpty()) {
                    double area = zone.getHeatedArea();
                    usageGraph.addData(NO_USAGE, area, false);
                } else if (used.size() == 1) {
                    double area = used.get(0).getZoneArea();
                    String usageString = used.get(0).getUsageType().getName();
                    usageGraph.addData(usageString, area, false);
                } else if (used.size() > 1) {
                    usageGraph.openSharedBuilding();
                    for (UsageZone usage : used) {
                        String usageString = usage.getUsageType().getName();
                        double area = usage.getZoneArea();
                        usageGraph.addData(usageString, area, true);
                    }
                }
            }
        }
    }

    /**
     * The building data specific for this step
     *
     * @return building data,
     */
    @Override
    public List<CSVData<Zone>> buildingResults() {
        // Each column pairs a header with a function of one zone. The usage columns drop usages
        // with zero area and sort the rest by area, largest first.
        List<CSVData<Zone>> result = new ArrayList<>();
        final Comparator<UsageZone> largestZoneFirst = Comparator.comparing(UsageZone::getZoneArea).reversed();

        result.add(new CSVData<>("Primary Usage", zone -> {
            UsageZones usageZones = zone.getAttribute(UsageZone.USAGE_ZONES);
            // For areas 50, 120 and 30 the sorted list starts with the usage of area 120, whose
            // name is returned.
            List<UsageZone> usageZoneList = usageZones.stream().filter(u -> u.getZoneArea() != 0d).sorted(largestZoneFirst).collect(Collectors.toList());
            if (usageZoneList.isEmpty()) {
                return NO_USAGE;
            }
            return usageZoneList.get(0).getUsageType().getName();
        }));

        result.add(new CSVData<>("Secondary Usage", zone -> {
            UsageZones usageZones = zone.getAttribute(UsageZone.USAGE_ZONES);
            List<UsageZone> usageZoneList = usageZones.stream().filter(u -> u.getZoneArea() != 0d).sorted(largestZoneFirst).collect(Collectors.toList());
            // Fewer than two usages with non-zero area gives NO_USAGE.
            if (usageZoneList.size() < 2) {
                return NO_USAGE;
            }
            return usageZoneList.get(1).getUsageType().getName();
        }));

        result.add(new CSVData<>("Other Usages", zone -> {
            UsageZones usageZones = zone.getAttribute(UsageZone.USAGE_ZONES);
            List<String> usageTypeList = usageZones.stream().filter(u -> u.getZoneArea() != 0d)
                    .sorted(largestZoneFirst).map(z -> z.getUsageType().getName()).collect(Collectors.toList());
            if (usageTypeList.size() < 3) {
                return "No other usages";
            }
            // Takes the third and later names and strips the list brackets, so names A and B
            // become "A, B"; square brackets inside a name are stripped as well.
            return usageTypeList.subList(2, usageTypeList.size()).toString().replace("[", "").replace("]", "");
        }));

        // Air change rate and the three temperatures are area-weighted averages, internal gains
        // use the area-weighted sum, and hot water demand is a plain sum.
        result.add(new CSVData<>("Average Air change rate [vol/h]", zone -> convertValueWithAverage(zone, UsageZone::getHealthyAirChangeRate)));

        result.add(new CSVData<>("Average Intern Gains [W]", zone -> convertValueWithSum(zone, UsageZone::getAverageInternGains)));

        result.add(new CSVData<>("Average Cooling Set Point Temperature [°C]", zone -> convertValueWithAverage(zone, UsageZone::getCoolingSetpointTemperature)));

        result.add(new CSVData<>("Average Heating Set Point Temperature [°C]", zone -> convertValueWithAverage(zone, UsageZone::getHeatingSetpointTemperature)));

        result.add(new CSVData<>("Average Heating Set Back Temperature [°C]", zone -> convertValueWithAverage(zone, UsageZone::getHeatingSetbackTemperature)));

        result.add(new CSVData<>("Domestic Hot Water Demand [L]", zone -> convertValueWithSumWithoutArea(zone, UsageZone::getDhwDemand)));

        return result;
    }

    /**
     * Adds value times usage area divided by heated area for each usage. For example, areas 60 and
     * 40, heated area 100 and values 0.5 and 1.0 give 0.3 + 0.4 = 0.7. A usage whose value is null
     * is skipped, but its area stays part of the heated area. With no usages, or a null set, it
     * returns an empty string, hence the Object return type; usages are present but the heated
     * area is null, it throws.
     */
    public Object convertValueWithAverage(Zone zone, Function<UsageZone, Number> valueExtractor) {
        UsageZones usageZones = zone.getAttribute(UsageZone.USAGE_ZONES);
        if (usageZones != null && !usageZones.isEmpty()) {
            Double heatedArea = zone.getHeatedArea();
            if (heatedArea == null) {
                throw new IllegalStateException("No heated area for: " + zone.getGmlId() + " but usage zones are defined");
            }
            double averageValue = 0.0D;
            for (UsageZone us : usageZones) {
                Number number = valueExtractor.apply(us);
                if (number == null) {
                    continue;
                }
                averageValue += number.doubleValue() * us.getZoneArea() / heatedArea;
            }
            return averageValue;
        } else {
            return "";
        }
    }

    /**
     * Adds value times usage area for each usage; for example, values 5 and 2 with areas 60 and 40
     * give 300 + 80 = 380. Null values are skipped, and with no usages it returns an empty string.
     */
    public Object convertValueWithSum(Zone zone, Function<UsageZone, Number> valueExtractor) {
        UsageZones usageZones = zone.getAttribute(UsageZone.USAGE_ZONES);
        if (usageZones != null && !usageZones.isEmpty()) {
            double averageValue = 0.0D;
            for (UsageZone us : usageZones) {
                Number number = valueExtractor.apply(us);
                if (number == null) {
                    continue;
                }
                averageValue += number.doubleValue() * us.getZoneArea();
            }
            return averageValue;
        } else {
            return "";
        }
    }

    /**
     * Adds the raw values and ignores area; for example, 100 and 50 give 150. Null values are
     * skipped, and with no usages it returns an empty string.
     */
    public Object convertValueWithSumWithoutArea(Zone zone, Function<UsageZone, Number> valueExtractor) {
        UsageZones usageZones = zone.getAttribute(UsageZone.USAGE_ZONES);
        if (usageZones != null && !usageZones.isEmpty()) {
            double averageValue = 0.0D;
            for (UsageZone us : usageZones) {
                Number number = valueExtractor.apply(us);
                if (number == null) {
                    continue;
                }
                averageValue += number.doubleValue();
            }
            return averageValue;
        } else {
            return "";
        }
    }

    public boolean isAssumeResidentialIfUnknown() {
        return assumeResidentialIfUnknown.get();
    }

    public void setAssumeResidentialIfUnknown(boolean assumeResidentialIfUnknown) {
        this.assumeResidentialIfUnknown.set(assumeResidentialIfUnknown);
    }

    // Usage library given either as a standard library or by a file path; loaded lazily.
    public static class UsageXmlLibrary {

        /**
         * Cache filled on the first getLibrary call. setPath and setStandardLibrary do not clear
         * it, so a library that has already been loaded stays in use after they are called.
         */
        protected BuildingUsageLibrary library;

        protected String path;

        protected StandardUsageLibrary standardLibrary;

        public UsageXmlLibrary() {
        }

        public UsageXmlLibrary(StandardUsageLibrary lib) {
            setStandardLibrary(lib);
        }

        /**
         * True whenever no path is set, which includes an instance built from a standard library.
         */
        public boolean isProtected() {
            return path == null;
        }

        /**
         * A set standard library takes precedence over the path, and either one is loaded only
         * once.
         */
        public BuildingUsageLibrary getLibrary() {
            if (library == null) {
                if (standardLibrary != null) {
                    this.library = BuildingUsageLibrary.loadStandardLibrary(standardLibrary);
                } else {
                    this.library = importLibraryFromPath();
                }
            }
            return library;
        }

        protected BuildingUsageLibrary importLibraryFromPath() {
            return BuildingUsageLibrary.load(path);
        }

        public String getPath() {
            return path;
        }

        public void setPath(String path) {
            this.path = path;
        }

        public StandardUsageLibrary getStandardLibrary() {
            return standardLibrary;
        }

        public void setStandardLibrary(StandardUsageLibrary standardLibrary) {
            this.standardLibrary = standardLibrary;
        }

        /**
         * Uses the enum constant's name, otherwise the last element of the path. If both are null,
         * new File(null) throws NullPointerException.
         */
        public String getName() {
            if (standardLibrary != null) {
                return standardLibrary.name();
            } else {
                return new File(path).getName();
            }
        }

        @Override
        public String toString() {
            return getName();
        }
    }

    /**
     * Combo-box entry wrapping one library choice. Entries made from existing choices are
     * protected, and entries made from a chosen path are not. The name always comes from the
     * choice.
     */
    public static class UsageGuiLibrary implements ComboBoxLib.Data {

        protected UsageLibraryChoice choice;
        protected boolean protection;

        /**
         * Used for choices already in the step's list, which are marked protected.
         */
        public UsageGuiLibrary(UsageLibraryChoice wrapped) {
            protection = true;
            choice = wrapped;
        }

        /**
         * Used for a library the user adds from a file path; it is left unprotected.
         */
        public UsageGuiLibrary(String path) {
            choice = new CustomUsageLibraryChoice(path);
            protection = false;
        }

        @Override
        public String getName() {
            return choice.getName();
        }

        /**
         * Ignored on purpose, which matches the panel's setNameEditable(false).
         */
        public void setName(String s) {
        }

        public UsageLibraryChoice getChoice() {
            return choice;
        }

        @Override
        public boolean isProtection() {
            return protection;
        }

        /**
         * Bean-style alias that returns the same value as isProtection.
         */
        public boolean getProtection() {
            return isProtection();
        }

        @Override
        public String toString() {
            return getName();
        }
    }

}
