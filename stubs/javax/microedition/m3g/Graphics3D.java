/*
 * Stand-in for javax.microedition.m3g.Graphics3D (JSR 184), which no registry serves and MicroEmulator
 * lacks. A renderer is not rebuilt: render draws no scene, it only clears the viewport\n * with the world's background colour when colour clearing is on.
 */
package javax.microedition.m3g;

import javax.microedition.lcdui.Graphics;

public class Graphics3D {

    private static Graphics3D instance;

    private Graphics target;
    private int viewportX;
    private int viewportY;
    private int viewportWidth;
    private int viewportHeight;
    private Camera camera;
    private Transform cameraTransform;

    public static Graphics3D getInstance() {
        if (instance == null) {
            instance = new Graphics3D();
        }
        return instance;
    }

    public void bindTarget(Object target) {
        if (this.target != null) {
            throw new IllegalStateException("a target is bound already");
        }
        // Only an lcdui Graphics is accepted here, while JSR 184 can also bind an Image2D.
        this.target = (Graphics) target;
        if (viewportWidth == 0) {
            setViewport(0, 0, this.target.getClipX() + this.target.getClipWidth(),
                    this.target.getClipY() + this.target.getClipHeight());
        }
    }

    public void releaseTarget() {
        target = null;
    }

    public void setViewport(int x, int y, int width, int height) {
        viewportX = x;
        viewportY = y;
        viewportWidth = width;
        viewportHeight = height;
    }

    public void setCamera(Camera camera, Transform transform) {
        this.camera = camera;
        cameraTransform = transform == null ? null : new Transform(transform);
    }

    /**
     * No world nodes are drawn and no camera is used here, while JSR 184 renders the world through
     * its active camera.
     */
    public void render(World world) {
        if (target == null) {
            throw new IllegalStateException("no target bound");
        }
        Background background = world.getBackground();
        if (background != null && background.isColorClearEnabled()) {
            target.setColor(background.getColor() & 0xFFFFFF);
            target.fillRect(viewportX, viewportY, viewportWidth, viewportHeight);
        }
    }
}
