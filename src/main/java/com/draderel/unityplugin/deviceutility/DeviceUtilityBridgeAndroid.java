/*
 * Gives Unity scripts Android device details and native UI through UnityPlayer.currentActivity.
 * Query methods return their values directly. Popups and clipboard writes are queued onto the
 * activity's UI thread with runOnUiThread. Button taps reach Unity by UnitySendMessage to the
 * DeviceUtility Receiver object, and the popup callback carries the caller's cookie so Unity can
 * tell dialogs apart. Logging happens only while debugLogEnabled is set.
 */
package com.draderel.unityplugin.deviceutility;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.util.Locale;

public class DeviceUtilityBridgeAndroid implements DialogInterface.OnClickListener{

private final String CALLBACK_RECEIVER_NAME = "DeviceUtility Receiver";
	
    private final String CALLBACK_alertViewDidDismissWithButtonIndex  = "_callback_alertViewDidDismissWithButtonIndex";
    
    /**
     * Separates the cookie from the button index in popup callbacks.
     */
    private final String PARAMETER_SEPARATOR                          = ";";
    
    public boolean debugLogEnabled 									  = false;
	
	private void log(String str)
	{
		if (debugLogEnabled) {
			Log.i("DeviceUtility Android Bridge", str);
		}
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) 
	{
		log("onClick");
		// Sends only the button index, with no cookie, unlike the popup runnable's listener.
		UnityPlayer.UnitySendMessage(CALLBACK_RECEIVER_NAME, CALLBACK_alertViewDidDismissWithButtonIndex, String.format("%d", which));
	}
	
	public void setDeviceUtilityDebugEnabled(boolean val)
	{
		// The flag is set before logging, so turning debug on logs this call and turning it off
		// does not.
		debugLogEnabled = val;
		log("setDeviceUtilityDebugEnabled");
	}
	
	public String getUserDataPath()
	{
		log("getUserDataPath");
		return UnityPlayer.currentActivity.getFilesDir().getAbsolutePath();
	}
	
	public String getCachePath()
	{
		log("getCachePath");
		return UnityPlayer.currentActivity.getCacheDir().getAbsolutePath();
	}
	
	public String getDeviceIdentifier()
	{
		log("getDeviceIdentifier");
       return Settings.Secure.getString(UnityPlayer.currentActivity.getApplicationContext().getContentResolver(),Settings.Secure.ANDROID_ID);
	}
	
	public String getBundleVersion()
	{
		log("getBundleVersion");
		Context context = UnityPlayer.currentActivity.getApplicationContext();
		PackageInfo pinfo = null;
		
		try {
			pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			// Returns null when the package lookup fails, while getAndroidVersionCode returns 0 in
			// the same case.
			return null;
		}
		
		return pinfo.versionName;
	}
	
	public String getLocale()
	{
		log("getLocale");
		Locale deviceLocale = Locale.getDefault();
		String iso639Language = deviceLocale.getLanguage();
		// Folds case with Locale.US so the result does not depend on the device's own case rules,
		// such as the Turkish dotted i.
		iso639Language = iso639Language.toLowerCase(Locale.US);
		String locale = "";
		
		// Uses only two-letter codes: en with US gives "en-US", en with no country gives "en", and
		// a three-letter language gives the empty string.
		if (iso639Language.length() == 2)
		{
			locale = iso639Language;
			String iso3166Country = deviceLocale.getCountry();
			iso3166Country = iso3166Country.toUpperCase(Locale.US);
			if (iso3166Country.length() == 2)
			{
				locale = iso639Language + "-" + iso3166Country;
			}
		}
		return locale;
	}
	
	public String getOSVersion()
	{
		log("getOSVersion");
		return android.os.Build.VERSION.RELEASE;
	}
	
	public void showNativePopup(int cookie, String title, String message, String dismissButton, String positiveButton, String negativeButton)
	{
		log("showNativePopup");
		// The dialog must be built on the UI thread, so this call returns before the popup
		// appears.
		UnityPlayer.currentActivity.runOnUiThread(new NativePopupRunnable(cookie, title, message, dismissButton, positiveButton, negativeButton));
	}
	
