/*
 * Stand-in for javax.microedition.m3g.Background (JSR 184), which no registry serves and MicroEmulator
 * lacks. Holds its colour and whether it clears.
 */
package javax.microedition.m3g;

public class Background extends Object3D {

    private int color;
    private boolean colorClearEnable = true;

    public void setColor(int argb) {
        color = argb;
    }

    public int getColor() {
        return color;
    }

    public void setColorClearEnable(boolean enable) {
        colorClearEnable = enable;
    }

    public boolean isColorClearEnabled() {
        return colorClearEnable;
    }
}
