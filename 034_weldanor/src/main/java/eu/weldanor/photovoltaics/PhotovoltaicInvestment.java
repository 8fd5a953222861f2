package eu.weldanor.photovoltaics;

import eu.weldanor.finance.CashFlowTimeSeries;

/**
 * This class counts costs and revenues due to an investment made into photovoltaics.
 * Their sign convention is the following : if positive, they are revenues, if negative they are costs.
 */
public class PhotovoltaicInvestment {
	/**
	 * Years of operation. Every flow series built here has DURATION + 1 entries, year 0 included.
	 */
	private static final int DURATION = 20;
	private double nominalPower; //In kWp
	private double potentialYield; //In kWh/a
	private CashFlowTimeSeries cashFlow; //Total cash flow
	private double discountedDuration; //The duration of the investment
	private CashFlowTimeSeries investment; //Time series which only has one cost at 0 years
	private double maintenancePerYear; //Repetitive costs for the operation
	private CashFlowTimeSeries totalCosts; //Both investment and repetitive costs
	private double costOfCapital; //In % per year
	
	/**
	 * Calculation of economic indicators for a potential PV plant.
	 * @param nominalPower DC Electrical power of the plant
	 * @param potentialYield Predicted yearly yield (used by avoided electricity costs and to calculate the specific yield)
	 * @param specificInstallationCosts Installation costs in €/kWp
	 * @param operatingCostsPercentagePerYear Maintenance costs compared to the investment costs, in % per year
	 * @param selfConsumption Percentage of the electricity production which will be consumed by its owner
	 * @param costOfCapital Discount rate in % per year
	 * @param feedInTariff Remuneration when feeding electricity into grid, in ct / kWh
	 * @param electricityCost Normal cost for the consumed electricity (displaced), in ct / kWh
	 */
	public PhotovoltaicInvestment(double nominalPower, double potentialYield, double specificInstallationCosts, 
			double operatingCostsPercentagePerYear, double selfConsumption, double costOfCapital, double feedInTariff, double electricityCost)
	{
		this.nominalPower = nominalPower;
		this.potentialYield = potentialYield;
		this.costOfCapital = costOfCapital;
		
		//Costs calculation
		investment = CashFlowTimeSeries.year0(specificInstallationCosts * nominalPower);
		// Investment and maintenance take the sign of specificInstallationCosts. For them to be
		// costs (negative) under the class convention, it must be passed negative, and the getters
		// below negate them back to positive amounts. Example: -1000 €/kWp, 1.5 %/a and 10 kWp
		// give -10000 € once and -150 €/year.
		maintenancePerYear = specificInstallationCosts * operatingCostsPercentagePerYear / 100 * nominalPower;
		CashFlowTimeSeries maintenance = CashFlowTimeSeries.futureConstantFlow(DURATION, maintenancePerYear);
		// Costs are kept apart from revenues because the LCOE uses costs only.
		totalCosts = investment.add(maintenance);
		
		//Revenues calculation
		//Scaling by 0.01 for changing from percent to factor
		CashFlowTimeSeries feedInRevenue = CashFlowTimeSeries.futureConstantFlow(DURATION, potentialYield * (100 - selfConsumption) / 100 * feedInTariff / 100);
		// Same for the self-consumed share: 10000 × 0.3 × 0.30 at 30 ct gives 900 €/year.
		CashFlowTimeSeries avoidedElectricityCosts = CashFlowTimeSeries.futureConstantFlow(DURATION, potentialYield * (selfConsumption / 100) * (electricityCost / 100));
		
		//Total
		cashFlow = totalCosts.add(feedInRevenue).add(avoidedElectricityCosts);
		// Sum of 1 / (1 + r)^t for years 1 to DURATION, which is 20 at a rate of 0. It discounts
		// the equal yearly yield for the LCOE.
		discountedDuration = CashFlowTimeSeries.futureConstantFlow(DURATION, 1).getNetPresentValue(costOfCapital);
	}
	
