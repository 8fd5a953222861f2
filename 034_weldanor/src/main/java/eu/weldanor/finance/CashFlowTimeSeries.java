package eu.weldanor.finance;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * This class is dealing with cash flows. In our case, a cash flow is a vector with annual costs and revenues.
 * All indices are expressed in years. In other words the first item of the vector is the instantaneous cost or 
 * revenue, the second one is the yearly costs/revenues after a year, etc.
 * Their sign convention is the following : if positive, they are revenues, if negative they are costs.
 */
public class CashFlowTimeSeries {
	//We store the yearly costs/revenues in a list of doubles
	private List<Double> values;
	/**
	 * Tolerance for the payback test, so a cumulated sum that reaches zero only up to rounding
	 * still counts as paid back.
	 */
	private static final double EPSILON = 1E-5;
	
	/**
	 * Construct this class from a list of doubles
	 * @param values
	 */
	public CashFlowTimeSeries(List<Double> values)
	{
		// The list is kept as given, not copied, so later changes to it by the caller change this
		// series.
		this.values = values;
	}
	
	/**
	 * Construct this class from an array of doubles
	 * @param values
	 */
	public CashFlowTimeSeries(Double[] values)
	{
		// Arrays.asList gives a fixed-size list backed by the array, so writes to the array show
		// up here.
		this.values = Arrays.asList(values);
	}
	
	/**
	 * Cash flow which occurs at year 0 (i.e. now)
	 * @param value
	 */
	public static CashFlowTimeSeries year0(double value)
	{
		return new CashFlowTimeSeries(Arrays.asList(value));
	}
	
	/**
	 * Generate a list of cost/revenues which are all the same, during duration years
	 * @param duration Time in years
	 * @param value Cost/revenue in euros per year
	 * @return Yearly cash flow
	 */
	public static CashFlowTimeSeries futureConstantFlow(int duration, double value)
	{
		// Year 0 gets 0 and payments start at year 1, so the length is duration + 1: duration 3
		// and value 5 give [0, 5, 5, 5]. A negative duration makes nCopies throw.
		ArrayList<Double> nValues = new ArrayList<>(Collections.nCopies(duration, value));
		nValues.add(0, 0d);
		return new CashFlowTimeSeries(nValues);
	}
	
	/**
	 * Sum cost/revenues per year and return a cost/revenue vector
	 * @param otherValues Another time series
	 * @return The new time series
	 */
	public CashFlowTimeSeries add(CashFlowTimeSeries otherValues)
	{
		// The shorter series is padded with zeros through getValue: [-100] plus [0, 5, 5] gives
		// [-100, 5, 5].
		int maxYear = Math.max(getLength(), otherValues.getLength());
		List<Double> newValues = new ArrayList<>();
		
		for(int year=0; year<maxYear;year++)
		{
			newValues.add(getValue(year) + otherValues.getValue(year));
		}
		return new CashFlowTimeSeries(newValues);
	}
	
	/**
	 * The duration of the investment, in years
	 * @return The number of years
	 */
	public int getLength()
	{
		return values.size();
	}
	
	/**
	 * Cost or revenue for a given year
	 * @param year Number of the year
	 * @return Value at the meant year
	 */
	public Double getValue(int year)
	{
		// Any year outside the series, negative ones included, counts as a zero flow instead of
		// throwing.
		return (year >= 0 && year < getLength()) ? values.get(year) : Double.valueOf(0);
	}
	
	
	/**
	 * Calculate the discounted value, so the number of January savings which 
	 * amount to this cost/revenue
	 * @param year The time in years, at which the cost/revenue occurs (0 when now)
	 * @param costOfCapital Discount rate in percent per year
	 * @return Discounted value of the cost/revenue 
	 */
	public Double getDiscountedValue(int year, double costOfCapital)
	{
		Double standardValue = getValue(year);
		// The rate is in percent: 110 at year 1 with a rate of 10 gives 110 / 1.1 = 100.
		return standardValue / Math.pow(1 + costOfCapital / 100, year);
	}
	
	/**
	 * Calculate the discounted values, so the number of Januaries savings which 
	 * amount to this cost/revenue
	 * @param costOfCapital Discount rate in percent per year
	 * @return Discounted value of the cost/revenue 
	 */
	public List<Double> getDiscountedValues(double costOfCapital)
	{
		List<Double> discountedValues = new ArrayList<>();
		for(int year = 0; year < getLength(); year++)
		{
			discountedValues.add(getDiscountedValue(year, costOfCapital));
		}
		return discountedValues;
	}
	
	/**
	 * Get the NPV of an investment, using the cost of capital as discount rate
	 * @param costOfCapital Discount rate in percent per year
	 * @return The net present value
	 */
	public Double getNetPresentValue(double costOfCapital)
	{
		double sum = 0;
		for(double discountedValue : getDiscountedValues(costOfCapital))
		{
			sum += discountedValue;
		}
		return sum;
	}
	
	
	/**
	 * Get the payback period of a project, which is the year in which the cumulated savings exceed the investments.
	 * @param costOfCapital the discount rate in percent per year
	 * @return The year which comes after cash flow 0, when the cumulated saving is positive
	 */
	public Double getPaybackPeriod(double costOfCapital)
	{
		//Payback period without any inflation
		double lastSum = 0;
		double sum = getDiscountedValue(0, costOfCapital);
		
		// The loop starts at year 1, so the result is never below year 1's bracket, even if year 0
		// is already non-negative.
		for(int year = 1; year < getLength(); year++)
		{
			sum += getDiscountedValue(year, costOfCapital);
			// The value returned below interpolates linearly between the previous and current
			// cumulated sums: -50 after year 2 and +50 after year 3 give 3 - 50 / 100 = 2.5.
			if(sum > -EPSILON)
			{
				//Linear interpolation for a better estimate
				return year - sum / (sum - lastSum);
			}
				
			lastSum = sum;
		}
		// NaN when the cumulated sum stays negative or the series has at most one year.
		return Double.NaN;
	}
	
	
	/**
	 * Compute the non-discounted payback period, which is the year in which the cumulated savings exceed the investments,
	 * using linear interpolation
	 * @return The non discounted payback period
	 */
	public Double getPaybackPeriod()
	{
		return getPaybackPeriod(0);
	}
	
	/**
	 * Get the internal rate of return of this investment
	 * @return The IRR, in percent
	 */
	public Double getInternalRateOfReturn()
	{
		//Secant method
		final double eps = 1e-5;
		
		// Secant iteration on the rate in percent, seeded with 0 and 10.
		double irrNminus1 = 0;
		double irrN = 10;
		double irrNPlus1 = 0;
		
		double npvNminus1 = getNetPresentValue(irrNminus1);
		double npvN = getNetPresentValue(irrN);
		// Stops when two successive NPVs are within eps of each other, not when the NPV itself is
		// near zero. If the first two NPVs already agree, 0 is returned.
		while (Math.abs(npvN - npvNminus1) > eps)
		{
			irrNPlus1 = irrN - npvN * (irrN - irrNminus1) / (npvN - npvNminus1);
			irrNminus1 = irrN;
			irrN = irrNPlus1;
			
			npvNminus1 = npvN;
			npvN = getNetPresentValue(irrN);
		}
		// This is the rate from the step before the last update.
		return irrNminus1;
	}
	
	@Override
	public String toString() {
		return values.toString();
	}

	public List<Double> getValues() {
		// Returns the internal list itself, so callers can change this series through it.
		return values;
	}
}
