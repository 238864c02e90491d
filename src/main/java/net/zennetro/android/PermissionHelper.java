/*
 * Filters Android runtime permissions down to those not yet granted, and through checkAndRequest
 * asks the system for only those. isGranted and isDenied use the same filter, so a null context or
 * an empty list counts as fully granted. The answer to a request comes back to the activity with
 * the given requestCode.
 */
package net.zennetro.android;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Permission Api Helper
 *
 */
public class PermissionHelper {

	/**
	 * 許可・拒否中を判定し、未許可ならダイアログを出す
	 */
	public static void checkAndRequest(Activity activity, String[] permissions, int requestCode){
		if (activity == null) {
			return;
		}
		if (permissions == null || permissions.length == 0) {
			return;
		}

		// Checks run against the application context; when everything is already granted the
		// filtered array is empty and request returns without showing a dialog.
		permissions = PermissionHelper.check(activity.getApplicationContext(), permissions);
		request(activity, permissions, requestCode);
	}


	/**
	 * 許可判定
	 *
	 * @return true 全て許可あり
	 */
	public static boolean isGranted(Context context, String[] permissions){
		return !isDenied(context, permissions);
	}

	/**
	 * 拒否判定
	 *
	 * @return true 一つでも許可がない
	 */
	public static boolean isDenied(Context context, String[] permissions){
		permissions = check(context, permissions);
		// Any ungranted permission makes this true; for example, two requested with one missing
		// gives length 1.
		return permissions.length != 0;
	}

	/**
	 * パーミッション確認
	 *
	 * @return 未許可のパーミッション一覧
	 */
	private static String[] check(Context context, String[] permissions){
		if (context == null) {
			return new String[] {};
		}
		if (permissions == null || permissions.length == 0) {
			return new String[] {};
		}

		List<String> list = new ArrayList<>();
		for (String permission : permissions) {
			// Each permission is checked on its own, so duplicates in the input appear twice in
			// the result.
			if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
				list.add(permission);
			}
		}
		return list.toArray(new String[]{});
	}

	/**
	 * 指定パーミッションの許可をリクエスト
	 *
	 */
	private static void request(Activity activity, String[] permissions, int requestCode){
		if (permissions == null || permissions.length == 0) {
			return;
		}
		ActivityCompat.requestPermissions(activity, permissions, requestCode);
	}

}
