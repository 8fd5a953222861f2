/*
 * Holds the figures of one hot water storage sizing for a zone. HeatStorageProcessor fills every
 * field through the setters and stores the object on the first zone of each building part under
 * HEAT_STORAGE, where later readers fetch it.
 */
package de.pelvera.stuttgart.weldanor2.buildingenergymodels;

import de.pelvera.stuttgart.weldanor2.datastructure.attributes.ZoneAttribute;

public class HeatStorageValues {

  /**
   * This key stores the result on a Zone and reads it back; the class argument fixes the stored
   * value type.
   */
  public static final ZoneAttribute<HeatStorageValues> HEAT_STORAGE =
      new ZoneAttribute<>("HeatStorage", HeatStorageValues.class);

  private double qtMax;
  /**
   * Mean of the first 998 values of the zone's descending load duration curve.
   */
  private double pMaxWP;
  /**
   * qtMax minus pMaxWP: the peak share the storage has to cover.
   */
  private double qtDiff;
  /**
   * The larger of the restricted and bridging times.
   */
  private int relevantTime;
  private double water;
  /**
   * Kept as a double, so a count such as 2.4 is stored unrounded.
   */
  private double numberOfStorages;
  /**
   * 30 × qtMax.
   */
  private double ruleEquivalent30l;
  /**
   * ruleEquivalent30l plus the per-person daily hot water volume multiplied by the zone's occupant
   * count.
   */
  private double alternativeStorageSize;
  private double alternativeNumberOfStorages;

  public double getQtMax() {
    return qtMax;
  }

  public void setQtMax(double qtMax) {
    this.qtMax = qtMax;
  }

  public double getpMaxWP() {
    return pMaxWP;
  }

  public void setpMaxWP(double pMaxWP) {
    this.pMaxWP = pMaxWP;
  }

  public double getQtDiff() {
    return qtDiff;
  }

  public void setQtDiff(double qtDiff) {
    this.qtDiff = qtDiff;
  }

  public int getRelevantTime() {
    return relevantTime;
  }

  public void setRelevantTime(int relevantTime) {
    this.relevantTime = relevantTime;
  }

  public double getWater() {
    return water;
  }

  public void setWater(double water) {
    this.water = water;
  }

  public double getNumberOfStorages() {
    return numberOfStorages;
  }

  public void setNumberOfStorages(double numberOfStorages) {
    this.numberOfStorages = numberOfStorages;
  }

  public double getRuleEquivalent30l() {
    return ruleEquivalent30l;
  }

  public void setRuleEquivalent30l(double ruleEquivalent30l) {
    this.ruleEquivalent30l = ruleEquivalent30l;
  }

  public double getAlternativeStorageSize() {
    return alternativeStorageSize;
  }

  public void setAlternativeStorageSize(double alternativeStorageSize) {
    this.alternativeStorageSize = alternativeStorageSize;
  }

  public double getAlternativeNumberOfStorages() {
    return alternativeNumberOfStorages;
  }

  public void setAlternativeNumberOfStorages(double alternativeNumberOfStorages) {
    this.alternativeNumberOfStorages = alternativeNumberOfStorages;
  }
}
