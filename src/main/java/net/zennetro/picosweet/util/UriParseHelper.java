package net.zennetro.picosweet.util;

import android.net.Uri;
import android.os.Bundle;

public class UriParseHelper
{
    static public Bundle parseUserPass(String url)
    {
        String urlstr = url;
        String userpass = "";
        
        Uri uri = Uri.parse(url);
        String ss = uri.getAuthority();
        if ( null != ss)
        {
            int pos = ss.indexOf("@");
            if ( 0 <= pos) {
                String s1 = ss.substring(0, pos);
                String tmp = s1 + "@";
                userpass = s1;
                urlstr = url.replace(tmp, "");
            }
        }
        
        Bundle b = new Bundle();
        b.putString("urlstr", urlstr);
        b.putString("userpass", userpass);
        return b;
    }
}
