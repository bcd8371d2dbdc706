/*
 * Stand-in for javax.microedition.m3g.PolygonMode (JSR 184), which no registry serves and MicroEmulator
 * lacks. Holds what is set on it.
 */
package javax.microedition.m3g;

public class PolygonMode extends Object3D {

    private int shading = 165;
    private int culling = 160;
    private int winding = 168;
    private boolean localCameraLighting;
    private boolean perspectiveCorrection;
    private boolean twoSidedLighting;

    /**
     * Modes are stored unchecked here, while JSR 184 throws IllegalArgumentException for values
     * that are not its constants.
     */
    public void setShading(int mode) {
        shading = mode;
    }

    public void setCulling(int mode) {
        culling = mode;
    }

    public void setWinding(int mode) {
        winding = mode;
    }

    public void setLocalCameraLightingEnable(boolean enable) {
        localCameraLighting = enable;
    }

    public void setPerspectiveCorrectionEnable(boolean enable) {
        perspectiveCorrection = enable;
    }

    public void setTwoSidedLightingEnable(boolean enable) {
        twoSidedLighting = enable;
    }
}
