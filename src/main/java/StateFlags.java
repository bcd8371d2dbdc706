/**
 * Groups counters, bonuses and fixed-size flag arrays as package-visible fields, with no behaviour
 * beyond allocating the arrays.
 */
public final class StateFlags {

	public StateFlags() {
		unlockedSet = new boolean[6];
		seenSet = new boolean[6];
		// Sizes are fixed: three rows of six flags; any index outside throws.
		extraSets = new boolean[3][6];
		pendingBits = new int[3];
	}

	int balance;

	boolean unlockedSet[];

	boolean seenSet[];

	boolean extraSets[][];

	int pendingGroups;

	int pendingBits[];

	short level;

	short strikeCount;

	short spareCount;

	short otherStrikeCount;

	short otherSpareCount;

	int levelBonus;

	int strikeBonus;

	int spareBonus;

	int extraBonus;

	int pad;
}
