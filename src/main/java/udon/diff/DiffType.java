package udon.diff;

/**
 * Kinds of diff node; List and Text are both hunk sequences.
 */
public enum DiffType {
	Map,
	Entry,
	List,
	Text
}
