package eu.weldanor.graphics.maps;

import de.pelvera.stuttgart.weldanor2.utils.CalculationTask;

import eu.weldanor.graphics.ColorGradient;

import java.util.function.Function;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.WritableDoubleValue;
import javafx.concurrent.Task;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.ScrollPane;
import javafx.scene.input.ScrollEvent;
import javafx.scene.layout.StackPane;
import javafx.scene.transform.Scale;

/**
 * Base for one map display. C is the cell type passed to the scaling function and D the content
 * node placed in the container. Subclasses provide the content, its colors, the automatic bounds
 * and the size binding.
 */
public abstract class View<C, D extends Node> {

    /** Name of the displayed values. */
    protected String unit;

    /** Name of the measure being calculated. */
    protected String measure;

    /** Color scale applied on the values. */
    protected ObjectProperty<ColorGradient> gradient = new SimpleObjectProperty<>(ColorGradient.HOT);

    /** Pane storing the content of the map. */
    protected StackPane container = new StackPane();

    /** Delayed listener removing itself after a single revert of its value. */
    public ChangeListener<Number> oneTimeRevertListener = (ob, ol, ne) -> {};

    /** Current maximum color scale value. */
    protected final DoubleProperty maxValue = new SimpleDoubleProperty(1);

    /** Current minimum color scale value. */
    protected final DoubleProperty minValue = new SimpleDoubleProperty(0);

    /** Progress indicator of the tasks regarding this map. */
    protected final DoubleProperty progress = new SimpleDoubleProperty(0);

    /** Width of the container. */
    protected final DoubleProperty width = new SimpleDoubleProperty(400);

    /** Height of the container. */
    protected final DoubleProperty height = new SimpleDoubleProperty(400);

    /** Scaling function applied on the measure values (between 0 and 1). */
    protected Function<C, Double> scaling = cell -> 1.;

    /** Value table indicating the calculated value for each cell. */
    protected double[][] valueTable;

    /** Parent map-outline object containing the coordinate conversion functionality. */
    final Maps<C> outline;

    /** Translating constant between zooming steps. */
    public static final double ZOOM_MULTIPLIER = 1.1;

    /** Display mode of the map. */
    public TabMapController.DisplayMode mode;

    /** Current scaling for zooming. */
    private final Scale scale = new Scale(1, 1);

    /** Logic .ctor. Control functionality.
     * @param outlin Parent map-outline object containing the coordinate conversion functionality. */
    public View(final Maps<C> outlin) {

        this.outline = outlin;

        // Both flags drive the same progress value. Whichever flag changed last decides it: true
        // sets progress to 1 and false sets it to 0.
        calculated.addListener(progressChange);
        colorized.addListener(progressChange);

        container.setAlignment(Pos.TOP_LEFT);
        // The container shares the single zoom transform, so every change zoom() makes to it
        // resizes the displayed map directly.
        container.getTransforms().add(getScale());

        // temporary listener allowing resetting of values after applied by scrollpane
        oneTimeRevertListener = (ob, ol, ne) -> {
            // The listener removes itself before writing, so the write does not trigger it again.
            // It undoes only the next change to a scroll value, putting the old value back. The
            // casts need a writable observable holding Double values, which the scroll pane's
            // value properties are.
            ob.removeListener(oneTimeRevertListener);
            ((WritableDoubleValue) ob).set((Double) ol);
        };

    }

    /** Performs zooming on scroll event.
     * @param event Scroll event passing the zoom direction. */
    public void zoom(final ScrollEvent event) {

        // Pointer coordinates are converted into the background pane's space, so currentX and
        // currentY are fractions of its size, roughly 0 to 1.
        final ScrollPane scr = outline.getController().getScrollPane();
        final ScrollPaneBackground<Node> sp = outline.getOutput();
        final ScrollEvent event2 = event.copyFor(sp, null);

        // The event is consumed so the scroll pane does not also scroll the content.
        event.consume();
        final double hValue = scr.getHvalue(),
                vValue = scr.getVvalue(),
                currentX = event2.getX() / sp.getWidth(),
                currentY = event2.getY() / sp.getHeight();
        double newHvalue, newVvalue;

        // Only a positive deltaY zooms in. A zero or negative delta zooms out.
        if (event.getDeltaY() > 0) {
            getScale().setX(getScale().getX() * ZOOM_MULTIPLIER);
            getScale().setY(getScale().getY() * ZOOM_MULTIPLIER);

            // The new scroll value moves toward the pointer so the point under it stays in place.
            // For example, with hValue 0.5 and currentX 0.8 the result is 0.8 + (0.5 - 0.8) / 1.1
            // ≈ 0.527. Zooming out uses the inverse, multiplying instead of dividing.
            newHvalue = currentX + ((hValue - currentX) / ZOOM_MULTIPLIER);
            newVvalue = currentY + ((vValue - currentY) / ZOOM_MULTIPLIER);
        } else {
            getScale().setX(getScale().getX() / ZOOM_MULTIPLIER);
            getScale().setY(getScale().getY() / ZOOM_MULTIPLIER);

            newHvalue = currentX + ((hValue - currentX) * ZOOM_MULTIPLIER);
            newVvalue = currentY + ((vValue - currentY) * ZOOM_MULTIPLIER);
        }
        setHvValues(newHvalue, newVvalue);
    }

