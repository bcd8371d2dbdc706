/*
 * Stand-in for javax.microedition.m3g.World (JSR 184), which no registry serves and MicroEmulator
 * lacks. The scene root: a group with a background and an active camera.
 */
package javax.microedition.m3g;

public class World extends Group {

    private Background background;
    private Camera activeCamera;

    public void setBackground(Background background) {
        this.background = background;
    }

    public Background getBackground() {
        return background;
    }

    public void setActiveCamera(Camera camera) {
        activeCamera = camera;
    }

    Object3D[] references() {
        Object3D[] children = super.references();
        Object3D[] refs = new Object3D[children.length + 1];
        System.arraycopy(children, 0, refs, 0, children.length);
        refs[children.length] = background;
        return refs;
    }
}
