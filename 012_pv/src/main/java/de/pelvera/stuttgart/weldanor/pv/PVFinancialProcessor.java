/*
 * Workflow step that turns PVFinancialOptions into a pricing strategy and an investment function
 * and stores both on the model for later steps. process builds the strategy and gives it to a new
 * GetPVInvestment along with copies of the option values. It then sets both attributes, so the
 * function and PRICING_STRATEGY share one strategy instance.
 */
package de.pelvera.stuttgart.weldanor.pv;

import de.pelvera.stuttgart.weldanor.pv.economics.ConstantPricingStrategy;
import de.pelvera.stuttgart.weldanor.pv.economics.DecreasingPriceStrategy;
import de.pelvera.stuttgart.weldanor.pv.economics.PhotovoltaicPricingStrategy;
import de.pelvera.stuttgart.weldanor2.datastructure.WeldaNorModel;
import de.pelvera.stuttgart.weldanor2.datastructure.attributes.ModelAttribute;
import de.pelvera.stuttgart.weldanor2.workflow.FunctionalWorkflowStep;
import de.pelvera.stuttgart.weldanor2.workflow.Requirements;
import de.pelvera.stuttgart.weldanor2.workflow.WorkflowStepException;

import eu.weldanor.photovoltaics.PhotovoltaicInvestment;

import java.util.function.BiFunction;

public class PVFinancialProcessor extends FunctionalWorkflowStep<WeldaNorModel> {
  
  public static final ModelAttribute<GetPVInvestment> GET_PV_INVESTMENT = new ModelAttribute<>(
      "PHOTOVOLTAIC_GET_INVESTMENT", GetPVInvestment.class, true);
  public static final ModelAttribute<PhotovoltaicPricingStrategy> PRICING_STRATEGY = new ModelAttribute<>(
      "PRICING_STRATEGY",
      PhotovoltaicPricingStrategy.class, true);

  private PVFinancialOptions options;
  
  /**
   * Maps a potential nominal power and yield to a PhotovoltaicInvestment; process overwrites its
   * field defaults before the function is published.
   */
  class GetPVInvestment implements BiFunction<Double, Double, PhotovoltaicInvestment> {
    
    private double operatingCostsPercentagePerYear = 1;
    private int selfConsumption = 30;
    private double costOfCapital = 2;
    private double feedInTariff = 7.;
    private double electricityCost = 30.;
    
    private PhotovoltaicPricingStrategy pricingStrategy;

    @Override
    public PhotovoltaicInvestment apply(Double potentialNominalPower, Double potentialYieldKWh) {
      
      // The specific installation cost comes from the pricing strategy for this power and is
      // passed negated.
      return new PhotovoltaicInvestment(
          potentialNominalPower, potentialYieldKWh,
          -pricingStrategy.getSpecificInstallationCosts(potentialNominalPower),
          operatingCostsPercentagePerYear,
          selfConsumption,
          costOfCapital,
          feedInTariff,
          electricityCost);
    }
  }
  
  public PVFinancialProcessor(PVFinancialOptions options) {
    this.options = options;
  }

  @Override
  protected void process(WeldaNorModel model) throws WorkflowStepException {

    // Options are read at each run, so changes made before processing take effect.
    PhotovoltaicPricingStrategy pricingStrategy = definePricingStrategy();
    
    GetPVInvestment investmentFunction = new GetPVInvestment();
    // The outer class sets the inner class's private fields directly; pricingStrategy has no
    // default and must be set before apply is called.
    investmentFunction.pricingStrategy = pricingStrategy;
    investmentFunction.costOfCapital = options.getCostOfCapital();
    investmentFunction.electricityCost = options.getElectricityCost();
    investmentFunction.feedInTariff = options.getFeedInTariff();
    investmentFunction.operatingCostsPercentagePerYear = options.getOperatingCostsPercentagePerYear();
    investmentFunction.selfConsumption = options.getSelfConsumption();
    
    model.setAttribute(GET_PV_INVESTMENT, investmentFunction);
    model.setAttribute(PRICING_STRATEGY, pricingStrategy);
  }
  
  private PhotovoltaicPricingStrategy definePricingStrategy() {
    
    // Both costs are ints, so this is an equality test: 1200 and 1200 give a constant 1200, while
    // 1200 and 1000 give a decreasing strategy through (10, 1200) and (100, 1000).
    if(Math.abs(options.getSpecificInstallationCosts2() - options.getSpecificInstallationCosts1()) < 0.01) {
      return new ConstantPricingStrategy(options.getSpecificInstallationCosts1());
    }
    
    return new DecreasingPriceStrategy(
        options.getNominalPower1(), options.getSpecificInstallationCosts1(),
        options.getNominalPower2(), options.getSpecificInstallationCosts2()
        );
  }

  @Override
  public Requirements getRequirementsFor(WeldaNorModel entity) {
    // With no prerequisites, the step can run on any model.
    return Requirements.none();
  }
}
