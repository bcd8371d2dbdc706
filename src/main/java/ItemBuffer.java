/**
 * Pairs an array of Offset challenges with a separate int count.
 */
public final class ItemBuffer {
	public Offset[] challenges;
	public int      count;
}
