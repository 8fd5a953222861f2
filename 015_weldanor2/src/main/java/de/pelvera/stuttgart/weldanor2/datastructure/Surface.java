package de.pelvera.stuttgart.weldanor2.datastructure;

import de.pelvera.stuttgart.weldanor2.datastructure.attributes.AttributeMap;
import de.pelvera.stuttgart.weldanor2.datastructure.attributes.ConstructionLayers;
import de.pelvera.stuttgart.weldanor2.datastructure.attributes.ShortWaveIrradiance;
import de.pelvera.stuttgart.weldanor2.datastructure.attributes.SurfaceAttribute;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Datentyp für eine Oberfläche
 * 
 */
public class Surface {

  /**
   * Liste von Polygonen
   */
  private List<Polygon> polygons;

  /**
   * Liste von Öffnungen
   */
  private List<Opening> openings;

  /**
   * Global eindeutige ID (gmlId)
   */
  private String gmlId;

  /**
   * Referenz auf die Zone, zu der die Oberfläche gehört.
   */
  private Zone partOf;


  /**
   * NaN marks a bound as not yet computed. Once computed, the value is reused on every later call,
   * whatever geometry is passed or however the polygon list changes.
   */
  private double minZ = Double.NaN, maxZ = Double.NaN;

  /**
   * All typed getters and setters below read and write this one map, keyed by SurfaceAttribute.
   */
  private AttributeMap<SurfaceAttribute<?>> attributes = new AttributeMap<>();

  public Surface(Zone partOf) {
    this.partOf = partOf;
  }

  public Zone getPartOf() {
    return this.partOf;
  }

  /**
   * Setzt ein beliebiges Attribut anhand eines {@link SurfaceAttribute}s.
   * 
   * @param <T> der Datentyp des Werts
   * @param attribute das Attribut
   * @param value der Wert
   */
  public <T> void setAttribute(SurfaceAttribute<T> attribute, T value) {
    attributes.put(attribute, value);
  }

  /**
   * Liest ein beliebiges Attribut aus, das zuvor über
   * {@link #setAttribute(SurfaceAttribute, Object)} gesetzt werden kann.
   * 
   * @param <T> der Datentyp des Wertes
   * @param attribute das Attribut
   * @return der Wert bzw. {@code null}, wenn nicht gesetzt
   */
  public <T> T getAttribute(SurfaceAttribute<T> attribute) {
    return attributes.get(attribute);
  }

  /**
   * Liefert alle als {@link AttributeMap} gespeicherten, Surface-gebundenen
   * Attribute.
   * 
   * @return {@link AttributeMap} mit {@link SurfaceAttribute}s
   */
  public AttributeMap<SurfaceAttribute<?>> getAttributes() {
    // Returns the field itself, so changes to the map change this surface's attributes.
    return attributes;
  }

  /**
   * Setzt den g-Wert für ein Fenster.
   * 
   * @param windowGValue der g-Wert
   */
  public void setWindowGValue(Double windowGValue) {
    setAttribute(SurfaceAttribute.G_VALUE, windowGValue);
  }

  /**
   * Gets the g-value of the window
   * 
   * @return g-value of the window
   */
  public Double getWindowGValue() {
    return getAttribute(SurfaceAttribute.G_VALUE);
  }

  public void setGmlId(String gmlId) {
    this.gmlId = gmlId;
  }

  public String getGmlId() {
    return this.gmlId;
  }

  @Override
  public String toString() {
    // An unset type prints as "null".
    return "Surface [type=" + this.getType() + ", gmlId=" + this.gmlId + "]";
  }

  /**
   * Returns a list of polygons associated with this object. If the list is not
   * initialized, creates a new ArrayList.
   *
   * @return A list of polygons associated with this object.
   */
  public List<Polygon> getPolygons() {
    // The list is created on first access and the field itself is returned, so callers add
    // polygons by changing this list. Until then the field stays null, and getMinZ/getMaxZ return
    // NaN.
    if (this.polygons == null) {
      this.polygons = new ArrayList<>();
    }

    return this.polygons;
  }

