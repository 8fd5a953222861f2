package eu.weldanor.graphics.maps;

import de.pelvera.stuttgart.weldanor2.math.Vector3d;
import de.pelvera.stuttgart.weldanor2.utils.InterfaceUtils;

import eu.weldanor.graphics.ColorGradient;
import eu.weldanor.graphics.UtilsGraphic;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javafx.beans.binding.Bindings;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.paint.Color;
import javafx.scene.shape.Polygon;
import javafx.scene.shape.StrokeLineCap;
import javafx.scene.shape.StrokeLineJoin;
import javafx.scene.transform.Scale;
import javafx.util.Pair;

/** Map plugin for level of detail "building". Shows the map divided into all its buildings
 * as polygons, colored with the scaled absolute measure value */
public class ViewBuilding<C> extends View<C, Group> {

    /** Normal zoom factor of a building. */
    private static final double BUILDING_STANDARD_ZOOM = 1.0;

    /** Mouseover zoom factor of a building. */
    private static final double BUILDING_MOUSEOVER_ZOOM = 1.2;

    /**
     * Holds one child group per building. reset() empties it.
     */
    private ObjectProperty<Group> group = new SimpleObjectProperty<>(new Group());

    /**
     *
     * @param outlin Parent object containing the coordinate building functionality.
     */
    public ViewBuilding(final Maps<C> outlin) {
        super(outlin);
        this.mode = TabMapController.DisplayMode.BUILDING;
    }

    /**
     * Each later loss of the colorized state triggers a recolor and recenters the map at 0.5, 0.5.
     */
    private ChangeListener<Boolean> colorizedListener = (ob, ol, ne) -> {
        if (!ne) endOfThread(0.5, 0.5);
    };

    @Override
    public void colorize() {
        // Polygons are added only before the first run completes. endOfThread clears firstRun
        // after colorize, so later recolors add nothing and the bound fills update the colors
        // instead. An empty id map adds nothing.
        if (outline.getController() != null && outline.computationIdsToBuildingIds.size() != 0 &&  firstRun) {
            colorized.addListener(colorizedListener);
            outline.geomDataMap.values().forEach(this::add);
        }
    }

    /** Binds the polygon fill to the color of its value and formats the polygon.
     *
     * @param polygon Polygon to synchronize.
     * @param buildingValue Scaled value of the polygon.
     * @param buildingId Id of the building.
     * @param movedBy Offset of the building.
     */
    private void synchronizePolygon(final Polygon polygon, final DoubleProperty buildingValue, final String buildingId, final Vector3d movedBy) {

        // The fill follows the value, the color scale bounds and the gradient through bindings,
        // with no further colorize() call.
        final ViewBuilding<C>.ColorPolygon cp = new ColorPolygon(buildingValue, this.minValue, this.maxValue, gradient);
        polygon.fillProperty().bind(cp.colorProperty());

        // The polygon's mean point is used as the tooltip position.
        final Pair<Double, Double> p = UtilsGraphic.getMean(polygon);

        // The value is read once here, so the tooltip shows the value at formatting time, not
        // later changes.
        formatPolygon(polygon, p, buildingValue.get(), buildingId, movedBy);
    }

    /** @param geomData Geometric data containing polygons. */
    private void add(final GeometricDataBuildingForMaps geomData) {

        final ArrayList<Node> allPolygons = new ArrayList<>();

        for (final Map.Entry<String, List<Polygon>> e : geomData.getBoundarySurfacePolygons().entrySet()) {

            @SuppressWarnings("unchecked")
            final ObjectProperty<Double> value = (ObjectProperty<Double>) geomData.getBoundarySurfaceValues().get(e.getKey());
            // The initial value is replaced by the binding on the next line. The cast assumes the
            // stored values are Double.
            final DoubleProperty scaledValue = new SimpleDoubleProperty(value.get());
            final double scale = geomData.getScaling(e.getKey()).building;

            // The scaled value is the raw value times the building scale factor and is recomputed
            // when the raw value changes. For example, 4.0 × 0.5 = 2.0.
            scaledValue.bind(Bindings.createDoubleBinding(() -> value.get() * scale, value));
            final List<Polygon> surfacePolygons = e.getValue();

            // All polygons of one surface share one scaled value, so they always show the same
            // color.
            for (Polygon polygon : surfacePolygons) {
                synchronizePolygon(polygon, scaledValue, geomData.getBuildingId(), geomData.getMovedBy());
            }

            allPolygons.addAll(surfacePolygons);
        }

        final Group buildingGroup = new Group(allPolygons);

        formatBuildingGroup(buildingGroup, geomData.getMovedXCoord(), geomData.getMovedYCoord());

        group.get().getChildren().add(buildingGroup);
    }

