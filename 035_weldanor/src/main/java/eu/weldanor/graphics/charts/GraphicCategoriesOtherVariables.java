package eu.weldanor.graphics.charts;

import java.nio.file.Path;
import java.util.function.Supplier;

/**
 * Shows one category variable through seriesArea. The axis label is built from the given name and
 * unit.
 */
public class GraphicCategoriesOtherVariables extends GraphicCategories {
	
	private String variableUnit;
	private String yAxisLabel;
	
	/**
	 * Create the graphic for the categories of other variables. should normally have only one serie.
	 * @param title  the title of the graphic
	 * @param xAxisLabel the name of x Axis
	 * @param variableUnit the name of the variable unit (can be null).
	 * @param yAxisLabel the name of the variable
	 * @param wfsLocationGetter get the path where to save the data on them graphic previously set
	 */
	public GraphicCategoriesOtherVariables(String title, String xAxisLabel, String variableUnit, String yAxisLabel, Supplier<Path> wfsLocationGetter) {
		super(title, xAxisLabel, wfsLocationGetter);
		this.variableUnit = variableUnit;
		this.yAxisLabel= yAxisLabel;
		// Called again because the call made from the superclass constructor ran before yAxisLabel
		// and variableUnit were assigned.
		setYAxisLabel();
		this.chart.getData().clear();
		// The values are carried by the area series, which replaces the count series set up by the
		// superclass.
		chart.getData().add(seriesArea);
		
		// Only the Relative/Absolute choice is offered, so the area toggle never swaps seriesArea
		// off the chart.
		disableAreaNumber();
		disableCSVBuildingExport();
	}
			
	public String getVariableUnit() {
		return variableUnit;
	}
	
	/**
	 * @return the yAxisLabel
	 */
	public String getyAxisLabel() {
		return yAxisLabel;
	}
	
	/**
	 * set the name to display on the axis.
	 * 
	 * Can be:
	 * yAxisLabel (%) if chart is relative; or
	 * yAxisLabel (variableUnit) if chart is absolute.
	 */
	@Override
	protected void setYAxisLabel() {
		chart.getYAxis().setLabel(isRelative() ? yAxisLabel + " (%)" : yAxisLabel + " (" + variableUnit + ")");
	}
	
	@Override
	protected String unit() {
		// The unit follows the number directly, with no space inserted.
		return variableUnit;
	}

}
