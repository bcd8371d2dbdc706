/*
 * Stand-in for javax.microedition.m3g.Light (JSR 184), which no registry serves and MicroEmulator
 * lacks. The game only tells lights apart by class and switches them off.
 */
package javax.microedition.m3g;

public class Light extends Node {
}
