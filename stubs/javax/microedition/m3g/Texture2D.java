/*
 * Stand-in for javax.microedition.m3g.Texture2D (JSR 184), which no registry serves and MicroEmulator
 * lacks. Holds its image, blending and filtering.
 */
package javax.microedition.m3g;

public class Texture2D extends Object3D {

    private Image2D image;
    private int blending = 227;
    private int levelFilter = 208;
    private int imageFilter = 210;

    public Texture2D(Image2D image) {
        if (image == null) {
            throw new NullPointerException("image");
        }
        this.image = image;
    }

    public void setBlending(int func) {
        blending = func;
    }

    public void setFiltering(int levelFilter, int imageFilter) {
        this.levelFilter = levelFilter;
        this.imageFilter = imageFilter;
    }

    Object3D[] references() {
        return new Object3D[] {image};
    }
}
