/*
 * Holds process-wide settings in static fields that the app sets and then reads back through
 * getters. The shown CSTStorage, for example, builds its package data folder path from the package
 * name.
 */
package it.gm.common;

public class Const
{
	/**
	 * Release mode until setDebuggable is called.
	 */
	private static boolean debuggable = false;

	private static String app_folder_name = "";
	public static void setAppFolderName(String app_folder_name) {
		Const.app_folder_name = app_folder_name;
	}

	public static String getAppFolderName() {
		return app_folder_name;
	}

	/**
	 * Null until their setters run, unlike the folder and package names, which start as empty
	 * strings.
	 */
	private static String DropBox_AppKey;
	private static String DropBox_AppSecret;

	public static void setDropBoxAppKey(String key) {
		DropBox_AppKey = key;
	}

	public static String getDropBoxAppKey() {
		return DropBox_AppKey;
	}

	public static void setDropBoxAppSecret(String secret) {
		DropBox_AppSecret = secret;
	}

	public static String getDropBoxAppSecret() {
		return DropBox_AppSecret;
	}

	public static void setDebuggable(boolean value){
		// Logs the chosen mode on every call.
		Trace.ww("JApp = " + (value ? "DEBUG" : "RELEASE"));
		debuggable = value;
	}

	public static boolean isDebug() { return debuggable; }

	private static String app_package_name = "";
	public static void setAppPackageName(String value){
		app_package_name = value;
	}

	public static String getAppPackageName(){
		return app_package_name;
	}
}