  /**
   * Returns a list of Opening objects associated with this surface. If the list
   * is null, creates a new ArrayList.
   *
   * @return The list of Opening objects.
   */
  public List<Opening> getOpenings() {
    // Created on first access like the polygon list; callers add openings to the returned list.
    if (this.openings == null) {
      this.openings = new ArrayList<>();
    }

    return openings;
  }

  /**
   * Gibt den Azimuth-Winkel zurück.
   * 
   * @return der Azimuth-Winkel in Grad
   */
  public Double getAzimuth() {
    return this.getAttribute(SurfaceAttribute.AZIMUTH);
  }

  /**
   * Setzt den Azimuth-Winkel und die daraus abgeleitete Himmelsrichtung.
   * 
   * @param value der Azimuth-Winkel
   */
  public void setAzimuth(Double value) {
    // The azimuth is stored first. A null value then throws NullPointerException when unboxed for
    // the direction lookup, leaving AZIMUTH set and CARD_DIRECTION unchanged.
    this.setAttribute(SurfaceAttribute.AZIMUTH, value);
    this.setAttribute(SurfaceAttribute.CARD_DIRECTION, determineCardinalDirection(value));
  }

  private CardinalDirection determineCardinalDirection(double value) {
    return CardinalDirection.getDirectionForAngle(value);
  }

  /**
   * Check if surface is shared
   * 
   * @return true of surface is shared with another surface
   */
  public boolean isShared() {
    Double sharedArea = getSharedArea();

    // An unset, zero or negative shared area counts as not shared.
    return sharedArea != null && sharedArea > 0;
  }

  /**
   * Gets the shared area of the surface
   * 
   * @return shared area of surface
   */
  public Double getSharedArea() {
    return getAttribute(SurfaceAttribute.SHARED_AREA);
  }

  public void setSharedArea(Double sharedArea) {
    this.setAttribute(SurfaceAttribute.SHARED_AREA, sharedArea);
  }

  public Double getSunWindExposedArea() {
    return this.getAttribute(SurfaceAttribute.SUN_WIND_EXPOSED_AREA);
  }

  public void setSunWindExposedArea(Double sunWindExposedArea) {
    this.setAttribute(SurfaceAttribute.SUN_WIND_EXPOSED_AREA, sunWindExposedArea);
  }

  public Double getSurfaceBaselength() {
    return this.getAttribute(SurfaceAttribute.SURFACE_BASE_LENGTH);
  }

  public void setSurfaceBaselength(Double surfaceBaseLength) {
    this.setAttribute(SurfaceAttribute.SURFACE_BASE_LENGTH, surfaceBaseLength);
  }

  public Double getTilt() {
    return this.getAttribute(SurfaceAttribute.TILT);
  }

  public void setTilt(Double tilt) {
    this.setAttribute(SurfaceAttribute.TILT, tilt);
  }

  public Double getTotalArea() {
    return this.getAttribute(SurfaceAttribute.TOTAL_AREA);
  }

  public void setTotalArea(Double totalArea) {
    this.setAttribute(SurfaceAttribute.TOTAL_AREA, totalArea);
  }

  public SurfaceType getType() {
    return this.getAttribute(SurfaceAttribute.TYPE);
  }

  public void setType(SurfaceType type) {
    this.setAttribute(SurfaceAttribute.TYPE, type);
  }

  public Double getWindowOpenableRatio() {
    return this.getAttribute(SurfaceAttribute.WINDOW_OPENABLE_RATIO);
  }

  public void setWindowOpenableRatio(Double windowOpenableRatio) {
    this.setAttribute(SurfaceAttribute.WINDOW_OPENABLE_RATIO, windowOpenableRatio);
  }

  public Double getWindowRatio() {
    return this.getAttribute(SurfaceAttribute.WINDOW_RATIO);
  }

