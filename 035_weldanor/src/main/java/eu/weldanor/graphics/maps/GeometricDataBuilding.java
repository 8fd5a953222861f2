/*
 * Holds a building's 2D map geometry and the values drawn on it, looked up by id: one value for
 * the whole building under its GML id and one per roof or outer floor surface. The constructor
 * shifts every vertex by movedBy and negates y, which gives map coordinates relative to movedBy on
 * a JavaFX axis where y grows downward, and keeps the shifted building centre. The copy
 * constructor builds new polygons and new value properties from another instance while sharing its
 * movedBy vector and value objects.
 */
package eu.weldanor.graphics.maps;

import de.pelvera.stuttgart.weldanor2.datastructure.Geometry;
import de.pelvera.stuttgart.weldanor2.datastructure.LinearRing;
import de.pelvera.stuttgart.weldanor2.datastructure.Surface;
import de.pelvera.stuttgart.weldanor2.datastructure.SurfaceType;
import de.pelvera.stuttgart.weldanor2.datastructure.Vertex;
import de.pelvera.stuttgart.weldanor2.datastructure.Zone;
import de.pelvera.stuttgart.weldanor2.datastructure.attributes.BuildingPartAttribute;
import de.pelvera.stuttgart.weldanor2.math.Vector3d;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.shape.Polygon;

public class GeometricDataBuilding<T> {
	/**
	 * Building centre shifted by movedBy with y negated: centre (105, 210) and movedBy (100, 200)
	 * give (5, -10).
	 */
	private final double movedXCoord;
    private final double movedYCoord;
    
    private final Vector3d movedBy;
    /**
     * GML id of the building part; setValue and getValue use it as the id of the building-wide
     * value.
     */
    private final String buildingId;
    
	private final ObjectProperty<T> value = new SimpleObjectProperty<>();
    /**
     * Polygons and values per boundary surface GML id; only roof and outer floor surfaces get
     * entries.
     */
    private final Map<String, List<javafx.scene.shape.Polygon>> boundarySurfacePolygons = new HashMap<>();
    private final Map<String, ObjectProperty<T>> boundarySurfaceValues = new HashMap<>();
    
    public GeometricDataBuilding(Zone z, Vector3d movedBy) {
    	this.movedBy = movedBy;
    	// Reads the centre from the building part's attribute and expects a Vector3d stored there.
    	Vector3d center = ((Vector3d)z.getPartOf().getAttribute(BuildingPartAttribute.CENTER));
    	this.movedXCoord = center.getX() - movedBy.getX();
    	this.movedYCoord = -(center.getY() - movedBy.getY());
    	this.buildingId = z.getPartOf().getGmlId();
    	initPolygons(z, movedBy);
    }
    
    public GeometricDataBuilding(GeometricDataBuilding<T> buddy) {
    	this.movedXCoord = buddy.movedXCoord;
    	this.movedYCoord = buddy.movedYCoord;
    	this.movedBy = buddy.movedBy;
    	this.buildingId = buddy.buildingId;
    	// Value objects are shared with the source, but each gets its own property, so a later set
    	// on one instance leaves the other unchanged.
    	this.value.set(buddy.value.get());
    	for (Map.Entry<String, List<Polygon>> e : buddy.getBoundarySurfacePolygons().entrySet()) {
    		List<Polygon> list = new ArrayList<>();
    		for (Polygon p : e.getValue()) {
    			// New Polygon nodes are needed because a JavaFX node can have only one parent in
    			// the scene graph at a time.
    			Polygon copy = new Polygon();
    			copy.getPoints().addAll(p.getPoints());
    			list.add (copy);
    		}
    		boundarySurfacePolygons.put(e.getKey(), list);
    	}
    	for (Map.Entry<String, ObjectProperty<T>> e : buddy.getBoundarySurfaceValues().entrySet()) {
    		boundarySurfaceValues.put(e.getKey(), new SimpleObjectProperty<T>(e.getValue().get()));
    	}
    }
    
    private void initPolygons(Zone zone, Vector3d movedBy) {
        Geometry buildingGeometry = zone.getGeometry();
        Map<Integer, Vertex> vertices = buildingGeometry.getVertexTable();
        for (Surface bs : zone.getSurfaces()) {
            // Only roof and outer floor surfaces are kept; walls and all other types are skipped.
            if (bs.getType() != SurfaceType.ROOF &&
                bs.getType() != SurfaceType.OUTER_FLOOR) {
                continue;
            }
            List<Polygon> polygons = new ArrayList<>();
            boundarySurfacePolygons.put(bs.getGmlId(), polygons);
            for (de.pelvera.stuttgart.weldanor2.datastructure.Polygon cityDoctorPolygon : bs.getPolygons()) {
                Polygon javaFXPolygon = new Polygon();
                LinearRing ring = cityDoctorPolygon.getExteriorLinearRing();
                // Only the exterior ring is read, so interior rings add no points.
                for (Integer pointId : ring.getVertexIds()) {
                    Vertex v = vertices.get(pointId);
                    double xP = v.getX() - movedBy.getX();
                    // Y is negated so that a larger geometry y lies higher on screen, where JavaFX
                    // y grows downward.
                    double yP = -(v.getY() - movedBy.getY());
                    javaFXPolygon.getPoints().add(xP);
                    javaFXPolygon.getPoints().add(yP);
                }
                polygons.add(javaFXPolygon);
                // The value entry is created inside the polygon loop, so a surface with no
                // polygons gets a polygon list but no value, and setValue and getValue reject its
                // id.
                boundarySurfaceValues.put(bs.getGmlId(), new SimpleObjectProperty<>());
            }
        }
    }
    
    public void setValue (String id, T t) {
        // The building id is checked first, then the surface ids; any other id throws
        // IllegalArgumentException.
        if (id.equals(buildingId)) {
        	this.value.set (t);
        } else {
            if (boundarySurfaceValues.keySet().contains(id)) {
            	boundarySurfaceValues.get(id).set(t);
            } else {
            	throw new IllegalArgumentException ("No geometric unit named " + id);
            }
        }
    }
    
    public ObjectProperty<T> getValue(String id) {
        if (id.equals(buildingId)) {
            return value;
        } else {
            if (boundarySurfaceValues.keySet().contains(id)) {
                return boundarySurfaceValues.get(id);
            } else {
            	throw new IllegalArgumentException ("No geometric unit named " + id);
            }
        }
    }
    
    public ObjectProperty<T> valueProperty() {
    	return value;
    }
   
    public double getMovedXCoord() {
        return movedXCoord;
    }
    
    public double getXCoord() {
        // Adding the shift back gives the original centre x.
        return movedXCoord + movedBy.getX();
    }

    public double getYCoord() {
        // Subtracts movedBy y from the negated shifted value, which gives the negated original
        // centre y: centre y 210 with movedBy y 200 gives -10 - 200 = -210.
        return movedYCoord - movedBy.getY();
    }

    public double getMovedYCoord() {
        return movedYCoord;
    }

    public Vector3d getMovedBy() {
        return movedBy;
    }
    
    public String getBuildingId() {
        return buildingId;
    }
    
    public Map<String, List<javafx.scene.shape.Polygon>> getBoundarySurfacePolygons() {
        // Returns the live map, so changes made by callers affect this instance.
        return boundarySurfacePolygons;
    }

    public Map<String, ObjectProperty<T>> getBoundarySurfaceValues() {
        return boundarySurfaceValues;
    }

   
    
    
}
