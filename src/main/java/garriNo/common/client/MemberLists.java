package garriNo.common.client;

import java.util.HashMap;
import java.util.LinkedHashMap;

import garriNo.common.Member;

/**
 * The members of each group, as the server last told them.
 */
public class MemberLists {
	private final HashMap<String, LinkedHashMap<String, Member>> lists_ = new HashMap<String, LinkedHashMap<String, Member>>();
	
	public synchronized void setMembers(String groupId, Member[] members) {
		LinkedHashMap<String, Member> map = new LinkedHashMap<String, Member>();
		for(int i = 0; i < members.length; i++) {
			map.put(members[i].getUserId(), members[i]);
		}
		lists_.put(groupId, map);
	}
	
	/**
	 * The name of the user in any group known, or the id itself.
	 */
	public synchronized String getUserName(String userId) {
		for(LinkedHashMap<String, Member> map : lists_.values()) {
			if(map.containsKey(userId)) {
				return map.get(userId).getName();
			}
		}
		return userId;
	}
}
