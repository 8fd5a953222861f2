/*
 * Workflow step that writes a fixed year of construction into the building parts of each model
 * passing through. By default it fills only parts that have no year yet. The two fields are read
 * again for every model, so setters should be called before the stream runs.
 */
package de.pelvera.stuttgart.sektorsim.quarterarchetypes;

import de.pelvera.stuttgart.weldanor2.datastructure.WeldaNorBuilding;
import de.pelvera.stuttgart.weldanor2.datastructure.WeldaNorBuildingPart;
import de.pelvera.stuttgart.weldanor2.datastructure.WeldaNorModel;
import de.pelvera.stuttgart.weldanor2.datastructure.attributes.BuildingPartAttribute;
import de.brideza.hierarchicworkflow.WorkflowStep;

import java.util.stream.Stream;

public class YearOfConstructionInjector extends WorkflowStep<WeldaNorModel, WeldaNorModel, Void> {
    /**
     * Default year written into parts; injectOnlyIfMissing decides whether existing years are
     * kept.
     */
    private int year = 1970;
    private boolean injectOnlyIfMissing = true;

    protected Stream<WeldaNorModel> stream(Stream<WeldaNorModel> inputs) throws Exception {
        return inputs.map(this::injectYearOfConstruction);
    }

    protected void resetResults() {

    }

    @Override
    protected void displayResults(WeldaNorModel processedUnit) {

    }

    private WeldaNorModel injectYearOfConstruction(WeldaNorModel model) {
        setProgress(-1);

        // Buildings without parts are left untouched, and every part is checked on its own, so one
        // building can end up with mixed years.
        for(WeldaNorBuilding b : model.getWeldaNorBuildings()) {
            for(WeldaNorBuildingPart part : b.getWeldaNorBuildingParts()) {
                // With the flag true, a part holding 1995 keeps 1995 and a part with no year gets
                // 1970. With the flag false, both end up with 1970.
                if(injectOnlyIfMissing && part.getAttribute(BuildingPartAttribute.YEAR_OF_CONSTRUCTION) != null) continue;
                part.setAttribute(BuildingPartAttribute.YEAR_OF_CONSTRUCTION, year);
            }
        }

        setProgress(1.0f);
        return model;
    }

    public boolean isInjectOnlyIfMissing() {
        return injectOnlyIfMissing;
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public void setInjectOnlyIfMissing(boolean injectOnlyIfMissing) {
        this.injectOnlyIfMissing = injectOnlyIfMissing;
    }
}
