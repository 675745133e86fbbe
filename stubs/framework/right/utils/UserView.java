// Replaces a missing in-house framework class: the signed-in user with its account, current system and permissions.
package framework.right.utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import framework.right.domain.User;

public class UserView implements Serializable {

	private static final long serialVersionUID = 1L;

	private User user;

	private String accountId;

	private String curSystemId;

	private List<String> permissions;

	public UserView(User user, String accountId, String curSystemId, List<String> permissions) {
		this.user = user;
		this.accountId = accountId;
		this.curSystemId = curSystemId;
		this.permissions = permissions == null ? new ArrayList<String>() : permissions;
	}

	public User getUser() {
		return user;
	}

	public String getAccountId() {
		return accountId;
	}

	public String getCurSystemId() {
		return curSystemId;
	}

	public List<String> getPermissions() {
		return permissions;
	}
}
