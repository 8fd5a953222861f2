/*
 * Typed list of EvapoTranspirationValues for one vegetation, one entry per simulated hour in
 * order, attached by the calculator under GreenWaterProcessor.EVAPO_TRANSPIRATION_RESULTS.
 */
package de.pelvera.stuttgart.weldanor2.greenwater;

import java.util.ArrayList;
import java.util.Collection;

public class EvapoTranspirationResultList
    extends ArrayList<EvapoTranspirationValues>
{

    private static final long serialVersionUID = 7528654600949989943L;

    public EvapoTranspirationResultList()
    {
        super();

    }

    public EvapoTranspirationResultList(Collection<? extends EvapoTranspirationValues> c)
    {
        super(c);

    }

    public EvapoTranspirationResultList(int initialCapacity)
    {
        super(initialCapacity);

    }

}
