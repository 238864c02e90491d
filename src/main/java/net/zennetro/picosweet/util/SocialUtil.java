/*
 * Opens email or other apps to share a subject, text and an optional content URI string, where an
 * empty URI string means text only. Before any lookup, each sharing method stores its activity in
 * the static mActivity, which search_installed_appli reads the package manager from. The
 * send-style methods search for the target package among the activities that resolve the intent
 * and pin the intent to the match. When no match is found or the launch fails, they open an
 * install URL from ApplicationConfig. The line method skips the search and relies on catching
 * ActivityNotFoundException.
 */
package net.zennetro.picosweet.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.util.List;

public class SocialUtil {

    /**
     * Holds the last activity passed to a sharing method, so search_installed_appli and the
     * install fallbacks can reach it.
     */
    public static Activity mActivity = null;

    public static void email(Activity i_activity, String i_subject, String i_text) {
        email(i_activity, i_subject, i_text, "");
    }

    /**
     * The mailto: URI has no address, so the mail app asks for recipients. The attachment extra is
     * added only for a non-empty i_uri. There is no fallback here: if nothing handles the intent,
     * startActivity's exception reaches the caller.
     */
    public static void email(Activity i_activity, String i_subject, String i_text, String i_uri) {
        mActivity = i_activity;
        Intent intent = new Intent(Intent.ACTION_SENDTO);

        //画像添付
        intent.setType("application/image");

        Uri uri;
        uri = Uri.parse("mailto:");
        intent.setData(uri);

        intent.putExtra(Intent.EXTRA_SUBJECT, i_subject);
        intent.putExtra(Intent.EXTRA_TEXT, i_text);
        if ( ! i_uri.equals("") ) {
            uri = Uri.parse(i_uri);
            intent.putExtra(Intent.EXTRA_STREAM, uri);
        }
        i_activity.startActivity(intent);
    }

    public static void facebook(Activity i_activity, String i_subject, String i_text) {
        facebook(i_activity, i_subject, i_text, "");
    }

