package eu.weldanor.shadow.model;

import com.jogamp.opengl.glu.GLU;
import com.jogamp.opengl.glu.GLUtessellator;
import com.jogamp.opengl.glu.GLUtessellatorCallbackAdapter;

import de.pelvera.stuttgart.weldanor2.math.Vector3d;

import java.util.ArrayList;

public class ShadowTesselator extends GLUtessellatorCallbackAdapter {

    private GLUtessellator tess;

    private GLU glu;

    private ArrayList<Primitive> primitives = new ArrayList<>();

    private Primitive lastPrimitive;

    public ShadowTesselator() {

        tess = GLU.gluNewTess();
        glu = new GLU();

        @SuppressWarnings("deprecation")
        GLUtessellatorCallbackAdapter tessCallback = new GLUtessellatorCallbackAdapter() {
            @Override
            public void begin(int type) {
                // Vertex callbacks append to the most recent primitive, so begin must set
                // lastPrimitive before any vertex arrives.
                lastPrimitive = new Primitive(type);
                primitives.add(lastPrimitive);
            }

            public void vertex(Object vertexData) {
                if (!(vertexData instanceof Vector3d)) {
                    throw new IllegalArgumentException(
                            "Can not work with non vertex objects");
                }
                Vector3d v = (Vector3d) vertexData;
                lastPrimitive.addVertex(v);
            }

            @Override
            public void end() {
                super.end();
            }

            @Override
            public void error(int errnum) {
                // Throwing aborts the GLU call that reported the error.
                throw new RuntimeException("GLU Error " + glu.gluErrorString(errnum));
            };

            @Override
            public void combine(double[] coords, Object[] vertices, float[] weights, Object[] outgoingData) {
                // Only the position is kept, and the weights and neighbouring vertex data are
                // ignored. The result is a Vector3d so that vertex() accepts it.
                double[] _coords = new double[3];
                _coords[0] = coords[0];
                _coords[1] = coords[1];
                _coords[2] = coords[2];
                Vector3d v = new Vector3d(_coords);
                outgoingData[0] = v;
            };
        };
        // No edge-flag callback is registered, so GLU may emit fans and strips as well as plain
        // triangles. Primitive handles all three.
        glu.gluTessCallback(tess, GLU.GLU_TESS_BEGIN, tessCallback);
        glu.gluTessCallback(tess, GLU.GLU_TESS_END, tessCallback);
        glu.gluTessCallback(tess, GLU.GLU_TESS_COMBINE, tessCallback);
        glu.gluTessCallback(tess, GLU.GLU_TESS_ERROR, tessCallback);
        glu.gluTessCallback(tess, GLU.GLU_TESS_VERTEX, tessCallback);

    }

    public GLUtessellator getTessellator() {
        return tess;
    }

    public void delete() {
        glu.gluDeleteTess(tess);
    }

    public ArrayList<Primitive> getAndClearPrimitives() {
        // The list is swapped rather than cleared, so the returned list stays intact while the
        // next tessellation fills a new one.
        ArrayList<Primitive> results = primitives;
        primitives = new ArrayList<>();
        return results;
    }
}
