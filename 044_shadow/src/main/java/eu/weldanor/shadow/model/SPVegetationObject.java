/*
 * A city object that holds one leafTree flag, set by the constructor and changeable later; the ID
 * goes to the parent.
 */
package eu.weldanor.shadow.model;

public class SPVegetationObject extends SPCityObject
{
    private boolean leafTree;

    public SPVegetationObject(String gmlID, boolean leafTree)
    {
        super(gmlID);
        this.leafTree = leafTree;
    }

    public void setLeafTree(boolean leafTree)
    {
        this.leafTree = leafTree;
    }

    public boolean isLeafTree()
    {
        return leafTree;
    }
}