    /** Sets the optimal zoom for the specified scrollpane view.
     * @param scrollW Scroll width.
     * @param scrollH Scroll height. */
    public abstract void optimalZoom(double scrollW, double scrollH);

    /** @return Pane storing the content of the map. */
    public StackPane getOutput() {
        return container;
    }

    /** Starts multi-threaded calculation of the map and sets scrollbar values on finish. */
    public void calculate() {

        // store current scrollbar values
        final double hvalue = outline.getController().getScrollPane().getHvalue(),
                vvalue = outline.getController().getScrollPane().getVvalue();

        // An already calculated map starts no thread. It is only recolored when needed, and the
        // scroll position is reapplied.
        if (!isCalculated()) {

            // Parameters are refreshed on the calling thread, before the calculating mode is set
            // and the worker starts.
            updateParameters();

            outline.getController().setMode(TabMapController.Mode.CALCULATING);

            // start new thread for calculating the map
            final Task<Void> calculation = CalculationTask.perform(this::generateView);

            // revert scrollbar values on finish
            calculation.setOnSucceeded(e -> endOfThread(hvalue, vvalue));
            // generateView runs on a new thread. The success handler of a Task runs on the JavaFX
            // application thread, so endOfThread may touch the scene.
            new Thread(calculation).start();

        } else {
            if (!isColorized())
                colorize(outline.getController().getColorScheme());
            setHvValues(hvalue, vvalue);
        }
    }

    /** Updates the scroll bar values and enables colorization on completed calculation.
     * @param hvalue Horizontal scroll value.
     * @param vvalue Vertical scroll value. */
    public void endOfThread(final double hvalue, final double vvalue) {
        // Without a controller nothing is updated, and the map also stays marked as not
        // calculated.
        if (outline.getController() != null) {
            calculated.set(true);
            // This recolors only if the map is not yet colorized or the stored gradient differs.
            colorize(gradient.get());
            outline.getController().setMode(TabMapController.Mode.DISPLAY);
            outline.getController().updateSliders(outline.getBorders());
            // On the first run the scale bounds come from the calculated extremes and the map is
            // centered. Later runs keep the previous scroll position.
            if (firstRun) { // if first run, automatically assign scale bounds and center map
                setAutoBounds();
                maxValue.set(calculatedMax);
                minValue.set(calculatedMin);
                firstRun = false;
                setHvValues(0.5, 0.5);
            } else {
                setHvValues(hvalue, vvalue);
            }
        }
    }

    /** Sets the horizontal and vertical scroll values. Revert them after another calculation.
     * @param hv Horizontal value.
     * @param vv Vertical value. */
    private void setHvValues(final double hv, final double vv) {
        // Scroll values are changed only when this view's mode is the one currently displayed, so
        // a background view never moves the visible one.
        if (outline.getDisplayed().mode == mode) {
            outline.getController().getScrollPane().setHvalue(hv);
            outline.getController().getScrollPane().hvalueProperty().addListener(oneTimeRevertListener);
            outline.getController().getScrollPane().setVvalue(vv);
            outline.getController().getScrollPane().vvalueProperty().addListener(oneTimeRevertListener);
        }
    }

    /** Assigns automatically the maximum and minimum scale values for this map. */
    protected abstract void setAutoBounds();

    /** Recalculates the colors of the current map. */
    protected abstract void colorize();

    /** Generates the JavaFX view of the map. */
    protected abstract Void generateView();

    /** Updates variables present in the outlined object to display up-to-date information. */
    protected abstract void updateParameters();

    /** Binds the output container to the size of the map for matching scaling. */
    protected abstract void bindContainerDimensions();

    /**
     * Maps a fraction t linearly onto the color scale range and clamps it at both ends. For
     * example, with min 10 and max 30, t = 0.25 gives 15, t = 2 gives 30 and t = -1 gives 10.
     */
    @SuppressWarnings("WeakerAccess")
    protected double getAbsoluteValue(final double t) {
        if (t >= 1)
            return getMaxValue();
        else if (t <= 0)
            return getMinValue();
        else
            return getMinValue() + t * (getMaxValue() - getMinValue());
    }

    /** @param xPixel X position of the value.
     * @param yPixel Y position of the value.
     * @return Actual value of the cell at the specified coordinate. */
    public double getValue(final int xPixel, final int yPixel) {
        // The table is indexed x first, then y. It stays null until a subclass fills it.
        return valueTable[xPixel][yPixel];
    }

    /** @return Maximum value property objects used for the color scale. */
    public DoubleProperty maxValueProperty() {
        return maxValue;
    }

    /** @return Minimum value property objects used for the color scale. */
    public DoubleProperty minValueProperty() {
        return minValue;
    }

