package eu.weldanor.shadow.opencl;

import eu.weldanor.shadow.model.SPCityObject;

/**
 * Receives progress updates in form of objects that have been finished while calculating shadow.
 */
public interface SPProgressListener {

  /**
   * Called whenever a thread finished calculating shadow
   * @param sVegetation the object that has finished shadow calculation
   */
  void finishedObject(SPCityObject sVegetation);

}
