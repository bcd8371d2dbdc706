public final class ModelData {
	String          name;
	int             width;
	int             height;
	int             frameCount;
	int             tag;
	byte            type;
	byte            flag;
	int[]           xs    = new int[13];
	int[]           ys    = new int[13];
	int[]           zs    = new int[13];
	int[]           ids   = new int[13];
	int             count;
	String[]        labels;
	String[]        texts;
	short[]         indices;
}
