/*
 * Power-to-gas component model type describing a cell stack: cell type, area, count, current
 * density bounds, overload capacity and nominal cell voltage.
 */
package torvetor.eCL_0220;

public interface Electrolyzer extends PowerToGasComponents {
	String getCellType();
	void setCellType(String cellType);
	double getCellArea();
	void setCellArea(double cellArea);
	/**
	 * The cell count is typed as a double, so fractional values can be stored.
	 */
	double getNumberOfCells();
	void setNumberOfCells(double numberOfCells);
	double getMaxOperatingCurrentDensity();
	void setMaxOperatingCurrentDensity(double maxOperatingCurrentDensity);
	double getMinOperatingCurrentDensity();
	void setMinOperatingCurrentDensity(double minOperatingCurrentDensity);
	double getOverloadCapacity();
	void setOverloadCapacity(double overloadCapacity);
	double getNominalCellVoltage();
	void setNominalCellVoltage(double nominalCellVoltage);
}
