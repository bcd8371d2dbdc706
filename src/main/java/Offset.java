public final class Offset
{
    public int x;
    public int y;
    public int z;
    public Segment[] nodes;
}
