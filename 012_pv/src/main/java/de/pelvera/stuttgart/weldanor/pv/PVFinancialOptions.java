/*
 * Mutable photovoltaic economics settings with defaults; PVFinancialProcessor reads them at each
 * run to build its pricing strategy and investment function.
 */
package de.pelvera.stuttgart.weldanor.pv;

public class PVFinancialOptions {

  /**
   * Points 1 and 2 each pair a nominal power with a specific installation cost. Because the
   * default costs differ, the processor uses a decreasing price strategy; equal costs make it use
   * a constant price.
   */
  private int nominalPower1 = 10;
  private int specificInstallationCosts1 = 1200;
  private int nominalPower2 = 100;
  private int specificInstallationCosts2 = 1000;
  /**
   * These five values are copied unchanged into the investment function and passed on to
   * PhotovoltaicInvestment; their defaults match the ones in GetPVInvestment.
   */
  private double operatingCostsPercentagePerYear = 1;
  private int selfConsumption = 30;
  private double costOfCapital = 2;
  private double feedInTariff = 7.;
  private double electricityCost = 30.;
  
  public int getNominalPower1() {
    return nominalPower1;
  }
  public void setNominalPower1(int nominalPower1) {
    this.nominalPower1 = nominalPower1;
  }
  public int getSpecificInstallationCosts1() {
    return specificInstallationCosts1;
  }
  public void setSpecificInstallationCosts1(int specificInstallationCosts1) {
    this.specificInstallationCosts1 = specificInstallationCosts1;
  }
  public int getNominalPower2() {
    return nominalPower2;
  }
  public void setNominalPower2(int nominalPower2) {
    this.nominalPower2 = nominalPower2;
  }
  public int getSpecificInstallationCosts2() {
    return specificInstallationCosts2;
  }
  public void setSpecificInstallationCosts2(int specificInstallationCosts2) {
    this.specificInstallationCosts2 = specificInstallationCosts2;
  }
  public double getOperatingCostsPercentagePerYear() {
    return operatingCostsPercentagePerYear;
  }
  public void setOperatingCostsPercentagePerYear(double operatingCostsPercentagePerYear) {
    this.operatingCostsPercentagePerYear = operatingCostsPercentagePerYear;
  }
  public int getSelfConsumption() {
    return selfConsumption;
  }
  public void setSelfConsumption(int selfConsumption) {
    this.selfConsumption = selfConsumption;
  }
  public double getCostOfCapital() {
    return costOfCapital;
  }
  public void setCostOfCapital(double costOfCapital) {
    this.costOfCapital = costOfCapital;
  }
  public double getFeedInTariff() {
    return feedInTariff;
  }
  public void setFeedInTariff(double feedInTariff) {
    this.feedInTariff = feedInTariff;
  }
  public double getElectricityCost() {
    return electricityCost;
  }
  public void setElectricityCost(double electricityCost) {
    this.electricityCost = electricityCost;
  }
}
