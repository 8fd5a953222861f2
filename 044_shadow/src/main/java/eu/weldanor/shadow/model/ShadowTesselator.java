/*
 * Drives a GLU tessellator to turn polygons into primitives. The caller gets the tessellator
 * through getTessellator and feeds it polygons whose vertex data are Vector3d objects. The
 * registered callbacks open a new Primitive on each begin, append each emitted vertex to it, and
 * build new Vector3d vertices where edges intersect. getAndClearPrimitives then takes the
 * collected output. delete releases the tessellator, after which it must not be used.
 */
package eu.weldanor.shadow.model;

import com.jogamp.opengl.glu.GLU;
import com.jogamp.opengl.glu.GLUtessellator;
import com.jogamp.opengl.glu.GLUtessellatorCallbackAdapter;

import de.pelvera.stuttgart.weldanor2.math.Vector3d;

import java.util.ArrayList;

/**
 * This class is used to triangulate polygons for the shadow calculation
 */

public class ShadowTesselator extends GLUtessellatorCallbackAdapter
{
    private GLUtessellator tess;
    private GLU glu;
    private ArrayList<Primitive> primitives = new ArrayList<Primitive>();
    /**
     * The primitive that receives vertices; vertex relies on begin having set it first.
     */
    private Primitive lastPrimitive;

    public ShadowTesselator()
    {
        tess = GLU.gluNewTess();
        glu = new GLU();
        // This anonymous adapter, not this object, is what gets registered for the callbacks.
        GLUtessellatorCallbackAdapter callback = new GLUtessellatorCallbackAdapter()
        {
            @Override
            public void begin(int type) {
                lastPrimitive = new Primitive(type);
                primitives.add(lastPrimitive);
            }

            @Override
            public void vertex(Object vertexData) {
                // Rejects any other vertex data, so every vertex passed to the tessellator must be
                // a Vector3d.
                if(!(vertexData instanceof Vector3d)) {
                    throw new IllegalArgumentException("Can not work with non vertex objects");
                }
                Vector3d v =  (Vector3d)vertexData;
                lastPrimitive.addVertex(v);
            }

            @Override
            public void end() {
                super.end();
            }

            @Override
            public void error(int errnum)
            {
                // The GLU error code is turned into text and raised, which aborts the tessellation
                // in progress.
                throw new RuntimeException("GLU Error " + glu.gluErrorString(errnum));
            }

            @Override
            public void combine(double[] coords, Object[] vertices, float[] weights, Object[] outData)
            {
                // Only the first three coordinates go into a fresh array, and the weights and
                // source vertices are ignored, so the combined vertex is a plain position.
                double[] floatCoords = new double[3];
                floatCoords[0] = coords[0];
                floatCoords[1] = coords[1];
                floatCoords[2] = coords[2];
                Vector3d v = new Vector3d(floatCoords);
                outData[0] = v;
            }
        };
        // The same callback object is registered for all five callback types.
        GLU.gluTessCallback(tess, GLU.GLU_TESS_VERTEX, callback);
        GLU.gluTessCallback(tess, GLU.GLU_TESS_BEGIN, callback);
        GLU.gluTessCallback(tess, GLU.GLU_TESS_END, callback);
        GLU.gluTessCallback(tess, GLU.GLU_TESS_ERROR, callback);
        GLU.gluTessCallback(tess, GLU.GLU_TESS_COMBINE, callback);
    }

    public GLUtessellator getTessellator()
    {
        return tess;
    }

    public void delete()
    {
        GLU.gluDeleteTess(tess);
    }

    /**
     * Hands over the current list and starts a new empty one, so the next tessellation does not
     * mix with the output already returned.
     */
    public ArrayList<Primitive> getAndClearPrimitives(){
        ArrayList<Primitive> results = primitives;
        primitives = new ArrayList<Primitive>();
        return results;
    }

}
