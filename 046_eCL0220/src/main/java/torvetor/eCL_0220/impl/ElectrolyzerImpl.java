package torvetor.eCL_0220.impl;

import torvetor.eCL_0220.ECL_0220Package;
import torvetor.eCL_0220.Electrolyzer;

import org.eclipse.emf.common.notify.Notification;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

/**
 * An implementation of the model object '<em><b>Electrolyzer</b></em>'.
 * <p>
 * The following features are implemented:
 * </p>
 * <ul>
 *   <li>{@link torvetor.eCL_0220.impl.ElectrolyzerImpl#getCellType <em>Cell Type</em>}</li>
 *   <li>{@link torvetor.eCL_0220.impl.ElectrolyzerImpl#getCellArea <em>Cell Area</em>}</li>
 *   <li>{@link torvetor.eCL_0220.impl.ElectrolyzerImpl#getNumberOfCells <em>Number Of Cells</em>}</li>
 *   <li>{@link torvetor.eCL_0220.impl.ElectrolyzerImpl#getMaxOperatingCurrentDensity <em>Max Operating Current Density</em>}</li>
 *   <li>{@link torvetor.eCL_0220.impl.ElectrolyzerImpl#getMinOperatingCurrentDensity <em>Min Operating Current Density</em>}</li>
 *   <li>{@link torvetor.eCL_0220.impl.ElectrolyzerImpl#getOverloadCapacity <em>Overload Capacity</em>}</li>
 *   <li>{@link torvetor.eCL_0220.impl.ElectrolyzerImpl#getNominalCellVoltage <em>Nominal Cell Voltage</em>}</li>
 * </ul>
 */