  public void setWindowRatio(Double windowRatio) {
    this.setAttribute(SurfaceAttribute.WINDOW_RATIO, windowRatio);
  }

  /**
   * Gibt die niedrigste Koordinate der Oberfläche zurück.
   *
   * @param geom die Geometrie
   * @return die kleinste Z-Koordinate (Höhe) dieser Oberfläche
   */
  public double getMinZ(Geometry geom) {
    // With no polygons the geometry is not read and NaN is returned, and nothing is cached.
    if (polygons != null && polygons.isEmpty() == false) {
      if (Double.isNaN(minZ) == false) {
        return minZ;
      }

      Map<Integer, Vertex> vertexTable = geom.getVertexTable();
      // Starting at MAX_VALUE lets the first vertex win. If every exterior ring is empty,
      // MAX_VALUE is returned and cached.
      minZ = Double.MAX_VALUE;
      for (Polygon p : this.polygons) {
        // Only exterior rings are scanned, so interior ring vertices never affect the bound.
        final List<Integer> vertexIds = p.getExteriorLinearRing().getVertexIds();
        for (Integer vertexId : vertexIds) {
          // Every vertex id must be in the geometry's table; a missing id yields null and the call
          // fails with NullPointerException.
          Vertex v = vertexTable.get(vertexId);
          minZ = Math.min(minZ, v.getZ());
        }
      }

      return minZ;
    }

    return Double.NaN;
  }

  /**
   * Gibt die höchste Koordinate der Oberfläche zurück.
   * 
   * @param geom die Geometrie
   * @return die größte Z-Koordinate (Höhe) dieser Oberfläche
   */
  public double getMaxZ(Geometry geom) {
    if (polygons != null && polygons.isEmpty() == false) {
      if (Double.isNaN(maxZ) == false) {
        return maxZ;
      }

      Map<Integer, Vertex> vertexTable = geom.getVertexTable();
      // -Double.MAX_VALUE is used, not Double.MIN_VALUE, because MIN_VALUE is the smallest
      // positive double; with it, a surface lying entirely at z = -3 would report 4.9E-324.
      maxZ = -Double.MAX_VALUE;
      for (Polygon p : polygons) {
        final List<Integer> vertexIds = p.getExteriorLinearRing().getVertexIds();
        for (Integer vertexId : vertexIds) {
          Vertex v = vertexTable.get(vertexId);
          maxZ = Math.max(maxZ, v.getZ());
        }
      }

      return maxZ;
    }

    return Double.NaN;
  }

  /**
   * Sets the area of the thermal boundary above the ground
   * 
   * @param thermAreaAboveG area of the thermal boundary above the ground
   */
  public void setThermalBoundaryAreaAboveGround(Double thermAreaAboveG) {
    this.setAttribute(SurfaceAttribute.THERMAL_BOUNDARY_AREA_ABOVE_GROUND, thermAreaAboveG);
  }

  /**
   * Sets the area of the thermal boundary below the ground
   * 
   * @param thermAreaBelowG area of the thermal boundary below the ground
   */
  public void setThermalBoundaryAreaBelowGround(Double thermAreaBelowG) {
    this.setAttribute(SurfaceAttribute.THERMAL_BOUNDARY_AREA_BELOW_GROUND, thermAreaBelowG);
  }

  /**
   * Gets the area of the thermal boundary above the ground
   * 
   * @return Area of the thermal boundary above the ground
   */
  public Double getThermalBoundaryAreaAboveGround() {
    return this.getAttribute(SurfaceAttribute.THERMAL_BOUNDARY_AREA_ABOVE_GROUND);
  }

  /**
   * Gets the area of the thermal boundary below the ground
   * 
   * @return Area of the thermal boundary below the ground
   */
  public Double getThermalBoundaryAreaBelowGround() {
    return this.getAttribute(SurfaceAttribute.THERMAL_BOUNDARY_AREA_BELOW_GROUND);
  }

  /**
   * Sets the u-value of the surface
   * 
   * @param uValue u-value of the surface
   */
  public void setUValue(Double uValue) {
    this.setAttribute(SurfaceAttribute.U_VALUE, uValue);
  }