    /**
     * Text shares carry only EXTRA_TEXT and image shares carry only the stream, so i_text is not
     * sent with an image and i_subject is never used.
     */
    public static void facebook(Activity i_activity, String i_subject, String i_text, String i_uri) {
        mActivity = i_activity;
        Intent intent = new Intent(Intent.ACTION_SEND);
        Uri uri;
        // setPackage limits resolution to this one package, so queryIntentActivities in
        // search_installed_appli returns only its activities.
        intent.setPackage("com.facebook.katana");

        if ( i_uri.equals("") ) {
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, i_text);
        } else {
            intent.setType("image/*");
            uri = Uri.parse(i_uri);
            intent.putExtra(Intent.EXTRA_STREAM, uri);
        }
        boolean f;
        boolean started = false;
        // started stays false both when the package has no matching activity and when the launch
        // throws, and both cases lead to the install page.
        f = search_installed_appli(intent, "com.facebook.katana");
        if ( f ) {
            try {
                i_activity.startActivity(intent);
                started = true;
            } catch ( ActivityNotFoundException e ) {
                e.printStackTrace();
            }
        }
        if ( ! started ) {
            try {
                // An exception from the install launch is printed and swallowed, so the method
                // returns normally even when nothing opened.
                Uri in_uri = Uri.parse(ApplicationConfig.social_facebook_install_url);
                mActivity.startActivity(new Intent(Intent.ACTION_VIEW, in_uri));
            } catch ( Exception e ) {
                e.printStackTrace();
            }
        }
    }

    public static void instagram(Activity i_activity, String i_subject, String i_text) {
        instagram(i_activity, i_subject, i_text, "");
    }

    /**
     * Unlike the facebook method, no package is set on the intent, so search_installed_appli does
     * the package filtering alone. Subject and text are attached in both branches.
     */
    public static void instagram(Activity i_activity, String i_subject, String i_text, String i_uri) {
        mActivity = i_activity;
        Intent intent = new Intent(Intent.ACTION_SEND);
        Uri uri;

        if ( i_uri.equals("") ) {
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_SUBJECT, i_subject);
            intent.putExtra(Intent.EXTRA_TEXT, i_text);
        } else {
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_SUBJECT, i_subject);
            intent.putExtra(Intent.EXTRA_TEXT, i_text);
            uri = Uri.parse(i_uri);
            intent.putExtra(Intent.EXTRA_STREAM, uri);
        }

        boolean f;
        boolean started = false;
        f = search_installed_appli(intent, "com.instagram.android");
        if ( f ) {
            try {
                i_activity.startActivity(intent);
                started = true;
            } catch ( ActivityNotFoundException e ) {
                e.printStackTrace();
            }
        }
        if ( ! started ) {
            try {
                Uri in_uri = Uri.parse(ApplicationConfig.social_instagram_install_url);
                mActivity.startActivity(new Intent(Intent.ACTION_VIEW, in_uri));
            } catch ( Exception e ) {
                e.printStackTrace();
            }
        }
    }


    public static void line(Activity i_activity, String i_text) {
        line(i_activity, i_text, "");
    }

    public static void line(Activity i_activity, String i_text, String i_uri) {
        mActivity = i_activity;
        boolean started = false;
        Intent intent = new Intent(Intent.ACTION_VIEW);
        if ( i_uri.equals("") ) {
            Uri uri = Uri.parse("line://msg/text/" + i_text);
            intent.setData(uri);
        } else {
            Uri uri = Uri.parse("line://msg/image/" + i_uri );
            intent.setData(uri);
        }
        try {

            // Without a package search, a missing handler shows up only as
            // ActivityNotFoundException. The fallback below catches just that exception type,
            // unlike the install fallbacks in the facebook and instagram methods.
            mActivity.startActivity(intent);
            started = true;
        } catch ( ActivityNotFoundException e ) {
            e.printStackTrace();
        }
        if ( ! started ) {
            try {
                Uri in_uri = Uri.parse(ApplicationConfig.social_line_install_url);
                mActivity.startActivity(new Intent(Intent.ACTION_VIEW, in_uri));
            } catch ( ActivityNotFoundException ae ) {
                ae.printStackTrace();
            }
        }
    }

    public static void twitter(Activity i_activity, String i_subject, String i_text) {
        twitter(i_activity, i_subject, i_text, "");
    }

    public static void twitter(Activity i_activity, String i_subject, String i_text, String i_uri) {
        mActivity = i_activity;
        Intent intent = new Intent(Intent.ACTION_SEND);
        Uri uri;
        intent.setType("image/*");

        intent.putExtra(Intent.EXTRA_SUBJECT, i_subject);
        intent.putExtra(Intent.EXTRA_TEXT, i_text);
        if ( ! i_uri.equals("") ) {
            uri = Uri.parse(i_uri);
            intent.putExtra(Intent.EXTRA_STREAM, uri);
        }
        boolean f;
        boolean started = false;
        f = search_installed_appli(intent, "com.twitter.android");
        if ( f ) {
            try {
                i_activity.startActivity(intent);
                started = true;
            } catch ( ActivityNotFoundException e ) {
                e.printStackTrace();
            }
        }
        if ( ! started ) {
            try {
                Uri in_uri = Uri.parse(ApplicationConfig.social_twitter_install_url);
                mActivity.startActivity(new Intent(Intent.ACTION_VIEW, in_uri));
            } catch ( ActivityNotFoundException e ) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Returns true for the first activity of i_app_name that resolves i_intent. It sets the
     * component on the caller's intent, so startActivity targets that exact activity. mActivity
     * must already be set.
     */
    public static boolean search_installed_appli(Intent i_intent, String i_app_name) {
        // Flags of 0 return every activity that resolves the intent, in the package manager's
        // order. When none belongs to i_app_name, the intent is left unchanged and false is
        // returned.
        boolean f = false;
        PackageManager pm = mActivity.getPackageManager();
        List<ResolveInfo> activityList = pm.queryIntentActivities(i_intent, 0);

        for( ResolveInfo app : activityList) {
            if ( app.activityInfo.applicationInfo.packageName.equals(i_app_name) ) {
                ActivityInfo activity   = app.activityInfo;

                ComponentName componentName = new ComponentName(
                                                activity.applicationInfo.packageName, activity.name);

                // インテントに「ComponentName」を追加.
                i_intent.setComponent(componentName);
                // break keeps the first match, so if several activities of the package resolve the
                // intent, the returned order decides which one is targeted.
                f = true;
                break;
            }
        }
        return f;
    }

}
