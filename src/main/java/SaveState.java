public final class SaveState {

	byte[]  rawBytes;
	int[]   counters;
	int     level;
	boolean isActive;
	boolean isLoaded;
	int     timer;
	int     duration;
	boolean isLooping;
	boolean isVisible;
	boolean isReady;
	int     startTime;
	int     endTime;
	boolean isEnabled;
	int     delay;
	int     limit;
	int     index;

	public SaveState() {
		this.rawBytes = new byte[21];
		this.counters = new int[11];
	}

	final void copyFrom(SaveState other) {
		System.arraycopy(other.rawBytes, 0, this.rawBytes, 0, 21);
		System.arraycopy(other.counters, 0, this.counters, 0, 11);
		this.level = other.level;
		this.isActive = other.isActive;
		this.isLoaded = other.isLoaded;
		this.timer = other.timer;
		this.duration = other.duration;
		this.isLooping = other.isLooping;
		this.isVisible = other.isVisible;
		this.isReady = other.isReady;
		this.startTime = other.startTime;
		this.endTime = other.endTime;
		this.isEnabled = other.isEnabled;
		this.delay = other.delay;
		this.limit = other.limit;
		this.index = other.index;
	}

	final void readFrom(byte[] data) {
		int i = 0;
		int k = 0;
		for (int j = 0; j < this.rawBytes.length; j++) {
			this.rawBytes[j] = data[(k++)];
		}
		for (int j = 0; j < this.counters.length; j++) {
			this.counters[j] = GameSession.readInt(data, k);
			k += 4;
		}
		this.level = GameSession.readInt(data, k);
		k += 4;
		this.isActive = data[(k++)] == 1;
		this.isLoaded = data[(k++)] == 1;
		this.timer = GameSession.readInt(data, k);
		k += 4;
		this.duration = GameSession.readInt(data, k);
		k += 4;
		this.isLooping = data[(k++)] == 1;
		this.isVisible = data[(k++)] == 1;
		this.isReady = data[(k++)] == 1;
		this.startTime = GameSession.readInt(data, k);
		k += 4;
		this.endTime = GameSession.readInt(data, k);
		k += 4;
		this.isEnabled = data[(k++)] == 1;
		this.delay = GameSession.readInt(data, k);
		k += 4;
		this.limit = GameSession.readInt(data, k);
		k += 4;
		this.index = GameSession.readInt(data, k);
	}

	final byte[] toBytes() {
		byte[] bytes = new byte[103];
		int i = 0;
		int k = 0;
		for (int j = 0; j < this.rawBytes.length; j++) {
			bytes[(k++)] = this.rawBytes[j];
		}
		for (int j = 0; j < this.counters.length; j++) {
			System.arraycopy(GameSession.intToBytes(this.counters[j]), 0, bytes, k, 4);
			k += 4;
		}
		System.arraycopy(GameSession.intToBytes(this.level), 0, bytes, k, 4);
		k += 4;
		bytes[(k++)] = (this.isActive ? (byte) 1 : (byte) 0);
		bytes[(k++)] = (this.isLoaded ? (byte) 1 : (byte) 0);
		System.arraycopy(GameSession.intToBytes(this.timer), 0, bytes, k, 4);
		k += 4;
		System.arraycopy(GameSession.intToBytes(this.duration), 0, bytes, k, 4);
		k += 4;
		bytes[(k++)] = (this.isLooping ? (byte) 1 : (byte) 0);
		bytes[(k++)] = (this.isVisible ? (byte) 1 : (byte) 0);
		bytes[(k++)] = (this.isReady ? (byte) 1 : (byte) 0);
		System.arraycopy(GameSession.intToBytes(this.startTime), 0, bytes, k, 4);
		k += 4;
		System.arraycopy(GameSession.intToBytes(this.endTime), 0, bytes, k, 4);
		k += 4;
		bytes[(k++)] = (this.isEnabled ? (byte) 1 : (byte) 0);
		System.arraycopy(GameSession.intToBytes(this.delay), 0, bytes, k, 4);
		k += 4;
		System.arraycopy(GameSession.intToBytes(this.limit), 0, bytes, k, 4);
		k += 4;
		System.arraycopy(GameSession.intToBytes(this.index), 0, bytes, k, 4);
		return bytes;
	}
}
