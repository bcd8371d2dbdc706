/*
 * Stand-in for javax.microedition.m3g.CompositingMode (JSR 184), which no registry serves and MicroEmulator
 * lacks. Holds what is set on it.
 */
package javax.microedition.m3g;

public class CompositingMode extends Object3D {

    private int blending = 68;
    private float alphaThreshold;
    private boolean alphaWriteEnable = true;
    private boolean depthTestEnable = true;
    private boolean depthWriteEnable = true;

    public void setBlending(int mode) {
        blending = mode;
    }

    public void setAlphaThreshold(float threshold) {
        alphaThreshold = threshold;
    }

    public void setAlphaWriteEnable(boolean enable) {
        alphaWriteEnable = enable;
    }

    public void setDepthTestEnable(boolean enable) {
        depthTestEnable = enable;
    }

    public void setDepthWriteEnable(boolean enable) {
        depthWriteEnable = enable;
    }
}
