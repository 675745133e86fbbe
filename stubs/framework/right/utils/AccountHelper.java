// Replaces a missing in-house framework class: stand-in for the sign-in and permission service (user from framework.properties).
package framework.right.utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

import framework.common.tools.prop.PropertiesUtils;
import framework.right.domain.User;

/**
 * The signed-in user comes from framework.properties (userId, userName, accountId, curSystemId,
 * permissions as a comma-separated list).
 */
public class AccountHelper {

	public static UserView getUserView() {
		String userId = PropertiesUtils.getDefaultPropertiesValue("userId");
		if (StringUtils.isBlank(userId)) {
			return null;
		}
		List<String> permissions = new ArrayList<String>();
		for (String p : StringUtils.split(StringUtils.defaultString(PropertiesUtils.getDefaultPropertiesValue("permissions")), ',')) {
			if (StringUtils.isNotBlank(p)) {
				permissions.add(p.trim());
			}
		}
		return new UserView(new User(userId, PropertiesUtils.getDefaultPropertiesValue("userName")),
				PropertiesUtils.getDefaultPropertiesValue("accountId"),
				PropertiesUtils.getDefaultPropertiesValue("curSystemId"), permissions);
	}

	/** Whether the current user holds the permission; parts are separated by ':' and a granted "*" part matches any part. */
	public static boolean isPermitted(String perm) {
		UserView userView = getUserView();
		if (userView == null || perm == null) {
			return false;
		}
		for (String granted : userView.getPermissions()) {
			if (implies(granted, perm)) {
				return true;
			}
		}
		return false;
	}

	private static boolean implies(String granted, String wanted) {
		String[] g = granted.split(":");
		String[] w = wanted.split(":");
		for (int i = 0; i < Math.max(g.length, w.length); i++) {
			if (i >= g.length) {
				// a shorter granted permission covers everything below it, as in Shiro
				return true;
			}
			if ("*".equals(g[i])) {
				continue;
			}
			if (i >= w.length || !g[i].equals(w[i])) {
				return false;
			}
		}
		return true;
	}
}
