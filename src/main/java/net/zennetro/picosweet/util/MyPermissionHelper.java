/*
 * Wraps PermissionHelper for two permissions, external storage write and camera, either one at a
 * time or as a pair through the shared PERMISSIONS array.
 */
package net.zennetro.picosweet.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;

import net.zennetro.android.PermissionHelper;

public class MyPermissionHelper {
    /**
     * The pair checked or requested together by isGranted, isDenied and checkAndRequest.
     */
    private static final String[] PERMISSIONS = {
	    Manifest.permission.WRITE_EXTERNAL_STORAGE
	    , Manifest.permission.CAMERA
    };
    
    public static boolean storageIsGranted(Context i_context) {
	String[] perms = { Manifest.permission.WRITE_EXTERNAL_STORAGE };
	return PermissionHelper.isGranted(i_context, perms);
    }
    public static boolean cameraIsGranted(Context i_context) {
	String[] perms = { Manifest.permission.CAMERA };
	return PermissionHelper.isGranted(i_context, perms);
    }
    public static boolean cameraIsDenied(Context i_context) {
	// Plain negation of the camera check, so it is false exactly when cameraIsGranted is true.
	return !cameraIsGranted(i_context);
    }
    
    public static boolean isGranted(Context i_context) {
	return PermissionHelper.isGranted(i_context, PERMISSIONS);
    }
    
    public static boolean isDenied(Context i_context) {
	// Delegates to PermissionHelper.isDenied rather than negating isGranted, so its answer when
	// only one of the two is granted depends on that helper.
	return PermissionHelper.isDenied(i_context, PERMISSIONS);
    }
    
    public static void checkAndRequest(Activity i_activity, int i_request_code) {
	// The request code is passed through unchanged; the activity compares it when the permission
	// result comes back.
	PermissionHelper.checkAndRequest(i_activity, PERMISSIONS, i_request_code);
    }
}
