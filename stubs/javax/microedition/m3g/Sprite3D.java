/*
 * Stand-in for javax.microedition.m3g.Sprite3D (JSR 184), which no registry serves and MicroEmulator
 * lacks. Holds its image, crop and appearance.
 */
package javax.microedition.m3g;

public class Sprite3D extends Node {

    private final boolean scaled;
    private Image2D image;
    private final Appearance appearance;
    private final int[] crop = new int[4];

    public Sprite3D(boolean scaled, Image2D image, Appearance appearance) {
        this.scaled = scaled;
        this.appearance = appearance;
        setImage(image);
    }

    /**
     * A null image is accepted here, while JSR 184 throws NullPointerException.
     */
    public void setImage(Image2D image) {
        this.image = image;
    }

    public void setCrop(int x, int y, int width, int height) {
        crop[0] = x;
        crop[1] = y;
        crop[2] = width;
        crop[3] = height;
    }

    public Appearance getAppearance() {
        return appearance;
    }

    Object3D[] references() {
        return new Object3D[] {image, appearance};
    }
}
