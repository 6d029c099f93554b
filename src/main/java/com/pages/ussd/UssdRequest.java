/*
 * Builds the parameter maps the requests send: a USSD message, a cancel, two login variants and a
 * connection query, each in a new HashMap. The regular login encodes the token and password
 * together. It mixes them with mixPassword when VersionCheck.isUnlocked() is true and simply
 * concatenates them otherwise. The other login variant encodes the password alone.
 */
package com.pages.ussd;

import android.text.TextUtils;

import com.pages.log.Logger;
import com.pages.log.VersionCheck;
import com.sydalia.ui.UiUtils;

import java.util.HashMap;
import java.util.Map;

public class UssdRequest extends UssdPlaceholder {

    /* Send */

    public static final Map<String, String> buildSendParams(String message) {
        Logger.debug("send=" + message);

        Map<String, String> params = new HashMap<String, String>();
        params.put("send", message);
        return params;
    }

    /* Cancel */

    public static final Map<String, String> buildCancelParams() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("cancel", "1");
        return params;
    }

    /* Login */

    public static final Map<String, String> buildLoginParams(String rand, String user,
            String password) {
    	String pwd="";
    	
    	
       // With rand "abcdef" and password "pw", the unlocked branch encodes "abcpwdef" and the
       // other branch encodes "abcdefpw".
       if(VersionCheck.isUnlocked())
       	{
    	   pwd = UiUtils.encodeValue(mixPassword(rand,password));
       	}
       else
       		pwd = UiUtils.encodeValue(rand + password);
    	
        Map<String, String> params = new HashMap<String, String>();
        params.put("rand", rand);
        params.put("Name", user);
        params.put("password", pwd);
        return params;
    }
    
    // inserts the password after the first three characters of rand
    private static String mixPassword(String rand,String password)
    {
    	String ret="";
    	// An empty password gives an empty string. A null, empty or shorter-than-4 rand returns
    	// the password unchanged, so rand "abc" yields just the password.
    	if(TextUtils.isEmpty(password))
    		return ret;
    	if((TextUtils.isEmpty(rand))||(rand.length()<4))
    	{
    		return password;
    	}
    	ret = rand.substring(0,3)+password+rand.substring(3);
    	return ret;
    }
    
    public static final Map<String, String> buildLoginParamsHashed(String rand, String user,
            String password) {
    	String pwd="";
    	
    	
       	// The token is still sent as rand, but it does not go into the encoded password.
       	pwd = UiUtils.encodeValue(password);
    	
        Map<String, String> params = new HashMap<String, String>();
        params.put("rand", rand);
        params.put("Name", user);
        params.put("password", pwd);
        return params;
    }

    /* Connection */

    public static final Map<String, String> buildConnParams(int state) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("get", "1");
        // The state is sent as its decimal string, so 2 becomes "2".
        params.put("conn", String.valueOf(state));
        return params;
    }
}
