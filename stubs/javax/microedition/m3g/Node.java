/*
 * Stand-in for javax.microedition.m3g.Node (JSR 184), which no registry serves and MicroEmulator
 * lacks. Keeps the parent link, the rendering flag and the transforms along the scene graph.
 */
package javax.microedition.m3g;

public abstract class Node extends Transformable {

    Node parent;
    private boolean renderingEnabled = true;

    public Node getParent() {
        return parent;
    }

    public void setRenderingEnable(boolean enable) {
        renderingEnabled = enable;
    }

    /** Alignment is a rendering matter: nothing is drawn here, so it leaves transforms as they are. */
    public void setAlignment(Node zRef, int zTarget, Node yRef, int yTarget) {
    }

    /**
     * This is empty here, while JSR 184 applies the alignment that was set on the node.
     */
    public void align(Node reference) {
    }

    /** Fills t with the transform from this node's space to target's; false when they share no root. */
    public boolean getTransformTo(Node target, Transform t) {
        if (root() != target.root()) {
            return false;
        }
        Transform toTarget = target.toRoot();
        toTarget.invert();
        toTarget.postMultiply(toRoot());
        t.set(toTarget);
        return true;
    }

    private Node root() {
        Node n = this;
        while (n.parent != null) {
            n = n.parent;
        }
        return n;
    }

    private Transform toRoot() {
        Transform result = new Transform();
        Transform local = new Transform();
        for (Node n = this; n.parent != null; n = n.parent) {
            n.getCompositeTransform(local);
            local.postMultiply(result);
            result.set(local);
        }
        return result;
    }

    void copied() {
        super.copied();
        parent = null;
    }
}
