package garriNo.common;

/**
 * The rooms of a game: their ids and names, in the same order.
 */
public class Groups {
	private final String[] ids_;
	private final String[] names_;
	
	public Groups(String[] ids, String[] names) {
		ids_ = ids;
		names_ = names;
	}
	
	public String[] getIds() {
		return ids_;
	}
	
	public String[] getNames() {
		return names_;
	}
}
