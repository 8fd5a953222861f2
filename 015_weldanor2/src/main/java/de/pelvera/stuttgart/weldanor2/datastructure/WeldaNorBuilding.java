package de.pelvera.stuttgart.weldanor2.datastructure;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

/** A building of the model with its building parts; its GML id is that of its main part. */
public class WeldaNorBuilding extends WeldaNorObject {

    private final List<WeldaNorBuildingPart> parts = new ArrayList<>();
    private WeldaNorModel partOf;

    public List<WeldaNorBuildingPart> getWeldaNorBuildingParts() {
        return parts;
    }

    /** @return the building parts that are not excluded */
    public Stream<WeldaNorBuildingPart> includedBuildingParts() {
        return parts.stream().filter(p -> !p.isExcluded());
    }

    public WeldaNorModel getPartOf() {
        return partOf;
    }

    public void setPartOf(WeldaNorModel partOf) {
        this.partOf = partOf;
    }
}
