/*
 * A list of SunPosition under its own type name; the three constructors pass straight through to
 * ArrayList's empty, copying and initial-capacity forms.
 */
package eu.weldanor.shadow.model;

import eu.weldanor.shadow.opencl.SunPosition;

import java.util.ArrayList;
import java.util.Collection;

public class SunDirections extends ArrayList<SunPosition>
{
    private static final long serialVersionUID = 7541815997127331456L;

    public SunDirections()
    {
        super();
    }

    public SunDirections(Collection<? extends SunPosition> c)
    {
        super(c);
    }

    public SunDirections(int initialCapacity)
    {
        super(initialCapacity);
    }


}
