/*
 * Reads and writes application parameters per app and organization through
 * SystemParamServiceHelper, always with the view type held in viewType. Reads come from the
 * parameter cache and are cast by the typed getters, while writes send a map of keys to values.
 */
package kd.bd.gbs.plugin.largeboard.helper;

import java.util.HashMap;
import java.util.Map;

import kd.bos.entity.param.AppParam;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;
import kd.sdk.annotation.SdkDeprecated;

public class ParameterHelper {
	
	private static final String viewType = "08";

	@SdkDeprecated
	public static boolean getAppBoolParameter(String appId, long orgId, String key) {
		Object value = getAppParameter(appId, orgId, key);
		// A missing parameter reads as false; a stored value that is not a Boolean fails the cast.
		if (value == null)
			return false;
		return (boolean) value;
	}
	
	public static String getAppStringParameter(String appId, long orgId, String key) {
		// The cast fails if the stored value is not a String; a missing parameter returns null.
		return (String)getAppParameter(appId, orgId, key);
	}

	@SdkDeprecated
	@SuppressWarnings("unchecked")
	public static Object getAppParameter(String appId, Long orgId, String key) {
		AppParam param = new AppParam();
		param.setAppId(appId);
		param.setOrgId(orgId);
		param.setViewType(viewType);
		return SystemParamServiceHelper.loadAppParameterFromCache(param, key);
	}
	
	@SuppressWarnings("unchecked")
	public static void saveAppParameter(Long orgId, String appId, Map<String, Object> params) {
		SystemParamServiceHelper.saveAppParameter(appId, viewType, orgId, 0L, params);
	}

	public static void saveAppParameter(String appId, Long orgId, String paramKey, Object value) {
		// Wraps the single pair in a map for the map overload. The argument order differs between
		// the two: appId comes first here, orgId first in the map overload.
		Map<String, Object> params = new HashMap<>();
		params.put(paramKey, value);
		saveAppParameter(orgId, appId, params);
	}
}
