/*
 * Wraps an IrradianceRunner as a workflow step and records how long it took. process runs the
 * chosen runner, which must leave an IrradianceTable under IRRADIANCE_TABLE. It then stores the
 * elapsed milliseconds on that table. The step declares weather data as its only requirement.
 */
package de.pelvera.stuttgart.weldanor2.irradiance;

import de.pelvera.stuttgart.weldanor2.datastructure.WeldaNorModel;
import de.pelvera.stuttgart.weldanor2.datastructure.irradiance.IrradianceTable;
import de.pelvera.stuttgart.weldanor2.datastructure.weather.WeatherDataSet;
import de.pelvera.stuttgart.weldanor2.workflow.FunctionalWorkflowStep;
import de.pelvera.stuttgart.weldanor2.workflow.Requirements;
import de.pelvera.stuttgart.weldanor2.workflow.WorkflowStepException;

import java.time.Duration;
import java.time.Instant;

public class IrradianceProcessor extends FunctionalWorkflowStep<WeldaNorModel> {

  private IrradianceRunner runner;

  public IrradianceProcessor(IrradianceRunner runner) {
    this.runner = runner;

  }

  @Override
  protected void process(WeldaNorModel weldaNorModel) throws WorkflowStepException {
    Instant start = Instant.now();
    runner.run(weldaNorModel);
    IrradianceTable irradianceTable =
        (IrradianceTable) weldaNorModel.getAttribute(IrradianceTable.IRRADIANCE_TABLE);
    // The measured time covers the whole runner call, including any cache check, INSEL or SRA run
    // and surface association.
    irradianceTable.setCalculationTime(Duration.between(start, Instant.now()).toMillis());
  }

  @Override
  public Requirements getRequirementsFor(WeldaNorModel weldaNorModel) {
    return Requirements.require("Weather data",
        weldaNorModel.getAttribute(WeatherDataSet.WEATHER_DATA));
  }
}
