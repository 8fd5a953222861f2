package eu.weldanor.shadow.database;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

/** The shadow fractions of a surface, one value for each sun direction, as stored in the shadow database. */
@Entity
@Table(name = "SHADOW_SURFACE")
public class ShadowSurface {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "ID")
    private Long id;

    @Column(name = "GML_ID")
    private String gmlId;

    @Column(name = "SHADOW_VALUES")
    private float[] shadowValues;

    public void setGmlId(String gmlId) {
        this.gmlId = gmlId;
    }

    public float[] getShadowValues() {
        return shadowValues;
    }

    public void setShadowValues(float[] shadowValues) {
        this.shadowValues = shadowValues;
    }
}
