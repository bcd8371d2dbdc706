/*
 * Stand-in for javax.microedition.m3g.Fog (JSR 184), which no registry serves and MicroEmulator
 * lacks. Holds what is set on it.
 */
package javax.microedition.m3g;

public class Fog extends Object3D {

    private float near;
    private float far;

    public void setLinear(float near, float far) {
        this.near = near;
        this.far = far;
    }
}
