/*
 * Stand-in for javax.microedition.m3g.Object3D (JSR 184), which no registry serves and MicroEmulator
 * lacks. No renderer: it keeps the scene graph and its values, only the members the game calls.
 */
package javax.microedition.m3g;

public abstract class Object3D implements Cloneable {

    private int userID;

    public void setUserID(int userID) {
        this.userID = userID;
    }

    /** The objects this one refers to, searched by find: children and components. */
    Object3D[] references() {
        return new Object3D[0];
    }

    public Object3D find(int userID) {
        if (this.userID == userID) {
            return this;
        }
        Object3D[] refs = references();
        for (int i = 0; i < refs.length; i++) {
            Object3D found = refs[i] == null ? null : refs[i].find(userID);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    public Object3D duplicate() {
        try {
            Object3D copy = (Object3D) clone();
            copy.copied();
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e.toString());
        }
    }

    /** Lets a fresh copy take its own copies of what it must not share. */
    void copied() {
    }

    /** No animation tracks are held, so poses stay as they are. */
    public int animate(int time) {
        return 0;
    }
}
