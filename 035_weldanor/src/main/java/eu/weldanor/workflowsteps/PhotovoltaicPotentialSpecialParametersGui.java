/*
 * Provides a JavaFX control for the special parameters of a PhotovoltaicPotential step. The
 * constructor binds each check box and integer text field to one setting of the step. Each control
 * starts from the step's current getter value and pushes later edits back through the setter.
 * Integer fields go through a RangedIntegerProperty with fixed bounds. The three result labels
 * follow the step's total properties and show them with thin-space thousands grouping. Changes
 * made to a setting on the step afterwards are not pushed back into the controls.
 */
package eu.weldanor.workflowsteps;

import de.pelvera.stuttgart.weldanor2.controls.CustomFXMLControl;
import de.pelvera.stuttgart.weldanor2.controls.PropertyEditorTextFieldIntegerPending;
import de.pelvera.stuttgart.weldanor2.utils.RangedIntegerProperty;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ResourceBundle;
import java.util.function.Consumer;

import javafx.beans.property.Property;
import javafx.fxml.FXML;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;

/**
 * GUI for special parameters of {@link PhotovoltaicPotential} workflow step
 *
 */
public class PhotovoltaicPotentialSpecialParametersGui extends CustomFXMLControl {
    /**
     * The constructor dereferences these fields right after super(...), so FXML injection must
     * have happened by then.
     */
    @FXML
    private CheckBox flatRoofCB, tiltedRoofCB, facadeCB, lod1CB, hourlyValuesCB1;
    @FXML
    private TextField maxFlatRoofElevation, minimumArea, minimumRoofInsolation;
    @FXML
    private TextField moduleToLOD1, moduleToFlatRoof, moduleToTiltedRoof;
    @FXML
    private TextField moduleEfficiency, moduleTilt, performanceRatio;
    @FXML
    private TextField minimumFacadeInsolation, moduleToFacade;
    @FXML
    private TextField selfConsumption, costOfCapital, feedInTariff, electricityCost, specificInstallationCosts, operatingCosts;
    @FXML
    private Label suitableSurfaces, potentialPower, potentialYield;

    PhotovoltaicPotentialSpecialParametersGui(PhotovoltaicPotential wfStep) {
        // The resource bundle is looked up under the name of the PhotovoltaicPotential class, not
        // this control's name.
        super(ResourceBundle.getBundle(PhotovoltaicPotential.class.getName()));
        DecimalFormatSymbols symbols = DecimalFormatSymbols.getInstance();
        // Uses thin-space grouping and a '.' decimal mark, and the pattern has no fraction digits.
        // A value of 1234567.8 therefore shows as 1 234 568 with thin spaces.
        symbols.setGroupingSeparator((char) 0x2009); // thin space
        symbols.setDecimalSeparator('.');
        DecimalFormat formatter = new DecimalFormat("###,###", symbols);
        // These are change listeners, so each label stays as loaded from FXML until its total
        // first changes.
        wfStep.totalSuitableSurfaces.addListener((observable, oldValue, newValue) -> suitableSurfaces.setText(formatter.format(newValue)));
        wfStep.totalPotentialPower.addListener(((observable, oldValue, newValue) -> potentialPower.setText(formatter.format(newValue))));
        wfStep.totalPotentialYield.addListener(((observable, oldValue, newValue) -> potentialYield.setText(formatter.format(newValue))));
        cbControl(hourlyValuesCB1, b -> wfStep.setCalculateHourlyValues(b), wfStep.isCalculateHourlyValues());
        cbControl(lod1CB, b -> wfStep.setIncludeLOD1(b), wfStep.isIncludeLOD1());
        cbControl(flatRoofCB, b -> wfStep.setIncludeFlatRoofs(b), wfStep.isIncludeFlatRoofs());
        cbControl(tiltedRoofCB, b -> wfStep.setIncludeTiltedRoofs(b), wfStep.isIncludeTiltedRoofs());
        cbControl(facadeCB, b -> wfStep.setIncludeFacades(b), wfStep.isIncludeFacades());
        // Thresholds are bounded from 0 to Integer.MAX_VALUE. The module-to-surface ratios and the
        // performance ratio are bounded from 0 to 100.
        tfControlInt(maxFlatRoofElevation, n -> wfStep.setMaximumFlatRoofElevation(n), wfStep.getMaximumFlatRoofElevation(), 0, Integer.MAX_VALUE);
        tfControlInt(minimumArea, n -> wfStep.setMinimumSurfaceArea(n), wfStep.getMinimumSurfaceArea(), 0, Integer.MAX_VALUE);
        tfControlInt(minimumRoofInsolation, n -> wfStep.setMinimumRoofInsolation(n), wfStep.getMinimumRoofInsolation(), 0, Integer.MAX_VALUE);
        tfControlInt(minimumFacadeInsolation, n -> wfStep.setMinimumFacadeInsolation(n), wfStep.getMinimumFacadeInsolation(), 0, Integer.MAX_VALUE);
        tfControlInt(moduleToFlatRoof, n -> wfStep.setModuleAreaToFlatRoofArea(n), wfStep.getModuleAreaToFlatRoofArea(), 0, 100);
        tfControlInt(moduleToTiltedRoof, n -> wfStep.setModuleAreaToTiltedRoofArea(n), wfStep.getModuleAreaToTiltedRoofArea(), 0, 100);
        tfControlInt(moduleToLOD1, n -> wfStep.setModuleAreaToLOD1RoofArea(n), wfStep.getModuleAreaToLOD1RoofArea(), 0, 100);
        tfControlInt(moduleToFacade, n -> wfStep.setModuleAreaToFacadeArea(n), wfStep.getModuleAreaToFacadeArea(), 0, 100);
        tfControlInt(moduleEfficiency, n -> wfStep.setModuleEfficiency(n), wfStep.getModuleEfficiency(), 0, Integer.MAX_VALUE);
        tfControlInt(moduleTilt, n -> wfStep.setModuleTiltOnFlatRoof(n), wfStep.getModuleTiltOnFlatRoof(), 0, Integer.MAX_VALUE);
        tfControlInt(performanceRatio, n -> wfStep.setPerformanceRatio(n), wfStep.getPerformanceRatio(), 0, 100);
    }

    /**
     * The initial selection is set before the listener is attached, so initialising the check box
     * does not call back into the step.
     */
    private void cbControl(CheckBox cb, Consumer<Boolean> action, boolean b) {
        cb.setSelected(b);
        cb.selectedProperty().addListener((observable, oldValue, newValue) -> action.accept(newValue));
    }

    /**
     * The property is created with the step's current value and the given bounds, and the text
     * field editor is linked to it. The listener is attached last, so the initial value is not
     * echoed to the setter. Only later changes reach the step.
     */
    private void tfControlInt(TextField tf, Consumer<Integer> action, int n, int min, int max) {
        RangedIntegerProperty property = new RangedIntegerProperty(n, min, max);
        PropertyEditorTextFieldIntegerPending itf = new PropertyEditorTextFieldIntegerPending(tf);
        itf.linkTo((Property) property);
        property.addListener((observable, oldValue, newValue) -> action.accept((Integer) newValue));
    }

}
