/*
 * Decides whether a deco URI string is being edited by reading its "tpl" query parameter and
 * comparing it with a fixed list of values.
 */
package net.zennetro.picosweet.util;

import android.net.Uri;

public class DecoStringUtil {
    public static boolean isBeingEdited(String i_deco_str) {
        boolean f = true;
        
        String[] noedit_arr={
                            "1|a||",
                            "1|a|;158:158;0;319:319;1:1;0,|",
                            "1|a|;158:158;0;319:319;1:1;0;,|",
                            };
        if(i_deco_str==null){
            f = false;
        } else {
            // Gives false when the input is null, has no "tpl" parameter, or its value exactly
            // equals one of the three listed strings; any other value gives true.
            String query = Uri.parse(i_deco_str).getQueryParameter("tpl");
            if(query != null){
                for(int i=0; i < noedit_arr.length; i++){
                    if(noedit_arr[i].equals(query)){
                        f = false;
                        break;
                    }
                }
            } else {
                f = false;
            }
        }
        return f;
    }
}
