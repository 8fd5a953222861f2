/*
 * Typed list of hourly reference evapotranspiration values in mm per hour, filled by
 * EvapoTranspirationCalculator and stored on the model under GreenWaterProcessor.ET0.
 */
package de.pelvera.stuttgart.weldanor2.greenwater;

import java.util.ArrayList;
import java.util.Collection;

public class Et0List
    extends ArrayList<Double>
{

    private static final long serialVersionUID = 5678564500471904297L;

    public Et0List()
    {
        super();
    }

    public Et0List(Collection<? extends Double> c)
    {
        super(c);

    }

    public Et0List(int initialCapacity)
    {
        super(initialCapacity);

    }

}