	@Override
	public String toString() {
		// Computed once so the printed NPV and the feasibility mark agree.
		double npv = getNetPresentValue();
		// String.format uses the default locale, so the decimal separator may be a comma.
		String output = String.format("Nominal power             : %.0f kWp%n", nominalPower)
				+ String.format("Yield                     : %.1f kWh/a%n", potentialYield)
				+ String.format("Specific yield            : %.0f kWh/(kWp.year)%n", potentialYield / nominalPower)
				+ String.format("Total investment          : %.0f €%n", getTotalInvestment())
				+ String.format("Maintenance Costs         : %.0f €/year%n", getMaintenancePerYear())
				+ String.format("LCOE                      : %.2f c€ / kWh%n", getLevelizedCostOfElectricity())
				+ String.format("Net present value         : %.0f €%n", npv)
				+ String.format("Internal rate of return   : %.2f %%%n", getInternalRateOfReturn())
				+ String.format("Payback period            : %.2f year%n", getPaybackPeriod())
				+ String.format("Discounted payback period : %.2f year%n", getDiscountedPaybackPeriod())
				+ String.format("Project feasibility       : %s%n", npv>0 ? "✓" : "✗");
		
		return output;
	}
	
	/**
	 * Get the NPV of this investment
	 * @return The net present value
	 */
	public double getNetPresentValue()
	{
		return cashFlow.getNetPresentValue(costOfCapital);
	}
	
	/**
	 * Check if this project is feasible, that is to say if its NPV is positive
	 * @return true if the project is feasible (NPV > 0)
	 */
	public boolean isFeasible()
	{
		return getNetPresentValue() > 0;
	}
	
	/**
	 * Get the costs of this investment over its whole life. Does not take discount rate into account
	 * @return Overall cost for the investments in euros (i.e. the number of January indices necessary for this investments).
	 */
	public double getTotalInvestment()
	{
		// With rate 0 nothing is discounted, and the investment only has a year-0 value anyway.
		return -investment.getNetPresentValue(0);
	}
	
	/**
	 * Return the LCOE of the investment. It costs so may cents of euros per kWh at its current state.
	 * @return The LCOE in c€/kWh
	 */
	public double getLevelizedCostOfElectricity()
	{
		// Discounted costs per discounted kWh, times 100 for cents: -12000 € of costs, 10000 kWh
		// and a factor of 12 give 10 c€/kWh. A zero yield gives infinity or NaN.
		return -totalCosts.getNetPresentValue(costOfCapital) / (potentialYield * discountedDuration) * 100;
	}
	
	/**
	 * Get the payback time of this project: when the cash flows to positive values.
	 * @return Undiscounted Payback period in years
	 */
	public double getPaybackPeriod()
	{
		return cashFlow.getPaybackPeriod();
	}
	
	/**
	 * Dynamic payback period of a project
	 * @return The real payback period in years
	 */
	public double getDiscountedPaybackPeriod()
	{
		return cashFlow.getPaybackPeriod(costOfCapital);
	}
	
	/**
	 * Calculate the picewise constant internal rate of return for this investment
	 * @return The value of the IRR, the discount rate that will put NPV to 0
	 */
	public double getInternalRateOfReturn()
	{
		return cashFlow.getInternalRateOfReturn();
	}
	
	/**
	 * Get the maintenance costs of this project
	 * @return The average operating cost in euros over the life of the project
	 */
	public double getMaintenancePerYear()
	{
		return -maintenancePerYear;
	}
	
	/**
	 * Get the nominal power of the plant
	 * @return The nominal power
	 */
	public double getNominalPower()
	{
		return nominalPower;
	}
	
	/**
	 * Get the potential electricity production of the plant
	 * @return A potential electricity production in kWh/a
	 */
	public double getPotentialYield()
	{
		return potentialYield;
	}
	
	/**
	 * Gets the specific yield of the plant
	 * @return The overall yield divided by the peak power, in kWh/(kWp.a).
	 */
	public double getSpecificYield()
	{
		// A zero nominal power gives infinity or NaN.
		return potentialYield / nominalPower;
	}

	/**
	 * Generate a csv description of this investment, sorted in the following columns:
	 * Total investment	Maintenance per year	LCOE	NPV	IRR	Payback	Discounted payback period	Project is feasible
	 * @param delimiter	Delimiter between the textual values
	 */
	public String getCSVDescription(String delimiter) {
		// %2$s reuses the delimiter argument, while plain specifiers still take arguments in
		// order, so %d reads the feasibility flag. Numbers follow the default locale, so a comma
		// delimiter can also appear inside numbers.
		return String.format("%.0f%s%.0f%2$s%.2f%2$s%.0f%2$s%.2f%2$s%.1f%2$s%.1f%2$s%d", getTotalInvestment(), delimiter, getMaintenancePerYear(),
				getLevelizedCostOfElectricity(), getNetPresentValue(), getInternalRateOfReturn(), getPaybackPeriod(), getDiscountedPaybackPeriod(),
				isFeasible() ? 1 : 0);
	}

	
}
