/*
 * Stand-in for javax.microedition.m3g.VertexBuffer (JSR 184), which no registry serves and MicroEmulator
 * lacks. Holds its positions and texture coordinates with their scale and bias.
 */
package javax.microedition.m3g;

public class VertexBuffer extends Object3D {

    private VertexArray positions;
    private final float[] positionScaleBias = {1.0f, 0.0f, 0.0f, 0.0f};
    private final VertexArray[] texCoords = new VertexArray[2];

    public void setPositions(VertexArray array, float scale, float[] bias) {
        positions = array;
        positionScaleBias[0] = scale;
        for (int i = 0; i < 3; i++) {
            positionScaleBias[i + 1] = bias == null ? 0.0f : bias[i];
        }
    }

    /** Returns the positions and writes scale, then bias x, y, z, into scaleBias when given. */
    public VertexArray getPositions(float[] scaleBias) {
        if (scaleBias != null) {
            System.arraycopy(positionScaleBias, 0, scaleBias, 0, 4);
        }
        return positions;
    }

    public void setTexCoords(int unit, VertexArray array, float scale, float[] bias) {
        texCoords[unit] = array;
    }

    Object3D[] references() {
        return new Object3D[] {positions, texCoords[0], texCoords[1]};
    }
}