  /**
   * Gets the u-value of the surface
   * 
   * @return u-value of the surface
   */
  public Double getUValue() {
    return this.getAttribute(SurfaceAttribute.U_VALUE);
  }

  /**
   * Sets the reflectance of the surface
   * 
   * @param shortWaveReflectance reflectance of the surface
   */
  public void setShortWaveReflectance(Double shortWaveReflectance) {
    this.setAttribute(SurfaceAttribute.SHORT_WAVE_REFLECTANCE, shortWaveReflectance);
  }

  /**
   * Gets the reflectance of the surface
   * 
   * @return reflectance of the surface
   */
  public Double getShortWaveReflectance() {
    return this.getAttribute(SurfaceAttribute.SHORT_WAVE_REFLECTANCE);
  }

  /**
   * Sets the window frame ratio of the surface
   * 
   * @param windowFrameRatio window frame ratio of the surface
   */
  public void setWindowFrameRatio(Double windowFrameRatio) {
    this.setAttribute(SurfaceAttribute.WINDOW_FRAME_RATIO, windowFrameRatio);
  }

  /**
   * Gets the window frame ratio of the surface
   * 
   * @return window frame ratio of the surface.
   */
  public Double getWindowFrameRatio() {
    return this.getAttribute(SurfaceAttribute.WINDOW_FRAME_RATIO);
  }

  /**
   * Set the irradiance of the surface
   *
   * @param shortWaveIrradiance irradiance of the surface
   */
  public void setShortWaveIrradiance(ShortWaveIrradiance shortWaveIrradiance) {
    this.setAttribute(SurfaceAttribute.SHORT_WAVE_IRRADIANCE, shortWaveIrradiance);
  }

  /**
   * Returns the irradiance of the surface
   *
   * @return irradiance of the surface
   */
  public ShortWaveIrradiance getShortWaveIrradiance() {
    return this.getAttribute(SurfaceAttribute.SHORT_WAVE_IRRADIANCE);
  }

  /**
   * Set the name of the window type
   * 
   * @param windowTypeId name of the window
   */
  public void setWindowTypeId(String windowTypeId) {
    this.setAttribute(SurfaceAttribute.WINDOW_TYPE_ID, windowTypeId);
  }

  /**
   * Get the name of the window type
   * 
   * @return name of the window type
   */
  public String getWindowTypeId() {
    return this.getAttribute(SurfaceAttribute.WINDOW_TYPE_ID);
  }

  /**
   * Get the u-value of the window
   * 
   * @return Current u-value of the window
   */
  public Double getWindowUValue() {
    return this.getAttribute(SurfaceAttribute.WINDOW_U_VALUE);
  }

  /**
   * Sets the u-value of the window
   * 
   * @param windowUValue New u-value for the window
   */
  public void setWindowUValue(Double windowUValue) {
    this.setAttribute(SurfaceAttribute.WINDOW_U_VALUE, windowUValue);
  }

  /**
   * Set the name of the construction type
   * 
   * @param constructionTypeId name of the construction type
   */
  public void setConstructionTypeId(String constructionTypeId) {
    this.setAttribute(SurfaceAttribute.CONSTRUCTION_TYPE_ID, constructionTypeId);
  }

  /**
   * Return the name of the construction type
   * 
   * @return name of the construction type
   */
  public String getConstructionTypeId() {
    return this.getAttribute(SurfaceAttribute.CONSTRUCTION_TYPE_ID);
  }

  /**
   * Gets the {@link ConstructionLayers} of this surface. Creates an instance if
   * none exists.
   * 
   * @return {@link ConstructionLayers} object
   */
  public ConstructionLayers getConstructionLayers() {
    // The new instance is stored, so later calls return the same object and edits to it persist on
    // this surface.
    ConstructionLayers constructionLayers = this.getAttribute(SurfaceAttribute.CONSTRUCTION_LAYERS);

    if (constructionLayers == null) {
      constructionLayers = new ConstructionLayers();
      setAttribute(SurfaceAttribute.CONSTRUCTION_LAYERS, constructionLayers);
    }

    return constructionLayers;
  }

