/*
 * Stand-in for javax.microedition.m3g.VertexArray (JSR 184), which no registry serves and MicroEmulator
 * lacks. Holds its vertices' components as shorts.
 */
package javax.microedition.m3g;

public class VertexArray extends Object3D {

    private final int components;
    private final short[] values;

    public VertexArray(int vertexCount, int componentCount, int componentSize) {
        components = componentCount;
        values = new short[vertexCount * componentCount];
    }

    public void set(int firstVertex, int numVertices, short[] data) {
        System.arraycopy(data, 0, values, firstVertex * components, numVertices * components);
    }
}
