/*
 * Stand-in for javax.microedition.m3g.Transformable (JSR 184), which no registry serves and MicroEmulator
 * lacks. Holds translation, orientation, scale and a general matrix; the composite is T R S M.
 */
package javax.microedition.m3g;

public abstract class Transformable extends Object3D {

    private float[] translation = new float[3];
    private Transform orientation = new Transform();
    private float[] scale = {1.0f, 1.0f, 1.0f};
    private Transform transform = new Transform();

    public void setTranslation(float tx, float ty, float tz) {
        translation[0] = tx;
        translation[1] = ty;
        translation[2] = tz;
    }

    /**
     * An array shorter than 3 fails with ArrayIndexOutOfBoundsException here, while JSR 184 throws
     * IllegalArgumentException.
     */
    public void getTranslation(float[] xyz) {
        System.arraycopy(translation, 0, xyz, 0, 3);
    }

    /**
     * A zero axis with a nonzero angle leaves the identity orientation here, while JSR 184 throws
     * IllegalArgumentException.
     */
    public void setOrientation(float angle, float ax, float ay, float az) {
        orientation.setIdentity();
        orientation.postRotate(angle, ax, ay, az);
    }

    public void postRotate(float angle, float ax, float ay, float az) {
        orientation.postRotate(angle, ax, ay, az);
    }

    public void scale(float sx, float sy, float sz) {
        scale[0] *= sx;
        scale[1] *= sy;
        scale[2] *= sz;
    }

    public void setTransform(Transform t) {
        if (t == null) {
            transform.setIdentity();
        } else {
            transform.set(t);
        }
    }

    public void getCompositeTransform(Transform t) {
        t.setIdentity();
        t.postTranslate(translation[0], translation[1], translation[2]);
        t.postMultiply(orientation);
        t.postScale(scale[0], scale[1], scale[2]);
        t.postMultiply(transform);
    }

    void copied() {
        translation = (float[]) translation.clone();
        orientation = new Transform(orientation);
        scale = (float[]) scale.clone();
        transform = new Transform(transform);
    }
}
