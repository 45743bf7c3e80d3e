/*
 * Holds the current player's profile as strings in one lazily created singleton. Every field
 * starts as an empty string, so getters return "" until something is set. The single setters store
 * exactly what they get, null included. setUserInfo and setUserInfo2 overwrite only the fields
 * whose argument is non-empty, so passing "" or null keeps the old value. No method is
 * synchronized.
 */
package com.cynorix.msdk;

import android.text.TextUtils;

import com.cynorix.msdk.core.util.BaseUtil;

public class MSDKUserInfoManager {
	
	private static String TAG = "MSDKUserInfoManager";

	private MSDKUserInfoManager() {
	}

	public static MSDKUserInfoManager getInstance() {
		return MSDKUserInfoHolder.INSTANCE;
	}

	/**
	 * The holder class is initialised on the first getInstance call, and class initialisation runs
	 * once under the JVM's own locking, so exactly one instance exists.
	 */
	private static class MSDKUserInfoHolder {

		private static MSDKUserInfoManager INSTANCE = new MSDKUserInfoManager();
	}

	private String accountId = "";
	private String roleId = "";
	private String zoneId = "";
	private String level = "";
	private String userCreateTime = "";
	private String currentDiamond = "";
	private String gameLanguage = "";
	private String userCreateCountry = "";
	/**
	 * Only setClientVersion writes this field; neither bulk setter touches it.
	 */
	private String clientVersion = "";

	public String getAccountId() {
		return accountId;
	}

	public String getClientVersion() {
		return clientVersion;
	}

	public String getCurrentDiamond() {
		return currentDiamond;
	}

	public String getGameLanguage() {
		return gameLanguage;
	}

	public String getLevel() {
		return level;
	}

	public String getRoleId() {
		return roleId;
	}

	public String getUserCreateCountry() {
		return userCreateCountry;
	}

	public String getUserCreateTime() {
		return userCreateTime;
	}

	public String getZoneId() {
		return zoneId;
	}

	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}

	public void setClientVersion(String clientVersion) {
		this.clientVersion = clientVersion;
	}

	public void setCurrentDiamond(String currentDiamond) {
		this.currentDiamond = currentDiamond;
	}

	public void setGameLanguage(String gameLanguage) {
		this.gameLanguage = gameLanguage;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public void setRoleId(String roleId) {
		this.roleId = roleId;
	}

	public void setUserCreateCountry(String userCreateCountry) {
		this.userCreateCountry = userCreateCountry;
	}

	public void setUserCreateTime(String userCreateTime) {
		this.userCreateTime = userCreateTime;
	}

	/**
	 * Example: setUserInfo("a1", "", null, "5", "", "", "") changes only accountId and level.
	 * userCreateCountry and clientVersion are never touched here.
	 */
	public void setUserInfo(String userAccountId, String userRoleId,
							String userZoneId, String userLevel, String userUserCreateTime,
							String userCurrentDiamond, String usergameLanguage) {

		if (!TextUtils.isEmpty(userAccountId)) {
			accountId = userAccountId;
		}
		if (!TextUtils.isEmpty(userRoleId)) {
			roleId = userRoleId;
		}
		if (!TextUtils.isEmpty(userZoneId)) {
			zoneId = userZoneId;
		}
		if (!TextUtils.isEmpty(userLevel)) {
			level = userLevel;
		}
		if (!TextUtils.isEmpty(userUserCreateTime)) {
			userCreateTime = userUserCreateTime;
		}
		if (!TextUtils.isEmpty(userCurrentDiamond)) {
			currentDiamond = userCurrentDiamond;
		}
		if (!TextUtils.isEmpty(usergameLanguage)) {
			gameLanguage = usergameLanguage;
		}
	}

	/**
	 * Same rule as setUserInfo with userCreateCountry added, and the country is logged only when
	 * it is actually stored.
	 */
	public void setUserInfo2(String userAccountId, String userRoleId,
							 String userZoneId, String userLevel, String userUserCreateTime,
							 String userCurrentDiamond, String userGameLanguage, String userCreateCountry) {

		if (!TextUtils.isEmpty(userAccountId)) {
			accountId = userAccountId;
		}
		if (!TextUtils.isEmpty(userRoleId)) {
			roleId = userRoleId;
		}
		if (!TextUtils.isEmpty(userZoneId)) {
			zoneId = userZoneId;
		}
		if (!TextUtils.isEmpty(userLevel)) {
			level = userLevel;
		}
		if (!TextUtils.isEmpty(userUserCreateTime)) {
			userCreateTime = userUserCreateTime;
		}
		if (!TextUtils.isEmpty(userCurrentDiamond)) {
			currentDiamond = userCurrentDiamond;
		}
		if (!TextUtils.isEmpty(userGameLanguage)) {
			gameLanguage = userGameLanguage;
		}
		if (!TextUtils.isEmpty(userCreateCountry)) {
			this.userCreateCountry = userCreateCountry;
			BaseUtil.MSDKLogD(TAG, "userCreateCountry:" + userCreateCountry);
		}

	}

	public void setZoneId(String zoneId) {
		this.zoneId = zoneId;
	}
}
