/*
 * Computes shadow on the CPU by ray casting. For each receiver shadow triangle and each sun
 * direction, a ray from the triangle center toward the sun is tested against the triangles of
 * every caster. Hits are ORed into the triangle's building or vegetation shadow set, and the
 * shadow percentages per boundary surface are recomputed afterwards. Sun directions are computed
 * on first use and cached in the city's metadata.
 */
package eu.weldanor.shadow.opencl;

import de.pelvera.stuttgart.weldanor2.math.Vector3d;

import eu.weldanor.shadow.model.SPBoundarySurface;
import eu.weldanor.shadow.model.SPCity;
import eu.weldanor.shadow.model.SPCityObject;
import eu.weldanor.shadow.model.SPPolygon;
import eu.weldanor.shadow.model.SPVegetationObject;
import eu.weldanor.shadow.model.ShadowCalculationMetaInformation;
import eu.weldanor.shadow.model.ShadowTriangle;
import eu.weldanor.shadow.model.Triangle;

import java.util.BitSet;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ShadowCalculatorJavaBackend extends ShadowCalculatorInterface {

  private static final Logger logger = LoggerFactory.getLogger(ShadowCalculatorJavaBackend.class);


  @Override
  protected void calculateShadow(SPCity city, List<? extends SPCityObject> shadowCaster,
      List<? extends SPCityObject> shadowReceiver, float transparency, boolean shadowFromVegetation,
      SPProgressListener progressListener, boolean ignoreSelf) {
    ShadowCalculationMetaInformation metaInformation = city.getShadowCalculationMetaInformation();
    List<SunPosition> sunDirections = metaInformation.getSunDirections();
    // Directions are computed only while the metadata holds none, so a later change of the minute
    // resolution is not picked up while a list is stored.
    if (sunDirections == null) {
      sunDirections = calculateDirections(city.getCityLocation(), metaInformation.getMinuteResolution());
      metaInformation.setSunDirections(sunDirections);
    }
    List<SunPosition>                  himmelV = sunDirections;
    SPProgressListener                 l       = progressListener;
    // Runs once before the parallel loop, so whatever it prepares is finished before any worker
    // thread reads it.
    city.calculateCentersOfEverythingInCity();
    // Receivers are processed concurrently. The caster list is only read here, and the listener
    // may be called from several pool threads at once.
    shadowReceiver.parallelStream().forEach(b -> {
      logger.trace("Processing object: {}", b.getId());
      for (SPBoundarySurface surface : b.getBoundarySurfaces()) {
        //Alle Triangles aller Surfaces, holen und die Verschattung speichern.
        for (SPPolygon p : surface.getPolygons()) {
          for (ShadowTriangle t : p.getShadowTriangles()) {
            // Bit i stands for index i of the sun direction list. The set is ORed into the
            // triangle's existing set, so runs with different casters add up and never clear a
            // bit. For example, an existing set {0,2} combined with a new set {1} gives {0,1,2}.
            BitSet shadowSet = new BitSet(himmelV.size());
            for (int i = 0; i < himmelV.size(); i++) {
              SunPosition himmelsrichtungVector = himmelV.get(i);
              if (this.isShaded(t, himmelsrichtungVector, shadowCaster, ignoreSelf, b)) {
                shadowSet.set(i);
              } else {
                shadowSet.clear(i);
              }
            }
            // Vegetation hits are kept in their own set, so the percentage step can weight them by
            // transparency, while building hits count fully.
            if (shadowFromVegetation) {
              t.orVegetationShadowSet(shadowSet);
            } else {
              t.orShadowSet(shadowSet);
            }
          }
        }
      }
      l.finishedObject(b);
    });
    // Recomputes percentages for all buildings, ground objects and vegetation of the city, not
    // only for these receivers.
    calculatePercentageShadowPerBoundarySurface(city, transparency);
  }


  /**
   * Returns true at the first caster triangle hit, so the order of the casters changes only the
   * speed.
   */
  private boolean isShaded(ShadowTriangle st, SunPosition pos, List<? extends SPCityObject> neighbors,
      boolean ignoreSelf, SPCityObject self) {
    for (SPCityObject co : neighbors) {
      // Leaf trees cast no shadow at sun positions flagged as resting period.
      if (co instanceof SPVegetationObject && pos.isInRestingPeriod()) {
        SPVegetationObject veg = (SPVegetationObject) co;
        if (veg.isLeafTree()) {
          continue;
        }
      }
      // Compared by identity, and only when ignoreSelf is set.
      if (ignoreSelf && (co == self)) {
        continue;
      }
      //wenn der Ray gar nicht die BoundingSphere trifft, dann gehen wir gleich weiter.
      //TriangleRayIntersection kann teurer sein, weil es mehr Faces gibt.
      if (!co.getBoundingSphere().intersectsWithRay(st.getCenter(), pos.getVectorFromOrigin())) {
        continue;
      }
      for (SPBoundarySurface surface2 : co.getBoundarySurfaces()) {
        for (SPPolygon p2 : surface2.getPolygons()) {
          for (Triangle t2 : p2.getTriangles()) {
            Vector3d[] vertices = t2.getVertices();
            // The ray starts at the receiver triangle's center and points along the sun direction
            // vector.
            if (rayIntersectTriangle(st.getCenter(),
                pos.getVectorFromOrigin(),
                vertices[0],
                vertices[1],
                vertices[2])) {
              return true;
            }
          }
        }
      }
    }
    return false;
  }

  //Möller–Trumbore intersection algorithm
  private static boolean rayIntersectTriangle(Vector3d p, Vector3d d, Vector3d v0, Vector3d v1, Vector3d v2) {
    final double eps = 0.00001;
    Vector3d     e1  = v1.minus(v0);
    Vector3d     e2  = v2.minus(v0);
    Vector3d     h   = d.cross(e2);
    double       a   = e1.dot(h);

    // A value of a near zero means the ray runs parallel to the triangle's plane, which counts as
    // no hit.
    if (a > -eps && a < eps) {
      return false;
    }

    double       f = 1d / a;
    Vector3d s = p.minus(v0);
    double       u = f * (s.dot(h));

    // u and v are barycentric coordinates. A hit lies inside the triangle only if u ≥ 0, v ≥ 0 and
    // u + v ≤ 1.
    if (u < 0.0 || u > 1.0) {
      return false;
    }

    Vector3d q = s.cross(e1);
    double       v = f * d.dot(q);

    if (v < 0.0 || u + v > 1.0) {
      return false;
    }
    //the ray intersects this triangle.
    // get xyz of intersection point
    double x = (v0.getX() + e1.getX() * u) + (e2.getX() * v);
    double y = (v0.getY() + e1.getY() * u) + (e2.getY() * v);
    double z = (v0.getZ() + e1.getZ() * u) + (e2.getZ() * v);

    // rule out intersections behind ray origin
    // that is: any (positive) scalar multiple of the direction vector that will
    // take us back to the start of the ray (its origin) is a wrong collision point.
    // any collision behind the origin will require a negative scalar multiple.
    Vector3d intersectionVec = new Vector3d(x - p.getX(), y - p.getY(), z - p.getZ());
    // The dot product equals t·|d|², where t is the distance along the ray. A hit must therefore
    // lie ahead of the origin by more than 0.01, which rejects hits behind the origin and at the
    // origin itself. With a unit d, a hit 0.005 ahead gives 0.005 and returns false.
    if (intersectionVec.dot(d) > 1e-2) {
      return true;
    } else {
      return false;
    }
  }
}
