package de.pelvera.stuttgart.weldanor2.datastructure;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

/**
 * Funktionale Flächentypen
 * 
 */
@XmlType(name = "SurfaceType")
@XmlEnum
public enum SurfaceType {

  /**
   * Dach-Fläche
   */
  ROOF,

  /**
   * Wand-Fläche
   */
  WALL,

  /**
   * Erd-Fläche
   */
  GROUND,

  /**
   * Decken-Fläche
   */
  CEILING,

  /**
   * Innenwand
   */
  INTERIOR_WALL,

  /**
   * Boden innerhalb des Gebäudes
   */
  FLOOR,

  /**
   * Undefinierte Fläche
   */
  UNDEFINED,

  /**
   * Abschlussfläche
   */
  CLOSURE,

  /**
   * Äußere Bodenfläche
   */
  OUTER_FLOOR,

  /**
   * Äußere Deckenfläche
   */
  OUTER_CEILING;

  /**
   * Returns the constant name unchanged, so value() and fromValue() round-trip.
   */
  public String value() {
    return name();
  }

  /**
   * Throws IllegalArgumentException for an unknown name and NullPointerException for null.
   */
  public static SurfaceType fromValue(String v) {
    return valueOf(v);
  }

}