    /** @return Property indicating the current calculation/maximization progress. */
    public DoubleProperty progressProperty() {
        return progress;
    }

    /** @return Maximum value of the color scale */
    public double getMaxValue() {
        return maxValue.get();
    }

    /** @return Minimum value of the color scale. */
    public double getMinValue() {
        return minValue.get();
    }

    /** @return Progress indicator of the current calculation. */
    public double getProgress() {
        return progress.get();
    }

    /** Sets the maximum value of the color scale.
     * @param d Maximum value. */
    public void setMaxValue(final double d) {
        maxValue.set(d);
    }

    /** Sets the minimum value of the color scale.
     * @param d Minimum value. */
    public void setMinValue(final double d) {
        minValue.set(d);
    }

    /** Sets the current progress.
     * @param d Current progress. */
    public void setProgress(final double d) {
        progress.set(d);
    }

    /** @return Current calculation state. */
    public boolean isCalculated() {
        return calculated.get();
    }

    /** @return Current colorization state. */
    public boolean isColorized() {
        return colorized.get();
    }

    /** @return Parent object containing the coordinate building functionality. */
    public Maps<C> getOutline() {
        return outline;
    }

    /** @return Width of the canvas. */
    public DoubleProperty widthProperty() {
        return width;
    }

    /** @return Height of the canvas. */
    public DoubleProperty heightProperty() {
        return height;
    }

    /** @param b Calculation state. */
    public void setCalculated(final boolean b) {
        calculated.set(b);
    }

    /** @param b Colorize state. */
    public void setColorized(final boolean b) {
        colorized.set(b);
    }

    /** Brings scaling back to 1. */
    public void resetScale() {
        // Only the zoom is reset. Scroll values are left as they are.
        getScale().setX(1);
        getScale().setY(1);
    }

    /** @return Maximum calculated value of the current map. */
    public double getCalculatedMax() {
        return calculatedMax;
    }

    /** @return Minimum calculated value of the current map. */
    public double getCalculatedMin() {
        return calculatedMin;
    }

    /** @return Current zoom scale. */
    public Scale getScale() {
        return scale;
    }

    /** Pre-calculated maximum and minimum measure values. */
    protected double calculatedMax = 1, calculatedMin = 0;

    /** Indicates that this map does not contain content and should not show on the list. */
    private boolean enabled = true;

    /** Disables this map from being selectable. */
    public void disable() {
        enabled = false;
    }

    /** @return Indicates if this map is selectable. */
    public boolean isEnabled() {
        return enabled;
    }

    /** @return Unit of measure. */
    public String getUnit() {
        return unit;
    }

    /** @param unit Unit of measure. */
    public void setUnit(final String unit) {
        this.unit = unit;
    }

    /** @return Measure. */
    public String getMeasure() {
        return measure;
    }

    /** @param measure Measure. */
    public void setMeasure(final String measure) {
        this.measure = measure;
    }

    /** Indicates whether the map has been calculated. */
    final protected BooleanProperty calculated = new SimpleBooleanProperty(false);

    /** Indicates whether the map is recolored. */
    final protected BooleanProperty colorized = new SimpleBooleanProperty(false);

    /** Sets the calculation state to false when an object containing the current calculation parameters has changed. */
    protected final ChangeListener<? super Object> calculationChange = (ob, ol, ne) -> this.calculated.set(false);

    /** Sets the colorized state to false when the slider or the colourscale has changed. */
    protected final ChangeListener<? super Object> colorChange = (ob, ol, ne) -> this.colorized.set(false);

    /** Updates the progress bar depending on the current calculation/colorization state. */
    protected final ChangeListener<? super Boolean> progressChange = (ob, ol, ne) -> this.progress.set(ne ? 1. : 0.);

    /** If this value is true, this object has not been calculated. */
    protected boolean firstRun = true;

    /** @return Current color displaying scheme. */
    public ColorGradient getGradient() {
        return gradient.get();
    }

    /** Colorizes the map.
     * @param g Displaying color gradient. */
    public void colorize(final ColorGradient g) {
        // The work runs only when the gradient changes or the map is not yet colorized. colorized
        // is set true before colorize() is called, so listeners a subclass adds inside colorize()
        // see only later changes. The container dimensions are bound after the new content is
        // added, so they use its current bounds.
        if (g != gradient.get() || !isColorized()) {
            gradient.set(g);
            colorized.set(true);
            colorize();
            container.getChildren().clear();
            container.getChildren().add(getContent());
            bindContainerDimensions();
        }
    }

    public abstract D getContent();

    /** Sets the gradient of this map. */
    public void setGradient(final ColorGradient g) {
        gradient.set(g);
    }

    /** @return Gradient property of this map. */
    public ObjectProperty<ColorGradient> gradientProperty() {
        return gradient;
    }

    /** Sets the scaling function of the map. */
    public void setScaling(final Function<C, Double> scalingFunction) {
        scaling = scalingFunction;
    }
}