    @Override
    protected Void generateView() {
        width.bind(container.widthProperty());
        height.bind(container.heightProperty());
        return null;
    }

    @Override
    protected void updateParameters() {
        // nothing to update
    }

    /** No zoom adjustment for the building view. */
    public void optimalZoom(double scrollW, double scrollH) {

    }

    @Override
    protected void setAutoBounds() {
        // The bound is taken over every computation id, using that id's value times its building
        // scale factor. An empty id map leaves the defaults 1 for the maximum and 0 for the
        // minimum. Each id's building must be present in geomDataMap.
        calculatedMax = outline.computationIdsToBuildingIds.entrySet().stream().mapToDouble(e -> {
            final GeometricDataBuildingForMaps b = outline.geomDataMap.get(e.getValue());
            final String id = e.getKey();
            @SuppressWarnings("unchecked") // Assertion - function value is a double
            final double val = (Double) b.getValue(id).get();
            return InterfaceUtils.ignoreNullOrNan(val * b.getScaling(id).building);
        }).max().orElse(1.);
        calculatedMin = outline.computationIdsToBuildingIds.entrySet().stream().mapToDouble(e -> {
            final GeometricDataBuildingForMaps b = outline.geomDataMap.get(e.getValue());
            final String id = e.getKey();
            @SuppressWarnings("unchecked") // Assertion - function value is a double
            final double val = (Double) b.getValue(id).get();
            return InterfaceUtils.ignoreNullOrNan(val * b.getScaling(id).building);
        }).min().orElse(0.);
    }

    public boolean isEmpty() {
        return group.get().getChildren().isEmpty();
    }

    /** @param buildingGroup Group of polygons of the building that should apply some action on MouseEvent.
     * @param x X position of the building group.
     * @param y Y position of the building group. */
    private void formatBuildingGroup(final Group buildingGroup, final double x, final double y) {

        // The pivot is the building's moved position, so the mouseover enlargement by 1.2 grows
        // around that point.
        final Scale scale = new Scale(BUILDING_STANDARD_ZOOM, BUILDING_STANDARD_ZOOM, x, y);

        buildingGroup.setOnMouseEntered(e -> {
            // The building is brought to the front so its enlarged outline is drawn above its
            // neighbours.
            buildingGroup.toFront();
            scale.setX(BUILDING_MOUSEOVER_ZOOM);
            scale.setY(BUILDING_MOUSEOVER_ZOOM);
        });

        buildingGroup.setOnMouseExited(e -> {
            scale.setX(BUILDING_STANDARD_ZOOM);
            scale.setY(BUILDING_STANDARD_ZOOM);
        });

        buildingGroup.getTransforms().add(scale);
    }

