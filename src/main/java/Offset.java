/**
 * Public data holder for venue, opponent and lines; nothing shown ties lineCount to the array's
 * length.
 */
public final class Offset
{
    public int venue;
    public int opponent;
    public int lineCount;
    public Segment[] lines;
}
