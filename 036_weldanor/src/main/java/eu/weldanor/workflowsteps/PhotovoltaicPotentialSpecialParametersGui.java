/*
 * Provides a JavaFX panel that edits the settings of a PhotovoltaicPotential step and shows its
 * running totals. The constructor loads the step's resource bundle and attaches listeners that
 * copy the step's suitable-surface, power and yield totals into labels. It then binds check boxes
 * and ranged integer text fields to the step's setters, each starting from the step's current
 * value. cbControl and tfControlInt are the two binding helpers. Every edit is pushed to the step
 * immediately through its setter.
 */
package eu.weldanor.workflowsteps;

import de.pelvera.stuttgart.weldanor2.controls.CustomFXMLControl;
import de.pelvera.stuttgart.weldanor2.controls.PropertyEditorTextFieldIntegerPending;
import de.pelvera.stuttgart.weldanor2.utils.RangedIntegerProperty;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ResourceBundle;
import java.util.function.Consumer;

import javafx.fxml.FXML;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;

public class PhotovoltaicPotentialSpecialParametersGui extends CustomFXMLControl {

	@FXML private CheckBox flatRoofCB;
	@FXML private CheckBox tiltedRoofCB;
	@FXML private CheckBox facadeCB;
	@FXML private CheckBox lod1CB;
	@FXML private CheckBox hourlyValuesCB1;

	@FXML private TextField maxFlatRoofElevation;

	@FXML private TextField minimumArea;
	@FXML private TextField minimumRoofInsolation;
	@FXML private TextField moduleToLOD1;
	@FXML private TextField moduleToFlatRoof;
	@FXML private TextField moduleToTiltedRoof;
	@FXML private TextField moduleEfficiency;
	@FXML private TextField moduleTilt;
	@FXML private TextField performanceRatio;

	@FXML private TextField minimumFacadeInsolation;
	@FXML private TextField moduleToFacade;

	@FXML private TextField selfConsumption;
    @FXML private TextField costOfCapital;

	@FXML private TextField feedInTariff;
	@FXML private TextField electricityCost;
	@FXML private TextField specificInstallationCosts;
	@FXML private TextField operatingCosts;

    @FXML private Label suitableSurfaces;
	@FXML private Label potentialPower;
    @FXML private Label potentialYield;


	PhotovoltaicPotentialSpecialParametersGui(PhotovoltaicPotential wfStep) {
		super(ResourceBundle.getBundle(PhotovoltaicPotential.class.getName()));

		DecimalFormatSymbols symoblos = DecimalFormatSymbols.getInstance();
		// Grouping uses a thin space (U+2009) and the decimal point is fixed, whatever the locale.
		// The pattern has no fraction digits, so 1234567.6 is shown as "1 234 568" with thin
		// spaces, because DecimalFormat rounds half-even.
		symoblos.setGroupingSeparator('\u2009');
		symoblos.setDecimalSeparator('.');

		DecimalFormat formatter = new DecimalFormat("###,###", symoblos);

		// Labels change only when a total changes. Until the first change they keep their FXML
		// text.
		wfStep.totalSuitableSurfaces.addListener((observable, oldValue, newValue) -> suitableSurfaces.setText(formatter.format(newValue)));
		wfStep.totalPotentialPower.addListener((observable, oldValue, newValue) -> potentialPower.setText(formatter.format(newValue)));
		wfStep.totalPotentialYield.addListener((observable, oldValue, newValue) -> potentialYield.setText(formatter.format(newValue)));

		cbControl(hourlyValuesCB1, wfStep::setCalculateHourlyValues, wfStep.isCalculateHourlyValues());
		cbControl(lod1CB, wfStep::setIncludeLOD1, wfStep.isIncludeLOD1());
		cbControl(flatRoofCB, wfStep::setIncludeFlatRoofs, wfStep.isIncludeFlatRoofs());
		cbControl(tiltedRoofCB, wfStep::setIncludeTiltedRoofs, wfStep.isIncludeTiltedRoofs());
		cbControl(facadeCB, wfStep::setIncludeFacades, wfStep.isIncludeFacades());

		tfControlInt(maxFlatRoofElevation, wfStep::setMaximumFlatRoofElevation, wfStep.getMaximumFlatRoofElevation(), 0, Integer.MAX_VALUE);
		tfControlInt(minimumArea, wfStep::setMinimumSurfaceArea, wfStep.getMinimumSurfaceArea(), 0, Integer.MAX_VALUE);
		tfControlInt(minimumRoofInsolation, wfStep::setMinimumRoofInsolation, wfStep.getMinimumRoofInsolation(), 0, Integer.MAX_VALUE);
		tfControlInt(minimumFacadeInsolation, wfStep::setMinimumFacadeInsolation, wfStep.getMinimumFacadeInsolation(), 0, Integer.MAX_VALUE);
		// The area-ratio and performance-ratio fields are bounded to 0–100. The other integer
		// fields accept any non-negative int.
		tfControlInt(moduleToFlatRoof, wfStep::setModuleAreaToFlatRoofArea, wfStep.getModuleAreaToFlatRoofArea(), 0, 100);
		tfControlInt(moduleToTiltedRoof, wfStep::setModuleAreaToTiltedRoofArea, wfStep.getModuleAreaToTiltedRoofArea(), 0, 100);
		tfControlInt(moduleToLOD1, wfStep::setModuleAreaToLOD1RoofArea, wfStep.getModuleAreaToLOD1RoofArea(), 0, 100);
		tfControlInt(moduleToFacade, wfStep::setModuleAreaToFacadeArea, wfStep.getModuleAreaToFacadeArea(), 0, 100);
		tfControlInt(moduleEfficiency, wfStep::setModuleEfficiency, wfStep.getModuleEfficiency(), 0, Integer.MAX_VALUE);
		tfControlInt(moduleTilt, wfStep::setModuleTiltOnFlatRoof, wfStep.getModuleTiltOnFlatRoof(), 0, Integer.MAX_VALUE);
		tfControlInt(performanceRatio, wfStep::setPerformanceRatio, wfStep.getPerformanceRatio(), 0, 100);
	}


    /**
     * The initial selection is set before the listener is attached, so initialising the box does
     * not call back into the step.
     */
    private void cbControl(CheckBox cb, Consumer<Boolean> action, boolean b) {
		cb.setSelected(b);
		cb.selectedProperty().addListener((observable, oldValue, newValue) -> {
			action.accept(newValue);
		});
	}

	/**
	 * Each field gets its own RangedIntegerProperty with the starting value and bounds. The
	 * pending text-field editor feeds edits into that property, and the listener forwards each new
	 * value to the step.
	 */
	private void tfControlInt(TextField tf, Consumer<Integer> action, int n, int min, int max) {
		RangedIntegerProperty property = new RangedIntegerProperty(n, min, max);
		PropertyEditorTextFieldIntegerPending itf = new PropertyEditorTextFieldIntegerPending(tf);
		itf.linkTo(property);
		property.addListener((observable, oldValue, newValue) -> {
			// The listener receives a Number, which intValue() converts for the Integer consumer.
			action.accept(newValue.intValue());
		});
	}

}
