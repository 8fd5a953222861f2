package eu.weldanor.shadow.opencl;

import eu.weldanor.shadow.model.SPCity;
import eu.weldanor.shadow.model.SPCityObject;

import java.util.List;

import org.jocl.EventCallbackFunction;
import org.jocl.cl_command_queue;
import org.jocl.cl_context;
import org.jocl.cl_event;
import org.jocl.cl_kernel;
import org.jocl.cl_mem;

/**
 * Dieses Objekt stellt einen Einzelthread bei der Berechnung der Verschattung auf GPU mittels OpenCL dar.
 */
public class ShadowCalculationOpenCLRunner implements Runnable, EventCallbackFunction {


  /**
   * Erstellt einen neuen Generator.
   *
   * @param city                       die Datenbasis
   * @param shadowCaster               alle Objekte, die einen Schatten werfen können
   * @param sunDirections              Liste aller Positionen der Sonne
   * @param sVegetation                das Objekt, für das der Schatten berechnet wird
   * @param context                    Cl context
   * @param commandQueue               Cl command queue
   * @param kernel                     Cl kernel
   * @param maxNumberOfShadowTriangles maximale Anzahl Dreiecke pro Berechnung
   * @param maxDistance                die maximale Entfernung für eine Verschattung.
   * @param areVegetationOnesCasting   flag, das angibt, welche der Modelle als Verschattung wirken, Buildings, wenn
   *                                   false, Vegetation, wenn true.
   */
  public ShadowCalculationOpenCLRunner(SPCity city, List<? extends SPCityObject> shadowCaster,
      cl_mem sunDirections, SPCityObject sVegetation, cl_context context, cl_command_queue commandQueue,
      cl_kernel kernel, int maxNumberOfShadowTriangles, float maxDistance, boolean areVegetationOnesCasting) {

  }

  /**
   * Runnable entry point, so an instance can be handed to a thread or an executor.
   */
  @Override
  public void run() {

  }

  /**
   * JOCL calls this as an OpenCL event callback. The second argument carries the event's command
   * execution status.
   */
  @Override
  public void function(cl_event event, int connamd_exex_status, Object user_data) {

  }
}
