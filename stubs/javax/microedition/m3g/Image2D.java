/*
 * Stand-in for javax.microedition.m3g.Image2D (JSR 184), which no registry serves and MicroEmulator
 * lacks. Holds the format and the lcdui image it is made from.
 */
package javax.microedition.m3g;

import javax.microedition.lcdui.Image;

public class Image2D extends Object3D {

    private final int format;
    private final Image image;

    public Image2D(int format, Object image) {
        if (image == null) {
            throw new NullPointerException("image");
        }
        this.format = format;
        this.image = (Image) image;
    }
}
