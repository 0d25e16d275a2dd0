package garriNo.common;

/**
 * A player: the user id the server knows and the name shown.
 */
public class Member {
	private final String userId_;
	private final String name_;
	
	public Member(String userId, String name) {
		userId_ = userId;
		name_ = name;
	}
	
	public String getUserId() {
		return userId_;
	}
	
	public String getName() {
		return name_;
	}
	
	/**
	 * The name, as lists and combos show a member.
	 */
	@Override
	public String toString() {
		return name_;
	}
}
