/**
 * Mutable holder for one animation: its type, tick count, source and mode codes, and matching
 * start and end positions, targets, angle pairs and Y values, all public.
 */
final class AnimationData {
    public int type;
    public int ticks;
    public int positionSource;
    public int positionMode;
    public int targetSource;
    public int directionMode;

    public int[] startPosition = new int[3];
    public int[] startTarget = new int[3];
    public int[] startAngles = new int[2];
    public int fromY;
    public int[] endPosition = new int[3];
    public int[] endTarget = new int[3];
    public int[] endAngles = new int[2];
    public int toY;

    public AnimationData() {}
}