public class ElectrolyzerImpl extends PowerToGasComponentsImpl implements Electrolyzer {
	/**
	 * The default value of the '{@link #getCellType() <em>Cell Type</em>}' attribute.
	 * @see #getCellType()
	 */
	protected static final String CELL_TYPE_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getCellType() <em>Cell Type</em>}' attribute.
	 * @see #getCellType()
	 */
	protected String cellType = CELL_TYPE_EDEFAULT;

	/**
	 * The default value of the '{@link #getCellArea() <em>Cell Area</em>}' attribute.
	 * @see #getCellArea()
	 */
	protected static final double CELL_AREA_EDEFAULT = 50.0;

	/**
	 * The cached value of the '{@link #getCellArea() <em>Cell Area</em>}' attribute.
	 * @see #getCellArea()
	 */
	protected double cellArea = CELL_AREA_EDEFAULT;

	/**
	 * The default value of the '{@link #getNumberOfCells() <em>Number Of Cells</em>}' attribute.
	 * @see #getNumberOfCells()
	 */
	protected static final double NUMBER_OF_CELLS_EDEFAULT = 5.0;

	/**
	 * The cached value of the '{@link #getNumberOfCells() <em>Number Of Cells</em>}' attribute.
	 * @see #getNumberOfCells()
	 */
	protected double numberOfCells = NUMBER_OF_CELLS_EDEFAULT;

	/**
	 * The default value of the '{@link #getMaxOperatingCurrentDensity() <em>Max Operating Current Density</em>}' attribute.
	 * @see #getMaxOperatingCurrentDensity()
	 */
	protected static final double MAX_OPERATING_CURRENT_DENSITY_EDEFAULT = 3.0;

	/**
	 * The cached value of the '{@link #getMaxOperatingCurrentDensity() <em>Max Operating Current Density</em>}' attribute.
	 * @see #getMaxOperatingCurrentDensity()
	 */
	protected double maxOperatingCurrentDensity = MAX_OPERATING_CURRENT_DENSITY_EDEFAULT;

	/**
	 * The default value of the '{@link #getMinOperatingCurrentDensity() <em>Min Operating Current Density</em>}' attribute.
	 * @see #getMinOperatingCurrentDensity()
	 */
	protected static final double MIN_OPERATING_CURRENT_DENSITY_EDEFAULT = 0.3;

	/**
	 * The cached value of the '{@link #getMinOperatingCurrentDensity() <em>Min Operating Current Density</em>}' attribute.
	 * @see #getMinOperatingCurrentDensity()
	 */
	protected double minOperatingCurrentDensity = MIN_OPERATING_CURRENT_DENSITY_EDEFAULT;

	/**
	 * The default value of the '{@link #getOverloadCapacity() <em>Overload Capacity</em>}' attribute.
	 * @see #getOverloadCapacity()
	 */
	protected static final double OVERLOAD_CAPACITY_EDEFAULT = 120.0;

	/**
	 * The cached value of the '{@link #getOverloadCapacity() <em>Overload Capacity</em>}' attribute.
	 * @see #getOverloadCapacity()
	 */
	protected double overloadCapacity = OVERLOAD_CAPACITY_EDEFAULT;

	/**
	 * The default value of the '{@link #getNominalCellVoltage() <em>Nominal Cell Voltage</em>}' attribute.
	 * @see #getNominalCellVoltage()
	 */
	protected static final double NOMINAL_CELL_VOLTAGE_EDEFAULT = 1.94;

	/**
	 * The cached value of the '{@link #getNominalCellVoltage() <em>Nominal Cell Voltage</em>}' attribute.
	 * @see #getNominalCellVoltage()
	 */
	protected double nominalCellVoltage = NOMINAL_CELL_VOLTAGE_EDEFAULT;

	/**
	 * Protected, so only subclasses and classes in this package can construct an electrolyzer.
	 * Every attribute starts at its EDEFAULT, so a new instance reports none of its own features
	 * as set.
	 */
	protected ElectrolyzerImpl() {
		super();
	}

	/**
	 * Binds this class to the ELECTROLYZER metaclass; the ELECTROLYZER__ feature IDs used in the
	 * reflective methods below belong to it.
	 */
	@Override
	protected EClass eStaticClass() {
		return ECL_0220Package.Literals.ELECTROLYZER;
	}

	public String getCellType() {
		return cellType;
	}

	public void setCellType(String newCellType) {
		// The old value is read before the assignment so the notification can carry both old and
		// new values. A notification is sent even when the new value equals the old one; null is
		// stored as given.
		String oldCellType = cellType;
		cellType = newCellType;
		// The notification object is only built when eNotificationRequired() reports a listener,
		// so an unobserved object pays only for the assignment.
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, ECL_0220Package.ELECTROLYZER__CELL_TYPE, oldCellType, cellType));
	}

	public double getCellArea() {
		return cellArea;
	}

	public void setCellArea(double newCellArea) {
		// Same pattern as setCellType: any double, including negatives, zero or NaN, is stored
		// unchanged and announced as a SET.
		double oldCellArea = cellArea;
		cellArea = newCellArea;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, ECL_0220Package.ELECTROLYZER__CELL_AREA, oldCellArea, cellArea));
	}

	public double getNumberOfCells() {
		return numberOfCells;
	}

	public void setNumberOfCells(double newNumberOfCells) {
		double oldNumberOfCells = numberOfCells;
		numberOfCells = newNumberOfCells;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, ECL_0220Package.ELECTROLYZER__NUMBER_OF_CELLS, oldNumberOfCells, numberOfCells));
	}

	public double getMaxOperatingCurrentDensity() {
		return maxOperatingCurrentDensity;
	}

	public void setMaxOperatingCurrentDensity(double newMaxOperatingCurrentDensity) {
		double oldMaxOperatingCurrentDensity = maxOperatingCurrentDensity;
		maxOperatingCurrentDensity = newMaxOperatingCurrentDensity;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, ECL_0220Package.ELECTROLYZER__MAX_OPERATING_CURRENT_DENSITY, oldMaxOperatingCurrentDensity, maxOperatingCurrentDensity));
	}

	public double getMinOperatingCurrentDensity() {
		return minOperatingCurrentDensity;
	}

	/**
	 * Stored as given; nothing in this class compares the minimum density with the maximum
	 * density.
	 */
	public void setMinOperatingCurrentDensity(double newMinOperatingCurrentDensity) {
		double oldMinOperatingCurrentDensity = minOperatingCurrentDensity;
		minOperatingCurrentDensity = newMinOperatingCurrentDensity;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, ECL_0220Package.ELECTROLYZER__MIN_OPERATING_CURRENT_DENSITY, oldMinOperatingCurrentDensity, minOperatingCurrentDensity));
	}

	public double getOverloadCapacity() {
		return overloadCapacity;
	}

	public void setOverloadCapacity(double newOverloadCapacity) {
		double oldOverloadCapacity = overloadCapacity;
		overloadCapacity = newOverloadCapacity;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, ECL_0220Package.ELECTROLYZER__OVERLOAD_CAPACITY, oldOverloadCapacity, overloadCapacity));
	}

	public double getNominalCellVoltage() {
		return nominalCellVoltage;
	}

	public void setNominalCellVoltage(double newNominalCellVoltage) {
		double oldNominalCellVoltage = nominalCellVoltage;
		nominalCellVoltage = newNominalCellVoltage;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, ECL_0220Package.ELECTROLYZER__NOMINAL_CELL_VOLTAGE, oldNominalCellVoltage, nominalCellVoltage));
	}

	/**
	 * Doubles come back boxed as Double. IDs not matched here belong to inherited features and go
	 * to the superclass; resolve and coreType play no part for these attributes.
	 */
	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case ECL_0220Package.ELECTROLYZER__CELL_TYPE:
				return getCellType();
			case ECL_0220Package.ELECTROLYZER__CELL_AREA:
				return getCellArea();
			case ECL_0220Package.ELECTROLYZER__NUMBER_OF_CELLS:
				return getNumberOfCells();
			case ECL_0220Package.ELECTROLYZER__MAX_OPERATING_CURRENT_DENSITY:
				return getMaxOperatingCurrentDensity();
			case ECL_0220Package.ELECTROLYZER__MIN_OPERATING_CURRENT_DENSITY:
				return getMinOperatingCurrentDensity();
			case ECL_0220Package.ELECTROLYZER__OVERLOAD_CAPACITY:
				return getOverloadCapacity();
			case ECL_0220Package.ELECTROLYZER__NOMINAL_CELL_VOLTAGE:
				return getNominalCellVoltage();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	/**
	 * For the six double features newValue must be a Double: null passes the cast but fails on
	 * unboxing with a NullPointerException, and any other type fails the cast. cellType accepts
	 * null.
	 */
	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case ECL_0220Package.ELECTROLYZER__CELL_TYPE:
				setCellType((String)newValue);
				return;
			case ECL_0220Package.ELECTROLYZER__CELL_AREA:
				setCellArea((Double)newValue);
				return;
			case ECL_0220Package.ELECTROLYZER__NUMBER_OF_CELLS:
				setNumberOfCells((Double)newValue);
				return;
			case ECL_0220Package.ELECTROLYZER__MAX_OPERATING_CURRENT_DENSITY:
				setMaxOperatingCurrentDensity((Double)newValue);
				return;
			case ECL_0220Package.ELECTROLYZER__MIN_OPERATING_CURRENT_DENSITY:
				setMinOperatingCurrentDensity((Double)newValue);
				return;
			case ECL_0220Package.ELECTROLYZER__OVERLOAD_CAPACITY:
				setOverloadCapacity((Double)newValue);
				return;
			case ECL_0220Package.ELECTROLYZER__NOMINAL_CELL_VOLTAGE:
				setNominalCellVoltage((Double)newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	/**
	 * Unsetting routes the EDEFAULT through the normal setter, so listeners receive a SET
	 * notification, not an UNSET one.
	 */
	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
			case ECL_0220Package.ELECTROLYZER__CELL_TYPE:
				setCellType(CELL_TYPE_EDEFAULT);
				return;
			case ECL_0220Package.ELECTROLYZER__CELL_AREA:
				setCellArea(CELL_AREA_EDEFAULT);
				return;
			case ECL_0220Package.ELECTROLYZER__NUMBER_OF_CELLS:
				setNumberOfCells(NUMBER_OF_CELLS_EDEFAULT);
				return;
			case ECL_0220Package.ELECTROLYZER__MAX_OPERATING_CURRENT_DENSITY:
				setMaxOperatingCurrentDensity(MAX_OPERATING_CURRENT_DENSITY_EDEFAULT);
				return;
			case ECL_0220Package.ELECTROLYZER__MIN_OPERATING_CURRENT_DENSITY:
				setMinOperatingCurrentDensity(MIN_OPERATING_CURRENT_DENSITY_EDEFAULT);
				return;
			case ECL_0220Package.ELECTROLYZER__OVERLOAD_CAPACITY:
				setOverloadCapacity(OVERLOAD_CAPACITY_EDEFAULT);
				return;
			case ECL_0220Package.ELECTROLYZER__NOMINAL_CELL_VOLTAGE:
				setNominalCellVoltage(NOMINAL_CELL_VOLTAGE_EDEFAULT);
				return;
		}
		super.eUnset(featureID);
	}

	/**
	 * A feature counts as set only while it differs from its default. Setting cellArea to 50.0
	 * therefore makes this report false, exactly as after eUnset.
	 */
	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
			case ECL_0220Package.ELECTROLYZER__CELL_TYPE:
				// With a null default this reduces to cellType != null; the equals branch is never
				// reached.
				return CELL_TYPE_EDEFAULT == null ? cellType != null : !CELL_TYPE_EDEFAULT.equals(cellType);
			case ECL_0220Package.ELECTROLYZER__CELL_AREA:
				// Plain double comparison: NaN always counts as set, because NaN != 50.0 is true.
				return cellArea != CELL_AREA_EDEFAULT;
			case ECL_0220Package.ELECTROLYZER__NUMBER_OF_CELLS:
				return numberOfCells != NUMBER_OF_CELLS_EDEFAULT;
			case ECL_0220Package.ELECTROLYZER__MAX_OPERATING_CURRENT_DENSITY:
				return maxOperatingCurrentDensity != MAX_OPERATING_CURRENT_DENSITY_EDEFAULT;
			case ECL_0220Package.ELECTROLYZER__MIN_OPERATING_CURRENT_DENSITY:
				return minOperatingCurrentDensity != MIN_OPERATING_CURRENT_DENSITY_EDEFAULT;
			case ECL_0220Package.ELECTROLYZER__OVERLOAD_CAPACITY:
				return overloadCapacity != OVERLOAD_CAPACITY_EDEFAULT;
			case ECL_0220Package.ELECTROLYZER__NOMINAL_CELL_VOLTAGE:
				return nominalCellVoltage != NOMINAL_CELL_VOLTAGE_EDEFAULT;
		}
		return super.eIsSet(featureID);
	}

	/**
	 * A fresh instance ends with " (model: abc, make: abc, technicalLifetime: 30.0) (cellType:
	 * null, cellArea: 50.0, numberOfCells: 5.0, maxOperatingCurrentDensity: 3.0,
	 * minOperatingCurrentDensity: 0.3, overloadCapacity: 120.0, nominalCellVoltage: 1.94)".
	 */
	@Override
	public String toString() {
		// A proxy prints only the superclass text, without any field values.
		if (eIsProxy()) return super.toString();

		StringBuilder result = new StringBuilder(super.toString());
		result.append(" (cellType: ");
		result.append(cellType);
		result.append(", cellArea: ");
		result.append(cellArea);
		result.append(", numberOfCells: ");
		result.append(numberOfCells);
		result.append(", maxOperatingCurrentDensity: ");
		result.append(maxOperatingCurrentDensity);
		result.append(", minOperatingCurrentDensity: ");
		result.append(minOperatingCurrentDensity);
		result.append(", overloadCapacity: ");
		result.append(overloadCapacity);
		result.append(", nominalCellVoltage: ");
		result.append(nominalCellVoltage);
		result.append(')');
		return result.toString();
	}

} //ElectrolyzerImpl
