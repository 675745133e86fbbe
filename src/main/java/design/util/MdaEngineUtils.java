/*
 * Keeps each user's working project id and usage in static maps keyed by user id, and resolves the
 * metadata engine for the current user's project. ProjectInfoService.initPersonalProjectId fills
 * the project map, and both values are read back through the logged-in user from AccountHelper.
 * getEngine reuses the factory's engine for that project and builds one only when the factory has
 * none.
 */
package design.util;

import design.ConstantsIdse;

import framework.common.tools.prop.PropertiesUtils;
import framework.right.utils.AccountHelper;
import framework.right.utils.UserView;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import mda.metadata.Engine;
import mda.metadata.MdaException;
import mda.metadata.enums.UsageEnum;
import mda.metadata.impl.EngineFactoryImpl;

import org.apache.commons.lang3.StringUtils;

public class MdaEngineUtils {

	/**
	 * Synchronized static maps shared by every request thread.
	 */
	public static Map<String, String> USER_PROJECTID_MAP = Collections.synchronizedMap(new HashMap<String, String>());
	public static Map<String, String> USER_USAGE_MAP = Collections.synchronizedMap(new HashMap<String, String>());

	/**
	 * Caches the properties-file projectId after the first read; getPersonalProjectId uses it only
	 * when project management is off.
	 */
	public static String personalProjectId = null;

	public static void setPersonalProjectId(String userId, String projectId) {
		USER_PROJECTID_MAP.put(userId, projectId);
	}

	public static String getPersonalProjectId() {
		// With project management, the project is chosen per user; otherwise one project id
		// from properties is used for everyone.
		if (ConstantsIdse.HAS_PROJECT_MANAGER) {
			// Here a logged-in user is required, and a user who never chose a project gets null.
			UserView userView = AccountHelper.getUserView();
			return USER_PROJECTID_MAP.get(userView.getUser().getId());
		} else {
			if (personalProjectId == null)
				personalProjectId = PropertiesUtils
						.getDefaultPropertiesValue("projectId");
			return personalProjectId;
		}

	}
	
	public static void setUsage(String userId, String usage) {
		USER_USAGE_MAP.put(userId, usage);
	}

	/**
	 * Falls back to MASTER when no user is logged in or no usage has been set for the user.
	 */
	public static String getPersonalUsage() {
		UserView userView = AccountHelper.getUserView();
		String usage=null;
		if(userView==null)
			usage=UsageEnum.MASTER.toString();
		else{
			usage=USER_USAGE_MAP.get(userView.getUser().getId());
			if(StringUtils.isBlank(usage))
				usage= UsageEnum.MASTER.toString();
		}
		return usage;
	}

	public static Engine getEngine() {
		if (StringUtils.isNotBlank(getPersonalProjectId())) {
			EngineFactoryImpl mdaEngineFactory = (EngineFactoryImpl) ConstantsIdse.context
					.getBean("mdaEngineFactory");
			Engine engine = mdaEngineFactory.getEngine(getPersonalProjectId());
			// If building fails, the exception is printed and null is returned, as it also is when
			// no project id is set.
			if (engine == null) {
				try {
					engine = mdaEngineFactory
							.buildEngine(getPersonalProjectId());
				} catch (MdaException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			return engine;
		}
		return null;
	}

}
