/*
 * Persists app and user settings as strings and ints in two private SharedPreferences files,
 * "System" and "UserInfo", opened on each call through the static ImApplication.mContext. Each
 * setter writes one key with commit(), which writes synchronously on the calling thread, and its
 * getter reads that same key back. Getters return "" for missing strings and -1 for missing ints.
 * Which file a key lives in matters, because clearSharedPreferencesInfo wipes one whole file at a
 * time.
 */
package com.dravavex.im.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.dravavex.im.base.ImApplication;

public class SharePreferenceUtil {

	/**
	 * Takes a file name, not a key: for example, clearing "UserInfo" removes uid, mobile, nickname
	 * and the other profile keys, while Token, lat and lng survive in "System".
	 */
	public static void clearSharedPreferencesInfo(String ItemName) {

		SharedPreferences sharedPreferences = ImApplication.mContext
				.getSharedPreferences(ItemName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.clear().commit();
	}


	/*****************应用数据*****************************************************/
	public static void setIsFristStart(String booleanValue) {
		SharedPreferences sharedPreferences = ImApplication.mContext
				.getSharedPreferences("System", Context.MODE_PRIVATE);
		// The flag is kept as a string, so callers compare text; getIsFristStart gives "" until
		// this has been called once.
		sharedPreferences.edit().putString("isFristStart",booleanValue).commit();
	}

	public static String getIsFristStart() {
		SharedPreferences sharedPreferences = ImApplication.mContext
				.getSharedPreferences("System", Context.MODE_PRIVATE);
		return sharedPreferences.getString("isFristStart", "");
	}

	/**
	 * Stored in "UserInfo" rather than "System", so clearing the user file also drops the saved
	 * path.
	 */
	public static void setApppath(String appPath) {
		SharedPreferences sharedPreferences = ImApplication.mContext
				.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
		sharedPreferences.edit().putString("appPath", appPath)
				.commit();
	}

	/**
	 * Returns "" until setApppath has run, for example on a fresh install or after "UserInfo" is
	 * cleared.
	 */
	public static String getApppath() {
		SharedPreferences sharedPreferences = ImApplication.mContext
				.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
		return sharedPreferences.getString("appPath","");
	}



	/*****************用户信息*****************************************************/
	public static void setUid(String uid) {
		SharedPreferences sharedPreferences = ImApplication.mContext
				.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
		sharedPreferences.edit().putString("uid", uid)
				.commit();
	}

	/**
	 * Returns "" rather than null when no uid has been saved, so an empty-string check, not a null
	 * check, detects that none was stored.
	 */
	public static String getUid(){

		SharedPreferences sharedPreferences = ImApplication.mContext
				.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
		return sharedPreferences.getString("uid", "");
	}

	/**
	 * Token goes to "System" while uid goes to "UserInfo", so clearing only the user file keeps
	 * the token.
	 */
	public static void setToken(String Token) {
		SharedPreferences sharedPreferences = ImApplication.mContext
				.getSharedPreferences("System", Context.MODE_PRIVATE);
		sharedPreferences.edit().putString("Token", Token)
				.commit();
	}

	public static String getToken(){

		SharedPreferences sharedPreferences = ImApplication.mContext
				.getSharedPreferences("System", Context.MODE_PRIVATE);
		return sharedPreferences.getString("Token", "");
	}

	/**
	 * Mobile, nickname, avatar and sex all follow the same pattern in "UserInfo": one string key
	 * per setter, read back with "" as the default.
	 */
	public static void setMobile(String mobile) {
		SharedPreferences sharedPreferences = ImApplication.mContext
				.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
		sharedPreferences.edit().putString("mobile",mobile).commit();
	}

	public static String getMobile() {
		SharedPreferences sharedPreferences = ImApplication.mContext
				.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
		return sharedPreferences.getString("mobile", "");
	}

	public static void setNickname(String nickname) {
		SharedPreferences sharedPreferences = ImApplication.mContext
				.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
		sharedPreferences.edit().putString("nickname",nickname).commit();
	}
	public static String getNickname() {
		SharedPreferences sharedPreferences = ImApplication.mContext
				.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
		return sharedPreferences.getString("nickname", "");
	}

	public static void setAvatar(String avatar) {
		SharedPreferences sharedPreferences = ImApplication.mContext
				.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
		sharedPreferences.edit().putString("avatar",avatar).commit();
	}
	public static String getAvatar() {
		SharedPreferences sharedPreferences = ImApplication.mContext
				.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
		return sharedPreferences.getString("avatar", "");
	}

	public static void setSex(String sex) {
		SharedPreferences sharedPreferences = ImApplication.mContext
				.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
		sharedPreferences.edit().putString("sex",sex).commit();
	}
	public static String getSex() {
		SharedPreferences sharedPreferences = ImApplication.mContext
				.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
		return sharedPreferences.getString("sex", "");
	}

	/**
	 * 达人
	 */
	public static void setIsDaRao(String IsDaRao) {

		SharedPreferences sharedPreferences = ImApplication.mContext
				.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
		sharedPreferences.edit().putString("IsDaRao",IsDaRao)
				.commit();
	}

	/**
	 * Reads the same "IsDaRao" key the setter writes; the two must stay in step, because a typo in
	 * either key reads back "" with no error.
	 */
	public static String getIsDaRao() {

		SharedPreferences sharedPreferences = ImApplication.mContext
				.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
		return sharedPreferences.getString("IsDaRao", "");
	}


	/**
	 * 我的二维码
	 */
	public static void setQRCode(String qrCode) {

		SharedPreferences sharedPreferences = ImApplication.mContext
				.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
		sharedPreferences.edit().putString("QRCode",qrCode)
				.commit();
	}

	/**
	 * Empty until setQRCode stores a value, and emptied again whenever "UserInfo" is cleared.
	 */
	public static String getQRCode() {

		SharedPreferences sharedPreferences = ImApplication.mContext
				.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
		return sharedPreferences.getString("QRCode", "");
	}

	/**
	 * 手机联系人
	 */
	public static String getTelContacts() {

		SharedPreferences sharedPreferences = ImApplication.mContext
				.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
		// Returns the single string the caller stored, unchanged; any structure inside it is the
		// caller's to parse.
		return sharedPreferences.getString("TelContacts", "");
	}

	public static void setTelContacts(String TelContacts) {

		SharedPreferences sharedPreferences = ImApplication.mContext
				.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
		sharedPreferences.edit().putString("TelContacts",TelContacts).commit();
	}

	/**
	 * City data and its version marker both live in "System", so they are kept when the "UserInfo"
	 * file is cleared.
	 */
	public static void setAllCity(String allCity) {

		SharedPreferences sharedPreferences = ImApplication.mContext
				.getSharedPreferences("System", Context.MODE_PRIVATE);
		sharedPreferences.edit().putString("allCity",allCity)
				.commit();
	}

	public static String getAllCity() {

		SharedPreferences sharedPreferences = ImApplication.mContext
				.getSharedPreferences("System", Context.MODE_PRIVATE);
		return sharedPreferences.getString("allCity", "");
	}

	public static void setCityVer(String CityVer) {

		SharedPreferences sharedPreferences = ImApplication.mContext
				.getSharedPreferences("System", Context.MODE_PRIVATE);
		sharedPreferences.edit().putString("CityVer",CityVer)
				.commit();
	}

	/**
	 * Returns "" before setCityVer has run, so any comparison against a non-empty version fails on
	 * first run.
	 */
	public static String getCityVer() {

		SharedPreferences sharedPreferences = ImApplication.mContext
				.getSharedPreferences("System", Context.MODE_PRIVATE);
		return sharedPreferences.getString("CityVer", "");
	}


	/**
	 * 经纬度
	 */
	public static void setLatitude(String lat) {

		SharedPreferences sharedPreferences = ImApplication.mContext
				.getSharedPreferences("System", Context.MODE_PRIVATE);
		sharedPreferences.edit().putString("lat",lat)
				.commit();
	}

	/**
	 * Coordinates are stored as strings; a caller converting them to numbers must handle the ""
	 * returned when none were saved.
	 */
	public static String getLatitude() {

		SharedPreferences sharedPreferences = ImApplication.mContext
				.getSharedPreferences("System", Context.MODE_PRIVATE);
		return sharedPreferences.getString("lat", "");
	}

	public static void setLongitude(String lng) {

		SharedPreferences sharedPreferences = ImApplication.mContext
				.getSharedPreferences("System", Context.MODE_PRIVATE);
		sharedPreferences.edit().putString("lng",lng)
				.commit();
	}

	public static String getLongitude() {

		SharedPreferences sharedPreferences = ImApplication.mContext
				.getSharedPreferences("System", Context.MODE_PRIVATE);
		return sharedPreferences.getString("lng", "");
	}




	/******************系统信息保存********************************/
	public static void setHeight(int proportionHeight) {
		SharedPreferences sharedPreferences = ImApplication.mContext
				.getSharedPreferences("System", Context.MODE_PRIVATE);
		// Stored under "proportionHeight", not "Height", so code reading the file directly must
		// use that key.
		sharedPreferences.edit().putInt("proportionHeight",proportionHeight).commit();
	}
	public static int getHeight() {
		SharedPreferences sharedPreferences = ImApplication.mContext
				.getSharedPreferences("System", Context.MODE_PRIVATE);
		// Returns -1 when no height was saved, so callers should check for it before using the
		// value as a size.
		return sharedPreferences.getInt("proportionHeight", -1);
	}

	/**
	 * 宽度
	 */
	public static void setWidth(int Width) {
		SharedPreferences sharedPreferences = ImApplication.mContext
				.getSharedPreferences("System", Context.MODE_PRIVATE);
		sharedPreferences.edit().putInt("Width",Width).commit();
	}
	public static int getWidth() {
		SharedPreferences sharedPreferences = ImApplication.mContext
				.getSharedPreferences("System", Context.MODE_PRIVATE);
		// Same -1 default as getHeight when no width has been stored.
		return sharedPreferences.getInt("Width", -1);
	}


}
