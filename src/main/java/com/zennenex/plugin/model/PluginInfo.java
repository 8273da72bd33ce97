/*
 * Built by PluginAPI.addLocalPlugin from the parsed APK and the caller's settings. The constructor
 * fills the install fields, while state, icon URL, game name and flag start as zero or null until
 * their setters are called.
 */
package com.zennenex.plugin.model;

/** One plugin known to the plugin system: what its APK says, where it is installed, and how it is shown. */
public class PluginInfo {
	private String packageName;
	private String name;
	private String version;
	private String apkPath;
	private String entry;
	private int type;
	private int isFullScreen;
	private String libDir;
	private int pid;
	private int state;
	private String iconUrl;
	private String gameName;
	private int flag;

	public PluginInfo(String packageName, String name, String version, String apkPath, String entry, int type,
			int isFullScreen, String libDir, int pid) {
		this.packageName = packageName;
		this.name = name;
		this.version = version;
		this.apkPath = apkPath;
		this.entry = entry;
		this.type = type;
		this.isFullScreen = isFullScreen;
		this.libDir = libDir;
		this.pid = pid;
	}

	public String getPackageName() {
		return packageName;
	}

	public String getName() {
		return name;
	}

	public String getVersion() {
		return version;
	}

	/**
	 * The fully qualified activity class that ItemClickListener launches inside the plugin's
	 * package.
	 */
	public String getEntry() {
		return entry;
	}

	public void setState(int state) {
		this.state = state;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public void setGameName(String gameName) {
		this.gameName = gameName;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}
}
