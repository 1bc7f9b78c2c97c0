/*
 * Keeps the game's user settings in one private SharedPreferences file: music on/off, ranking
 * opt-in, nickname, Twitter OAuth token and secret, Twitter link status, and a random UUID. The
 * constructor opens the file and writes a UUID the first time, so later instances return that same
 * value from getUUID. Each setter writes one key and commits at once, and each getter falls back
 * to a fixed default when its key is absent.
 */
package jp.co.vellalio.mojinarabe;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import java.util.UUID;

public class SettingManager {
	private final static String	PREF_KEY			= "SettingManage";	//設定ファイル
	private final static String	NICKNAME_SETTING_KEY = "NIACKNAME";//設定しているニックネームのkey
	private final static String	MUSIC_SETTING_KEY = "MUSIC";//音楽設定のkey
	private final static String	RANKING_SETTING_KEY = "RANKING";//ランキング設定のkey
	//Twitter設定
	private final static String TWITTER_OAUTH_TOKEN_KEY = "oauth_token";
	private final static String TWITTER_OAUTH_TOKEN_SECRET_KEY = "oauth_token_secret";
	private final static String TWITTER_STATUS_KEY = "status";
	
	private final static String UUID_KEY = "UUID";
	
	Context context;

	private SharedPreferences pref;

	public SettingManager(Context _context) {
		context = _context;
		// Every instance opens the same file by name, so values written through one SettingManager
		// are seen by the others.
		pref = context.getSharedPreferences(PREF_KEY, Context.MODE_PRIVATE);
		
		//UUIDをまだ生成していないかったら生成する
		if (pref.getString(UUID_KEY, "").equals("")) {
			Editor editor = pref.edit();
			editor.putString(UUID_KEY, UUID.randomUUID().toString());
			editor.commit();
		}
	}
	/**
	 * The UUID is read before clear() because reading it afterwards would give ""; every other
	 * setting goes back to its getter default.
	 */
	public void resetSetting(){
		String uuid = getUUID();
		Editor editor = pref.edit();
		editor.clear();
		editor.putString(UUID_KEY, uuid);
		editor.commit();
	}
	//音楽設定を取得する
	public boolean getMusicSetting() {
		// Music defaults to on when never saved, while ranking registration below defaults to off.
		return pref.getBoolean(MUSIC_SETTING_KEY, true);
	}
	//ランキングに登録するかどうか
	public boolean getRankingSetting() {
		return pref.getBoolean(RANKING_SETTING_KEY, false);
	}
	
	//ニックネームを取得する
	public String getNickname() {
		// The fallback comes from a string resource, so the context must be able to resolve
		// R.string.NoName_msg.
		return pref.getString(NICKNAME_SETTING_KEY,context.getString(R.string.NoName_msg));
	}

	//UUIDを取得する
	public String getUUID() {
		return pref.getString(UUID_KEY,"");
	}
	
	//Twitterのoauth_tokenを取得する
	public String getTwitterOauthToken() {
		return pref.getString(TWITTER_OAUTH_TOKEN_KEY,"");
	}
	
	//Twitterのoauth_token_secretを取得する
	public String getTwitterOauthTokenSecret() {
		return pref.getString(TWITTER_OAUTH_TOKEN_SECRET_KEY,"");
	}
	
	//Twitterと連携しているかどうかを取得する
	public boolean getTwitterStatus() {
		return pref.getBoolean(TWITTER_STATUS_KEY,false);
	}
	
	//音楽設定保存
	public void setMusicSetting(boolean flag) {
		// commit() writes synchronously, so the value is on disk before the method returns.
		Editor editor = pref.edit();
		editor.putBoolean(MUSIC_SETTING_KEY, flag);
		editor.commit();
	}
	//ランキング登録設定保存
	public void setRankingSetting(boolean flag) {
		Editor editor = pref.edit();
		editor.putBoolean(RANKING_SETTING_KEY, flag);
		editor.commit();
	}
	
	//ニックネーム設定保存
	public void setNickname(String name) {
		Editor editor = pref.edit();
		editor.putString(NICKNAME_SETTING_KEY, name);
		editor.commit();
	}
	
	//Twitterのoauth_tokenを保存する
	public void setTwitterOauthToken(String token) {
		Editor editor = pref.edit();
		editor.putString(TWITTER_OAUTH_TOKEN_KEY, token);
		editor.commit();
	}
	
	//Twitterのoauth_token_secretを保存する
	public void setTwitterOauthTokenSecret(String secret) {
		Editor editor = pref.edit();
		editor.putString(TWITTER_OAUTH_TOKEN_SECRET_KEY, secret);
		editor.commit();
	}
	
	//Twitterと連携しているかを保存する
	public void setTwitterStatus(boolean status) {
		Editor editor = pref.edit();
		editor.putBoolean(TWITTER_STATUS_KEY, status);
		editor.commit();
	}
	
	
}
