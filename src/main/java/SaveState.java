/**
 * Snapshot of the scoring state (rolls, frame scores, counters and flags) that can be copied, or
 * turned into a fixed 103-byte record and back.
 */
public final class SaveState {

	byte[]  rolls;
	int[]   frameScores;
	int     rollCount;
	boolean spare;
	boolean strike;
	int     strikeCount;
	int     duration;
	boolean midFrame;
	boolean strikeFlag;
	boolean tripleStrike;
	int     tenthFrameStep;
	int     scrollFrame;
	boolean scrolled;
	int     total;
	int     tieScore;
	int     tiePins;

	public SaveState() {
		// Array sizes 21 and 11 fix the record layout that readFrom and toBytes depend on.
		this.rolls = new byte[21];
		this.frameScores = new int[11];
	}

	/**
	 * Copies array contents into this object's own arrays, so the two snapshots share no arrays
	 * afterwards.
	 */
	final void copyFrom(SaveState other) {
		System.arraycopy(other.rolls, 0, this.rolls, 0, 21);
		System.arraycopy(other.frameScores, 0, this.frameScores, 0, 11);
		this.rollCount = other.rollCount;
		this.spare = other.spare;
		this.strike = other.strike;
		this.strikeCount = other.strikeCount;
		this.duration = other.duration;
		this.midFrame = other.midFrame;
		this.strikeFlag = other.strikeFlag;
		this.tripleStrike = other.tripleStrike;
		this.tenthFrameStep = other.tenthFrameStep;
		this.scrollFrame = other.scrollFrame;
		this.scrolled = other.scrolled;
		this.total = other.total;
		this.tieScore = other.tieScore;
		this.tiePins = other.tiePins;
	}

	/**
	 * Reads the same fields in the same order that toBytes writes them; data must hold at least
	 * 103 bytes, and a flag byte reads true only when it is exactly 1.
	 */
	final void readFrom(byte[] data) {
		int i = 0;
		int k = 0;
		for (int j = 0; j < this.rolls.length; j++) {
			this.rolls[j] = data[(k++)];
		}
		for (int j = 0; j < this.frameScores.length; j++) {
			this.frameScores[j] = GameSession.readInt(data, k);
			k += 4;
		}
		this.rollCount = GameSession.readInt(data, k);
		k += 4;
		this.spare = data[(k++)] == 1;
		this.strike = data[(k++)] == 1;
		this.strikeCount = GameSession.readInt(data, k);
		k += 4;
		this.duration = GameSession.readInt(data, k);
		k += 4;
		this.midFrame = data[(k++)] == 1;
		this.strikeFlag = data[(k++)] == 1;
		this.tripleStrike = data[(k++)] == 1;
		this.tenthFrameStep = GameSession.readInt(data, k);
		k += 4;
		this.scrollFrame = GameSession.readInt(data, k);
		k += 4;
		this.scrolled = data[(k++)] == 1;
		this.total = GameSession.readInt(data, k);
		k += 4;
		this.tieScore = GameSession.readInt(data, k);
		k += 4;
		this.tiePins = GameSession.readInt(data, k);
	}

	final byte[] toBytes() {
		// The size adds up as 21 roll bytes + 11×4 score bytes + 8 ints × 4 + 6 flag bytes = 21 +
		// 44 + 32 + 6 = 103.
		byte[] bytes = new byte[103];
		int i = 0;
		int k = 0;
		for (int j = 0; j < this.rolls.length; j++) {
			bytes[(k++)] = this.rolls[j];
		}
		for (int j = 0; j < this.frameScores.length; j++) {
			System.arraycopy(GameSession.intToBytes(this.frameScores[j]), 0, bytes, k, 4);
			k += 4;
		}
		System.arraycopy(GameSession.intToBytes(this.rollCount), 0, bytes, k, 4);
		k += 4;
		// Each flag is stored as a single byte, 1 or 0.
		bytes[(k++)] = (this.spare ? (byte) 1 : (byte) 0);
		bytes[(k++)] = (this.strike ? (byte) 1 : (byte) 0);
		System.arraycopy(GameSession.intToBytes(this.strikeCount), 0, bytes, k, 4);
		k += 4;
		System.arraycopy(GameSession.intToBytes(this.duration), 0, bytes, k, 4);
		k += 4;
		bytes[(k++)] = (this.midFrame ? (byte) 1 : (byte) 0);
		bytes[(k++)] = (this.strikeFlag ? (byte) 1 : (byte) 0);
		bytes[(k++)] = (this.tripleStrike ? (byte) 1 : (byte) 0);
		System.arraycopy(GameSession.intToBytes(this.tenthFrameStep), 0, bytes, k, 4);
		k += 4;
		System.arraycopy(GameSession.intToBytes(this.scrollFrame), 0, bytes, k, 4);
		k += 4;
		bytes[(k++)] = (this.scrolled ? (byte) 1 : (byte) 0);
		System.arraycopy(GameSession.intToBytes(this.total), 0, bytes, k, 4);
		k += 4;
		System.arraycopy(GameSession.intToBytes(this.tieScore), 0, bytes, k, 4);
		k += 4;
		System.arraycopy(GameSession.intToBytes(this.tiePins), 0, bytes, k, 4);
		return bytes;
	}
}
