public final class ItemBuffer {
	public Offset[] items;
	public int      count;
}
