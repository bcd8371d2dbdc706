/**
 * Holds kind, variant and flags bytes plus a label, all public and unchecked.
 */
public final class EntryData {

	public EntryData() {
	}

	public byte kind;

	public byte variant;

	public byte flags;

	public String label;
}
