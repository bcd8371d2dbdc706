final class AnimationData {
    public int startFrame;
    public int endFrame;
    public int loopCount;
    public int duration;
    public int elapsed;
    public int flags;

    public int[] xOffsets = new int[3];
    public int[] yOffsets = new int[3];
    public int[] sizes = new int[2];
    public int partCount;
    public int[] widths = new int[3];
    public int[] heights = new int[3];
    public int[] counts = new int[2];
    public int paletteIndex;

    public AnimationData() {}
}
