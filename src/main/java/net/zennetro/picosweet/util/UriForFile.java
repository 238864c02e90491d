/*
 * Builds a Uri for a local file. Up to KitKat it is a plain file Uri; on later versions it is a
 * content Uri from a FileProvider whose authority is the package name plus ".provider", which has
 * to match the provider declared for the app.
 */
package net.zennetro.picosweet.util;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import java.io.File;

public class UriForFile
{
    public static Uri get(Context ctx, File file)
    {
        Uri uri = null;
        
        if ( Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT)
        {
            uri = Uri.fromFile(file);
        }else
        {
            String provider = ctx.getPackageName()+".provider";
            uri = FileProvider.getUriForFile(ctx, provider, file);
        }            
        return uri;
    }
}
