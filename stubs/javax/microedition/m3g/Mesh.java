/*
 * Stand-in for javax.microedition.m3g.Mesh (JSR 184), which no registry serves and MicroEmulator
 * lacks. Holds its vertex buffer and one appearance a submesh; the placeholder scenes make them.
 */
package javax.microedition.m3g;

public class Mesh extends Node {

    private final VertexBuffer vertices;
    private Appearance[] appearances;

    Mesh(VertexBuffer vertices, Appearance[] appearances) {
        this.vertices = vertices;
        this.appearances = appearances;
    }

    public VertexBuffer getVertexBuffer() {
        return vertices;
    }

    public Appearance getAppearance(int index) {
        return appearances[index];
    }

    public void setAppearance(int index, Appearance appearance) {
        appearances[index] = appearance;
    }

    Object3D[] references() {
        Object3D[] refs = new Object3D[appearances.length + 1];
        System.arraycopy(appearances, 0, refs, 0, appearances.length);
        refs[appearances.length] = vertices;
        return refs;
    }

    void copied() {
        super.copied();
        appearances = (Appearance[]) appearances.clone();
    }
}
