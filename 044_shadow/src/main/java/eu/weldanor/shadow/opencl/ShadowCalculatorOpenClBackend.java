/*
 * Second implementation of ShadowCalculatorInterface. It inherits the static sun direction
 * calculation and the per-surface percentage computation from the base class.
 */
package eu.weldanor.shadow.opencl;

import eu.weldanor.shadow.model.SPCity;
import eu.weldanor.shadow.model.SPCityObject;

import java.util.List;

/**
 * Implementation of ShadowCalculatorInterface for OpenClBackend
 */
public class ShadowCalculatorOpenClBackend extends ShadowCalculatorInterface {

  /**
   * OpenCLException is unchecked, so callers need no catch clause.
   */
  public ShadowCalculatorOpenClBackend() throws OpenCLException {
    super();
  }

  @Override
  protected void calculateShadow(SPCity city, List<? extends SPCityObject> shadowCaster,
                                 List<? extends SPCityObject> shadowReceiver, float vegetationTransparency,
                                 boolean shadowFromVegetation, SPProgressListener progressListener, boolean
                                     ignoreSelf) {


  }
}