	private class NativePopupRunnable implements Runnable, DialogInterface.OnClickListener {
		private int _cookie          = 0;
		private String _title          = null;
		private String _message        = null;
		private String _dismissButton  = null;
		private String _positiveButton = null;
		private String _negativeButton = null;

		public NativePopupRunnable(int cookie, String title, String message, String dismissButton, String positiveButton, String negativeButton) {
			_cookie = cookie;
			_title          = title;
			_message        = message;
			_dismissButton  = dismissButton;
			_positiveButton = positiveButton;
			_negativeButton = negativeButton;
		}

		@Override
		public void run() {

			AlertDialog.Builder builder = new AlertDialog.Builder(UnityPlayer.currentActivity);
			builder.setTitle(_title);
			builder.setMessage(_message);
			// The dismiss label becomes the negative button and the negative label becomes the
			// neutral button. By the DialogInterface constants, Unity then gets -2 for dismiss, -1
			// for positive and -3 for the negative label.
			builder.setNegativeButton(_dismissButton, this);
			// A back press cancels the dialog without a button click, so no callback reaches Unity
			// in that case.
			builder.setCancelable(true);
	
			// The positive and negative buttons are optional, and a null label leaves that button
			// out.
			if (_positiveButton != null){
				builder.setPositiveButton(_positiveButton, this);
			}
			
			if (_negativeButton != null){
				builder.setNeutralButton(_negativeButton, this);
			}

			builder.show();
		}
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			log("onClick");
			// Sends the cookie, the separator and the index, so cookie 7 with the dismiss button
			// gives "7;-2".
			UnityPlayer.UnitySendMessage(CALLBACK_RECEIVER_NAME, CALLBACK_alertViewDidDismissWithButtonIndex, String.format("%d%s%d", _cookie, PARAMETER_SEPARATOR, which));
		}
	}
	
	public int getDeviceFreeMemory()
	{
		ActivityManager activityManager = (ActivityManager) UnityPlayer.currentActivity.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
		activityManager.getMemoryInfo(memoryInfo);
		// availMem is in bytes, so dividing by 1048576 gives whole mebibytes, truncated; for
		// example, 1,610,612,736 bytes gives 1536.
		long availableMegs = memoryInfo.availMem / 1048576L;
		return (int) availableMegs;
	}
	
	public void setDeviceClipBoard(final String text) {
		// The clipboard write also runs on the UI thread, after this call returns.
		UnityPlayer.currentActivity.runOnUiThread(new SetDeviceClipBoardRunnable(text));
	}
	
	private class SetDeviceClipBoardRunnable implements Runnable {
		
		private String _text = null;
		
		public SetDeviceClipBoardRunnable(String text) {
			_text = text;
		}
		
		@Override
		public void run() {
			ClipboardManager clipboard = (ClipboardManager)UnityPlayer.currentActivity.getSystemService(Context.CLIPBOARD_SERVICE); 
			// Skips the write when the clipboard service is unavailable or the text is null.
			if (clipboard != null && _text != null) {
				clipboard.setText(_text);
			}
		}
		
	}
	
	public String getAndroidExternalSavePath()
	{
		log("getAndroidExternalSavePath");
		File root = UnityPlayer.currentActivity.getExternalFilesDir(null);
		// getExternalFilesDir returns null when shared storage is unavailable, and that null is
		// passed back to Unity.
		return (root != null)? root.getAbsolutePath() : null;
	}
	
	public int getAndroidApiLevel() 
	{
		log("getAndroidApiLevel");
		return android.os.Build.VERSION.SDK_INT;
	}
	
	public int getAndroidVersionCode()
	{
		log("getAndroidVersionCode");
		Context context = UnityPlayer.currentActivity.getApplicationContext();
		PackageInfo pinfo = null;
		
		try {
			pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			// Returns 0 when the package lookup fails.
			return 0;
		}
		
		return pinfo.versionCode;
	}
}