  /**
   * Sets the current window embodied energy
   * 
   * @param windowEmbodiedEnergy embodied energy for the window
   */
  public void setWindowEmbodiedEnergy(Double windowEmbodiedEnergy) {
    this.setAttribute(SurfaceAttribute.WINDOW_EMBODIED_ENERGY, windowEmbodiedEnergy);
  }

  /**
   * Current embodied energy of the window
   * 
   * @return embodied energy of the window
   */
  public Double getWindowEmbodiedEnergy() {
    return this.getAttribute(SurfaceAttribute.WINDOW_EMBODIED_ENERGY);
  }

  /**
   * Sets the current window name that has to be used
   * 
   * @param windowName window name that has to be used
   */
  public void setWindowName(String windowName) {
    this.setAttribute(SurfaceAttribute.WINDOW_NAME, windowName);
  }

  /**
   * Current window name that has to be used
   * 
   * @return window name that has to be used
   */
  public String getWindowName() {
    return this.getAttribute(SurfaceAttribute.WINDOW_NAME);
  }

  /**
   * Sets the current window embodied carbon
   * 
   * @param windowEmbodiedCarbon embodied carbon for the window
   */
  public void setWindowEmbodiedCarbon(Double windowEmbodiedCarbon) {
    this.setAttribute(SurfaceAttribute.WINDOW_EMBODIED_CARBON, windowEmbodiedCarbon);
  }

  /**
   * Current embodied carbon of the window
   * 
   * @return embodied carbon of the window
   */
  public Double getWindowEmbodiedCarbon() {
    return this.getAttribute(SurfaceAttribute.WINDOW_EMBODIED_CARBON);
  }

  /**
   * Sets the current window disposal energy
   * 
   * @param windowDisposalEnergy disposal energy for the window
   */
  public void setWindowDisposalEnergy(Double windowDisposalEnergy) {
    this.setAttribute(SurfaceAttribute.WINDOW_DISPOSAL_ENERGY, windowDisposalEnergy);
  }

  /**
   * Current disposal energy of the window
   * 
   * @return disposal energy of the window
   */
  public Double getWindowDisposalEnergy() {
    return this.getAttribute(SurfaceAttribute.WINDOW_DISPOSAL_ENERGY);
  }

  /**
   * Sets the current window disposal carbon
   * 
   * @param windowDisposalCarbon disposal carbon for the window
   */
  public void setWindowDisposalCarbon(Double windowDisposalCarbon) {
    this.setAttribute(SurfaceAttribute.WINDOW_DISPOSAL_CARBON, windowDisposalCarbon);
  }

  /**
   * Current disposal carbon of the window
   * 
   * @return disposal carbon of the window
   */
  public Double getWindowDisposalCarbon() {
    return this.getAttribute(SurfaceAttribute.WINDOW_DISPOSAL_CARBON);
  }

  /**
   * Gets the ratio of module area to roof area for the surface
   * 
   * @return ratio of module area to roof area
   */
  public Double getModuleAreaToRoofArea() {
    return this.getAttribute(SurfaceAttribute.MODULE_AREA_TO_ROOF_AREA);
  }

  /**
   * Sets the ratio of module area to roof area for the surface
   * 
   * @param moduleAreaToRoofArea ratio of module area to roof area
   */
  public void setModuleAreaToRoofArea(Double moduleAreaToRoofArea) {
    this.setAttribute(SurfaceAttribute.MODULE_AREA_TO_ROOF_AREA, moduleAreaToRoofArea);
  }

  /**
   * Sets the zone this surface is part of
   * 
   * @param zone zone this surface is part of
   */
  public void setPartOf(Zone zone) {
    // Replaces the reference given to the constructor.
    this.partOf = zone;
  }
}