    /** @param javaFXPolygon Polygon to format.
     * @param pair XY Position of the pair to show as tooltip on mouse entered.
     * @param value Value passed to the tooltip.
     * @param buildingId  Name of the building to show in the tooltip. */
    private void formatPolygon(final Polygon javaFXPolygon,
                                final Pair<Double, Double> pair,
                                final double value,
                                final String buildingId, final Vector3d movedBy) {
        javaFXPolygon.setStrokeLineJoin(StrokeLineJoin.ROUND);
        javaFXPolygon.setStrokeLineCap(StrokeLineCap.ROUND);
        javaFXPolygon.setStrokeWidth(1.0);
        // Polygons have no outline by default. An outline in a darker shade of the fill appears
        // only while the pointer is over the polygon.
        javaFXPolygon.setStroke(null);
        javaFXPolygon.setOnMouseEntered(e -> {
            javaFXPolygon.toFront();
            // The cast holds because the fill is bound to a Color property.
            final Color nc = ((Color) javaFXPolygon.getFill()).darker();
            javaFXPolygon.setStroke(nc);
            javaFXPolygon.setStrokeWidth(1.0);
            // The tooltip x adds the offset and the tooltip y subtracts it.
            outline.getController().setInfoText(pair.getKey() + movedBy.getX(), pair.getValue() - movedBy.getY(), value, "ID : " + buildingId + "\n");
        });
        javaFXPolygon.setOnMouseExited(e -> {
            javaFXPolygon.setStroke(null);
            outline.getController().hideTooltip();
        });
    }

    public void reset() {
        group.get().getChildren().clear();
        colorized.removeListener(colorizedListener);
    }

    @Override
    public Group getContent() {
        return group.get();
    }

    @Override
    protected void bindContainerDimensions() {
        // The group's bounds are read once at binding time. Only the zoom scale is tracked
        // afterwards, so the binding has to be redone after the content changes, which colorize(g)
        // does.
        container.minHeightProperty().bind(getScale().yProperty().multiply(this.group.get().getBoundsInParent().getHeight()));
        container.maxHeightProperty().bind(getScale().yProperty().multiply(this.group.get().getBoundsInParent().getHeight()));
        container.minWidthProperty().bind(getScale().xProperty().multiply(this.group.get().getBoundsInParent().getWidth()));
        container.maxWidthProperty().bind(getScale().xProperty().multiply(this.group.get().getBoundsInParent().getWidth()));
    }

    /** class to determine the color of a polygon */
    class ColorPolygon {

        /** Polygon color. */
        private ObjectProperty<Color> color = new SimpleObjectProperty<>(Color.GREY);

        /** Used color scheme. */
        private final ReadOnlyObjectProperty<ColorGradient> gradient;

        /** Minimum and maximum values of the color gradient. */
        private final DoubleProperty minValue, maxValue;

        /** Color value for this polygon */
        private final DoubleProperty value;

        /** .ctor
         * @param value Value property for the polygon.
         * @param minValue Minimum value of the color scale.
         * @param maxValue Maximum value of the color scale.
         * @param gradient Color gradient scheme. */
        private ColorPolygon(final DoubleProperty value, final DoubleProperty minValue, final DoubleProperty maxValue, final ReadOnlyObjectProperty<ColorGradient> gradient) {
            this.minValue = minValue;
            this.maxValue = maxValue;
            this.gradient = gradient;
            this.value = value;

            // One listener serves all four inputs, so any of them recomputes the color.
            final ChangeListener<? super Object> listener = (ob, ol, ne) -> this.color.set(update());

            value.addListener(listener);
            minValue.addListener(listener);
            maxValue.addListener(listener);
            gradient.addListener(listener);

            // The first color is computed here because listeners fire only on later changes.
            color.set(update());
        }

        private Color update() {
            // A NaN value is shown grey.
            if (Double.isNaN(value.get()))
                return Color.GREY;
            // Equal bounds, within 1e-9, would divide by zero, so the lowest gradient color is
            // used instead.
            if (Math.abs(maxValue.get() - minValue.get()) < 1e-9)
                return this.gradient.get().getColor(0);
            // The fraction is not clamped. For example, with min 10 and max 30, a value of 15
            // gives 0.25 and a value of 40 gives 1.5.
            return this.gradient.get().getColor((this.value.get() - this.minValue.get()) / (this.maxValue.get() - this.minValue.get()));
        }

        private ObjectProperty<Color> colorProperty() {
            return this.color;
        }
    }
}
