/*
 * Pairs a display name with a PhysicsXmlKey made of a building type id and optional inclusive year
 * bounds.
 */
package eu.weldanor.strategy;

import de.pelvera.stuttgart.weldanor2.assessment.PhysicsXmlKey;
import de.pelvera.stuttgart.weldanor2.jaxb.physics.BuildingType;
import de.pelvera.stuttgart.weldanor2.jaxb.physics.BuildingYearRange;
import de.pelvera.stuttgart.weldanor2.library.utils.DisplayUtils;

public class KeyPhysics implements KeyInterface {

    private final String name;

    public final PhysicsXmlKey key;

    /**
     * With a building type alone, both year bounds are null.
     */
    public KeyPhysics(BuildingType bt) {
        this.name = bt.getName();
        this.key = new PhysicsXmlKey(bt.getId(), null, null);
    }

    public KeyPhysics(BuildingYearRange byr, BuildingType bt) {
        // An unnamed year range falls back to DisplayUtils.displayer. Each missing bound stays
        // null; otherwise only its year is kept.
        this.name = (byr.getName() == null) ? DisplayUtils.displayer(byr) : byr.getName();
        this.key = new PhysicsXmlKey(bt.getId(),
                byr.getFromInclusive() == null ? null : byr.getFromInclusive().getYear(),
                byr.getToInclusive() == null ? null : byr.getToInclusive().getYear()
        );
    }

    /**
     * Lets callers give the name, id and year bounds directly.
     */
    public KeyPhysics(String s, String id, Integer from, Integer to) {
        this.name = s;
        this.key = new PhysicsXmlKey(id, from, to);
    }

    @Override
    public String getName() {
        return name;
    }
}
