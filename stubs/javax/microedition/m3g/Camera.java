/*
 * Stand-in for javax.microedition.m3g.Camera (JSR 184), which no registry serves and MicroEmulator
 * lacks. Holds its projection; nothing is projected.
 */
package javax.microedition.m3g;

public class Camera extends Node {

    private int projection = 48;
    private final float[] params = new float[4];

    public void setPerspective(float fovy, float aspectRatio, float near, float far) {
        setProjection(50, fovy, aspectRatio, near, far);
    }

    public void setParallel(float height, float aspectRatio, float near, float far) {
        setProjection(49, height, aspectRatio, near, far);
    }

    private void setProjection(int kind, float a, float b, float near, float far) {
        projection = kind;
        params[0] = a;
        params[1] = b;
        params[2] = near;
        params[3] = far;
    }
}
