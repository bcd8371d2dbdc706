/*
 * Stand-in for javax.microedition.m3g.Material (JSR 184), which no registry serves and MicroEmulator
 * lacks. The game only sets it to null.
 */
package javax.microedition.m3g;

public class Material extends Object3D {
}
