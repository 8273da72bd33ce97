/*
 * Classifies the device's SIM operator as one of the SIM_TYPE constants. getSimCardType checks, in
 * order, the READ_PHONE_STATE permission, airplane mode and SIM readiness. It then takes an
 * operator code and matches its first five digits. Every TelephonyManager call goes through
 * invokeTelephonyManagerMethod, which looks up the service and the method reflectively and returns
 * null on any exception.
 */
package com.ixlavik.android.dark.item;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.ixlavik.lib.utils.LogUtil;

import java.lang.reflect.Method;

public class SimCardTypeUtils {
	public static final int SIM_TYPE_CMCC = 1; // 移动
	public static final int SIM_TYPE_UNICOM = 2; // 联通
	public static final int SIM_TYPE_TELECOM = 3; // 电信
	public static final int SIM_TYPE_AIRPLANE = 4; // 手机处于手机的飞行模式
	public static final int SIM_TYPE_UNKNOWN = -1; // SIM卡不合法

	/**
	 * The permission is checked through PackageManager for this app's own package; only
	 * PERMISSION_GRANTED counts.
	 */
	public static boolean checkPermission(Context context,
			String permissionName) {
		PackageManager pm = context.getPackageManager();
		String pkg = context.getPackageName();
		return pm.checkPermission(permissionName, pkg) == PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * Airplane mode returns SIM_TYPE_AIRPLANE before any SIM check, so even a ready SIM is not
	 * classified while it is on.
	 */
	public static int getSimCardType(Context context) {
		if (!checkPermission(context, Manifest.permission.READ_PHONE_STATE)) {
			return SIM_TYPE_UNKNOWN;
		}

		if (isAirplaneMode(context)) {
			LogUtil.d("info", "手机开启勒飞行模式");
			return SIM_TYPE_AIRPLANE;
		}

		// On the one device matched by isHuaweiP6, readiness is judged by a line number being
		// present instead of by getSimState.
		if (isHuaweiP6()) {
			if (!availableSim(context)) {
				return SIM_TYPE_UNKNOWN;
			}
		} else {
			int state = (Integer) invokeTelephonyManagerMethod("getSimState",
					context);
			if (state != TelephonyManager.SIM_STATE_READY) {
				return SIM_TYPE_UNKNOWN;
			}
		}

		// Tries the subscriber ID, then the network operator, then the SIM operator, and uses the
		// first non-empty value. Example: "460011234567890" starts with "46001", so the result is
		// SIM_TYPE_UNICOM.
		String simOperator = (String) invokeTelephonyManagerMethod(
				"getSubscriberId", context);
		if (TextUtils.isEmpty(simOperator)) {
			simOperator = (String) invokeTelephonyManagerMethod(
					"getNetworkOperator", context);
			if (TextUtils.isEmpty(simOperator)) {
				simOperator = (String) invokeTelephonyManagerMethod(
						"getSimOperator", context);
				if (TextUtils.isEmpty(simOperator)) {
					return SIM_TYPE_UNKNOWN;
				}
			}
		}

		// Values shorter than 5 characters cannot hold the prefixes below. This check also keeps
		// substring(0, 5) in range.
		if (TextUtils.isEmpty(simOperator) || simOperator.length() < 5) {
			return SIM_TYPE_UNKNOWN;
		}

		// Codes match as the prefix (MCC and MNC). A value starting with "00000"
		// also counts as SIM_TYPE_CMCC.
		if (simOperator.startsWith("46000") || simOperator.startsWith("46002")
				|| simOperator.startsWith("46007")
				|| simOperator.substring(0, 5).contains("00000")) {
			return SIM_TYPE_CMCC;
		}

		if (simOperator.startsWith("46001") || simOperator.startsWith("46006")) {
			return SIM_TYPE_UNICOM;
		}

		if (simOperator.startsWith("46003") || simOperator.startsWith("46005")) {
			return SIM_TYPE_TELECOM;
		}
		return SIM_TYPE_UNKNOWN;
	}
     
	/*
	 * 判断是否为华为P6机型
	 */
	private static boolean isHuaweiP6() {
		boolean result = false;
		String model = Build.MODEL;
		String brand = Build.BRAND;
		// Brand and model must both match exactly, including case.
		if ("Huawei".equals(brand) && "HUAWEI P6-C00".equals(model)) {
			result = true;
		}
		return result;
	}
    /*
     * 判断是否是飞行模式
     */
	public static boolean isAirplaneMode(Context context) {
		// An unset setting reads as 0. Only the value 1 counts as airplane mode.
		int airplaneMode = Settings.System.getInt(
				context.getContentResolver(),
				Settings.System.AIRPLANE_MODE_ON, 0);
		return airplaneMode == 1;
	}
    /*
     * 简化telephonyManager调用的方法
     */
	private static Object invokeTelephonyManagerMethod(String methodName,
			Context cxt) {
		Object result = null;
		try {
			Method method = Context.class.getMethod("getSystemService",
					String.class);
			Object manager = method.invoke(cxt, Context.TELEPHONY_SERVICE);

			Method managerMethod = manager.getClass().getMethod(methodName);
			result = managerMethod.invoke(manager);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/*
	 * 判断手机号是否存在
	 */
	public static boolean availableSim(Context context) {
		boolean isExist = false;
		if (checkPermission(context, Manifest.permission.READ_PHONE_STATE)) {
			Object lineNumber = invokeTelephonyManagerMethod("getLine1Number",
					context);

			if (lineNumber != null) {
				isExist = true;
			}
		}
		return isExist;
	}
}
