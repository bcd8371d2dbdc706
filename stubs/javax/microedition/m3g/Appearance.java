/*
 * Stand-in for javax.microedition.m3g.Appearance (JSR 184), which no registry serves and MicroEmulator
 * lacks. Holds what is set on it.
 */
package javax.microedition.m3g;

public class Appearance extends Object3D {

    private int layer;
    private CompositingMode compositingMode;
    private PolygonMode polygonMode;
    private Material material;
    private Fog fog;
    private final Texture2D[] textures = new Texture2D[2];

    /**
     * Any layer is stored here, while JSR 184 throws IllegalArgumentException for a layer outside
     * -63..63.
     */
    public void setLayer(int layer) {
        this.layer = layer;
    }

    public void setCompositingMode(CompositingMode mode) {
        compositingMode = mode;
    }

    public void setPolygonMode(PolygonMode mode) {
        polygonMode = mode;
    }

    public PolygonMode getPolygonMode() {
        return polygonMode;
    }

    public void setMaterial(Material material) {
        this.material = material;
    }

    public void setFog(Fog fog) {
        this.fog = fog;
    }

    public void setTexture(int unit, Texture2D texture) {
        textures[unit] = texture;
    }

    Object3D[] references() {
        return new Object3D[] {compositingMode, polygonMode, material, fog, textures[0], textures[1]};
    }
}
