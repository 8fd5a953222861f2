/*
 * Renders per-building values as a grid of colored square cells in a GridPane. generateView sizes
 * the grid from the map ranges and the cell side, setRasterValues adds each building's scaled
 * value divided by the cell area into its cell, and colorize builds one clickable rectangle per
 * cell colored by its clamped position between the minimum and maximum bounds. Changing the cell
 * side triggers recomputation, while changing the bounds only recolors.
 */
package eu.weldanor.graphics.maps;

import de.pelvera.stuttgart.weldanor2.utils.InterfaceUtils;

import java.util.Map;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.geometry.Pos;
import javafx.scene.control.ScrollPane;
import javafx.scene.layout.GridPane;
import javafx.scene.paint.Color;
import javafx.scene.shape.Rectangle;
import javafx.util.Pair;

public class ViewRaster<C> extends View<C, GridPane> {

    private DoubleProperty cellSide = new SimpleDoubleProperty(20.);
    private BooleanProperty autoCellSide = new SimpleBooleanProperty(true);
    protected GridPane output = new GridPane();
    
    protected int nW;
    protected int nH;
    protected int sidePixel;

    public ViewRaster(Maps<C> outline) {
        super(outline);
        output.setAlignment(Pos.TOP_LEFT);
        cellSide.addListener(calculationChange);
        maxValue.addListener(colorChange);
        minValue.addListener(colorChange);
        calculated.addListener(colorChange);
        mode = TabMapController.DisplayMode.RASTER;
        autoCellSide.addListener((observable, oldValue, newValue) -> {
            updateParameters();
        });
    }

    public void clear() {
        output.getChildren().clear();
    }

    @Override
    protected Void generateView() {
        progress.set(0.0);
        // Rounds up so partial cells at the far edge still count; for example, a range of 730 with
        // cell side 50 gives 15 rows.
        nW = (int) Math.ceil(outline.getBorders().getXRange() / getCellSide());
        nH = (int) Math.ceil(outline.getBorders().getYRange() / getCellSide());
        ScrollPane sp = outline.getController().getScrollPane();
        // A grid with more columns than rows takes its pixel side from the pane height divided by
        // the row count; otherwise it takes it from the pane width divided by the column count.
        // The result is floored to whole pixels.
        sidePixel = (int) Math.floor((nW > nH ? sp.getHeight() / (double) nH : sp.getWidth() / (double) nW));
        width.bind(getScale().xProperty().multiply(sidePixel).multiply(nW));
        height.bind(getScale().yProperty().multiply(sidePixel).multiply(nH));
        valueTable = new double[nW][nH];
        setRasterValues();
        return null;
    }

    protected void setRasterValues() {
        int index = 0;
        int size = outline.getGeomDataMap().size();
        double xMin = outline.getBorders().xMinProperty().get();
        double yMin = outline.getBorders().yMinProperty().get();
        for (Map.Entry<String, String> entry : outline.computationIdsToBuildingIds.entrySet()) {
            try {
                index++;
                String buildingId = entry.getValue();
                GeometricDataBuildingForMaps geomData = outline.geomDataMap.get(buildingId);
                Pair<Double, Double> p = outline.getCoordinates(entry.getKey());
                progress.set((double) index / size);
                // Points whose cell falls outside the grid are skipped. Values from several
                // buildings in one cell add up, each divided by the cell area; for example, 5000
                // in a 50 × 50 cell adds 2.
                int x = (int) Math.floor((p.getKey() - xMin) / getCellSide());
                int y = (int) Math.floor((p.getValue() - yMin) / getCellSide());
                if (x >= 0 && y >= 0 && x < nW && y < nH) {
                    Double dataValue = (Double) geomData.getValue(entry.getKey()).get();
                    double value = (dataValue == null) ? 0.0 : dataValue;
                    value *= geomData.getScaling(entry.getKey()).raster;
                    valueTable[x][y] += value / getCellSide() / getCellSide();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }


    @Override
    public void colorize() {
        output.getChildren().clear();
        for (int i = 0; i < nW; i++) {
            for (int j = 0; j < nH; j++) {
                Rectangle r = new Rectangle(sidePixel, sidePixel);
                final int column = i;
                final int row = j;
                r.setOnMouseClicked(e -> outline.getController()
                  .setInfoText(column, row, valueTable[column][row], ""));
                Color s = gradient.get().getColor(relativeRasterValue(valueTable[i][j]));
                r.setOnMouseMoved(e -> outline.getController().hideTooltip());
                r.setFill(s);
                output.getChildren().add(r);
                GridPane.setColumnIndex(r, i);
                GridPane.setRowIndex(r, j);
            }
        }
        // The listener is added only when firstRun is set, so repeated coloring does not stack
        // copies of it.
        if (firstRun)
            colorized.addListener((observable, oldValue, newValue) -> {
                if (!newValue && isCalculated()) {
                    this.endOfThread(0.5, 0.5);
                }
            });
    }

    /**
     * Clamps to the 0–1 gradient range; values above the maximum get 1 and values below the
     * minimum get 0.
     */
    private double relativeRasterValue(double u) {
        if (u > getMaxValue()) {
            return 1.;
        }
        if (u < getMinValue()) {
            return 0.;
        }
        return (u - getMinValue()) / (getMaxValue() - getMinValue());
    }

    @Override
    public void updateParameters() {
        // With auto cell side, uses a twentieth of the longer range, so the longer side has about
        // 20 cells; for example, 1000 × 600 gives a side of 50 and a 20 × 12 grid.
        if (autoCellSide.get())
            this.setCellSide(Math.max(outline.getBorders().getXRange(), outline.getBorders().getYRange()) / 20);
    }

    public double getCellSide() {
        return cellSide.get();
    }

    public void setCellSide(double d) {
        cellSide.set(d);
    }

    public DoubleProperty cellSideProperty() {
        return cellSide;
    }
    
    @Override
    public void optimalZoom(double scrollW, double scrollH) {

    }

    @Override
    protected void setAutoBounds() {
        // The maximum starts at 0, so the computed maximum is never negative. The minimum starts
        // at Double.MAX_VALUE and keeps that value if the table holds no cells.
        double max = 0;
        double min = Double.MAX_VALUE;
        for (double[] array : valueTable)
            for (double d : array) {
                double correct = InterfaceUtils.ignoreNullOrNan(d);
                max = Math.max(max, correct);
                min = Math.min(min, correct);
            }
        calculatedMax = max;
        calculatedMin = min;
    }

    public BooleanProperty autoCellSideProperty() {
        return autoCellSide;
    }

    @Override
    public GridPane getContent() {
        return output;
    }

    @Override
    protected void bindContainerDimensions() {
        container.minHeightProperty().bind(height);
        container.maxHeightProperty().bind(height);
        container.minWidthProperty().bind(width);
        container.maxWidthProperty().bind(width);
    }
}
