package eu.weldanor.photovoltaics;

import eu.weldanor.finance.CashFlowTimeSeries;

/**
 * Financial analysis and key performance indicators of a photovoltaic system (power plant). The values are computed
 * using a discounted cash flow model on an investment horizon of 20 years.
 */
public class PhotovoltaicInvestment
{
  /**
   * The horizon for maintenance, both revenue series and the discounted duration. Keeping them on
   * one constant keeps the LCOE and NPV consistent.
   */
  private static final int DURATION = 20;

  // specifications
  private float nominalPower; // kWp
  private float potentialYield; // kWh/a

  // financial data and KPIs
  private CashFlowTimeSeries cashFlow;
  private double discountedDuration;
  private CashFlowTimeSeries investment;
  private double maintenancePerYear;
  private CashFlowTimeSeries totalCosts;
  private double costOfCapital;

  /**
   * Constructor.
   * @param nominalPower nominal power of the PV installation [kWp]
   * @param potentialYield yield computed by the photovoltaics simulation, using the same nominal power as the given
   *   PV installation [kWh / year]
   * @param specificInstallationCosts specific investment and installation cost for the PV system [€ / kWp]
   * @param operatingCostsPercentagePerYear annual operating and maintenance cost for the PV system, as a percentage of
   *   the total investment [% / year]
   * @param selfConsumption proportion of self consumed electricity [%]
   * @param costOfCapital annual interest rate used for updating payments to their present values [%]
   * @param feedInTariff electricity feed-in tariff paid for electricity not self-consumed [c€ / kWh]
   * @param electricityCost variable cost of electricity for self-consumption (e.g. the price of electricity per kWh from the
   *   electricity retailer to the same consumer) [c€ / kWh]
   */
  public PhotovoltaicInvestment(float nominalPower, float potentialYield, double specificInstallationCosts,
                                double operatingCostsPercentagePerYear, double selfConsumption, double costOfCapital,
                                double feedInTariff, double electricityCost)
  {
    this.nominalPower = nominalPower;
    this.potentialYield = potentialYield;
    this.costOfCapital = costOfCapital;

    investment = CashFlowTimeSeries.year0(specificInstallationCosts * nominalPower);
    // The percentage is applied to the total investment. For example, 1200 €/kWp at 1.5 % on 10
    // kWp gives 1200 * 1.5 / 100 * 10 = 180 € per year.
    maintenancePerYear = specificInstallationCosts * operatingCostsPercentagePerYear / 100d * nominalPower;
    CashFlowTimeSeries maintenance = CashFlowTimeSeries.futureConstantFlow(DURATION, maintenancePerYear);

    totalCosts = investment.add(maintenance);
    // Only the share not self-consumed is fed in, and the tariff is converted from c€ to €. For
    // example, 9000 kWh at 30 % self-consumption and 8 c€ gives 9000 * 0.7 * 0.08 = 504 € per
    // year.
    CashFlowTimeSeries feedInRevenue = CashFlowTimeSeries
      .futureConstantFlow(DURATION, potentialYield * (100 - selfConsumption) / 100d * feedInTariff / 100d);
    // The self-consumed share is valued at the retail price. For example, 9000 kWh * 0.3 * 0.30 €
    // = 810 € per year.
    CashFlowTimeSeries avoidedElectricityCosts = CashFlowTimeSeries
      .futureConstantFlow(DURATION, potentialYield * (selfConsumption / 100d) * (electricityCost / 100d));
    // The costs and both revenue streams are combined here. This single series drives the NPV, IRR
    // and both payback periods.
    cashFlow = totalCosts.add(feedInRevenue).add(avoidedElectricityCosts);

    // pre-compute a terminal / discounted duration (used for computing the LCOE = levelized cost of electricity)
    discountedDuration = CashFlowTimeSeries.futureConstantFlow(DURATION, 1d).getNetPresentValue(costOfCapital);
  }

  /**
   * String representation including all KPIs.
   */
  @Override
  public String toString()
  {
    // The NPV is computed once and used for both the value line and the feasibility mark.
    double npv = getNetPresentValue();
    String output;
    // @formatter:off
    output = String.format("Nominal power             : %.0f kWp%n", nominalPower) +
             String.format("Yield                     : %.1f kWh/a%n", potentialYield) +
             String.format("Specific yield            : %.0f kWh/(kWp.year)%n", potentialYield / nominalPower) +
             String.format("Total investment          : %.0f €%n", getTotalInvestment()) +
             String.format("Maintenance Costs         : %.0f €/year%n", getMaintenancePerYear()) +
             String.format("LCOE                      : %.2f c€ / kWh%n", getLevelizedCostOfElectricity()) +
             String.format("Net present value         : %.0f €%n", npv) +
             String.format("Internal rate of return   : %.2f %%%n", getInternalRateOfReturn()) +
             String.format("Payback period            : %.2f year%n", getPaybackPeriod()) +
             String.format("Discounted payback period : %.2f year%n", getDiscountedPaybackPeriod()) +
             String.format("Project feasibility       : %s%n", npv > 0 ? "✓" : "✗");
    // @formatter:on
    return output;
  }

