/*
 * Strategy key that holds only the display name given when it is constructed.
 */
package eu.weldanor.strategy;

public class KeyUsage implements KeyInterface {

    private final String name;

    public KeyUsage(String s) {
        this.name = s;
    }

    @Override
    public String getName() {
        return name;
    }
}
