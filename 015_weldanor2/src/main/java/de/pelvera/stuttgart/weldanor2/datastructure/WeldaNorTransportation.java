package de.pelvera.stuttgart.weldanor2.datastructure;

/** A transportation object, such as a road. */
public class WeldaNorTransportation extends WeldaNorObject {

    private final TransportationType type;

    public WeldaNorTransportation(TransportationType type) {
        this.type = type;
    }

    public TransportationType getType() {
        return type;
    }
}