  /**
   * KPI = Net present value [€].
   * A project's net present value (NPV) is the difference between the present values of cash inflows and outflows.
   * If NPV is positive, a project should be accepted, while a negative NPV indicates rejection.
   * The NPV method uses the cost of capital as the discount rate.
   */
  public double getNetPresentValue()
  { // discounting by applying the cost of capital
    return cashFlow.getNetPresentValue(costOfCapital);
  }

  /**
   * The investment hurtle rate for the investor is a longer-term interest rate than prevailing market rates
   * and it acts as a "gatekeeper" for investment decisions in a company or organization.
   * This results in the discounted net sum of cashflows over DURATION years to equal 0, marking a "turning point"
   * in the present value of investment.
   * If projects are evaluated with this hurtle rate, the NPV is negative for unfavorable, and positive for
   * favorable investments.
   * @return true if the net present value is positive
   */
  public boolean isFeasible()
  {
    // The comparison is strict, so an NPV of exactly 0 is reported as not feasible.
    return getNetPresentValue() > 0;
  }

  /**
   * KPI = Total Investment [€], takes an all-cash purchase.
   * Electrical/roof layout and labor costs are included here.
   */
  public double getTotalInvestment()
  {
    // investment.npv(0) is negative (cash outflow), so we negate the result
    return -investment.getNetPresentValue(0);
  }

  /**
   * KPI = Levelized cost of electricity [c€ / kWh]
   * The expected life cycle production cost of electricity per produced kWh of electricity over a project's life,
   * based on all expected fixed and variable costs.
   */
  public double getLevelizedCostOfElectricity()
  {
    // costs are negative, we want a positive LCOE (cost and profits are computed separately)
    return -totalCosts.getNetPresentValue(costOfCapital) / (potentialYield * discountedDuration) * 100;
  }

  /**
   * KPI = Payback period [a]
   * The time it takes to break even on the investment.
   * Shorter payback periods are regarded as better than longer payback periods.
   */
  public double getPaybackPeriod()
  {
    return cashFlow.getPaybackPeriod();
  }

  /**
   * KPI = discounted Payback period [a].
   * The time it takes to break even on the investment in terms of present value terms (as opposed to "normal"
   * payback period) using the required rate of return.
   * Shorter payback periods are regarded as better than longer payback periods.
   */
  public double getDiscountedPaybackPeriod()
  {
    // Unlike getPaybackPeriod, this discounts each year at the cost of capital, so it is never
    // reached earlier than the plain payback.
    return cashFlow.getPaybackPeriod(costOfCapital);
  }

  /**
   * KPI = Internal rate of return
   * The internal rate of return (IRR) is the discount rate that makes the NPV equal to 0.
   */
  public double getInternalRateOfReturn()
  {
    return cashFlow.getInternalRateOfReturn();
  }

  /**
   * @return annual maintenance costs, constant over the total duration of the investment
   */
  public double getMaintenancePerYear()
  {
    return -maintenancePerYear;
  }

  public float getNominalPower()
  {
    return nominalPower;
  }
  
  public float getPotentialYield() {
    return potentialYield;
  }
  
  public float getSpecificYield() {
    // This is float division, so a nominal power of 0 yields infinity or NaN rather than an
    // exception.
    return potentialYield/nominalPower;
  }

  /**
   * Provides a series of values (for some of the computed KPIs) to be written in one line in a CSV file.
   * Example: for a delimiter ";", the string for a file header could be:
   * "Investment cost [€];O&M costs per year [€];LCOE [c€/kWh];NPV [€];IRR [%];Payback period [a];discounted Payback period [a];project feasible"
   * @param delimiter column delimiter, same as used in the file header
   * @return values separated by a delimiter, in the same order as the headers
   */
  public String getCSVDescription(String delimiter)
  {
    // %2$s reuses the delimiter without consuming an argument, so the unindexed specifiers still
    // take the KPIs in order. The numbers follow the default locale, so the delimiter must differ
    // from its decimal separator.
    return String.format("%.0f%s%.0f%2$s%.2f%2$s%.0f%2$s%.2f%2$s%.1f%2$s%.1f%2$s%d", getTotalInvestment(), delimiter,
      getMaintenancePerYear(), getLevelizedCostOfElectricity(), getNetPresentValue(), getInternalRateOfReturn(),
      getPaybackPeriod(), getDiscountedPaybackPeriod(), isFeasible() ? 1 : 0);
  }
}
