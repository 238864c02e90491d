package net.zennetro.picosweet.util;

import android.net.Uri;
import android.os.Bundle;

public class UriParseHelper
{
    /**
     * Takes the credentials out of a URL's authority and returns a Bundle. It holds the URL
     * without them under "urlstr" and the credentials under "userpass", which is empty when the
     * authority has no '@'.
     */
    static public Bundle parseUserPass(String url)
    {
        String urlstr = url;
        String userpass = "";
        
        Uri uri = Uri.parse(url);
        String authority = uri.getAuthority();
        if ( null != authority)
        {
            int pos = authority.indexOf("@");
            if ( 0 <= pos) {
                String userInfo = authority.substring(0, pos);
                String userInfoAt = userInfo + "@";
                userpass = userInfo;
                urlstr = url.replace(userInfoAt, "");
            }
        }
        
        Bundle b = new Bundle();
        b.putString("urlstr", urlstr);
        b.putString("userpass", userpass);
        return b;
    }
}
