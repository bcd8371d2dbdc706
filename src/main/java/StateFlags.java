public final class StateFlags {

	public StateFlags() {
		pressed = new boolean[6];
		released = new boolean[6];
		isDown = new boolean[3][6];
		timers = new int[3];
	}

	int index;

	boolean pressed[];

	boolean released[];

	boolean isDown[][];

	int count;

	int timers[];

	short startX;

	short startY;

	short endX;

	short endY;

	short gap;

	int left;

	int top;

	int right;

	int bottom;

	int pad;
}
