/**
 * Plain holder for a model's name, power, accuracy, spin, type and default ball, four 13-slot
 * animation frame tables, and portrait and skin resource lists.
 */
public final class ModelData {
	String          name;
	int             power;
	int             accuracy;
	int             spin;
	int             tag;
	byte            type;
	byte            defaultBall;
	int[]           firstFrames    = new int[13];
	int[]           lastFrames    = new int[13];
	int[]           holdFrames    = new int[13];
	int[]           animLengths   = new int[13];
	int             count;
	String[]        portraitPaths;
	String[]        skinPaths;
	short[]         skinIndices;
}
