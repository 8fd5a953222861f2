/*
 * Contract for strategy keys that supply a display name.
 */
package eu.weldanor.strategy;

@FunctionalInterface
public interface KeyInterface {

    public String getName();

}
