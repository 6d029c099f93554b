/*
 * Wraps one boolean in the default SharedPreferences under the key given at construction. It reads
 * as true until reset stores false, and isEnabled just returns readFlag.
 */
package com.sydalia.ui.Main;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PreferenceFlag
{
  Context context;
  String prefKey;
  
  public PreferenceFlag(Context _context, String _prefKey)
  {
    this.context = _context;
    this.prefKey = _prefKey;
  }
  
  public void reset()
  {
    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this.context);
    SharedPreferences.Editor editor = sp.edit();
    editor.putBoolean(this.prefKey, false);
    // commit writes synchronously, so a readFlag call right after this sees false.
    editor.commit();
  }
  
  public boolean isEnabled()
  {
    return readFlag();
  }
  
  public boolean readFlag()
  {
    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this.context);
    
    // With a default of true, a key that was never written counts as enabled.
    return sp.getBoolean(this.prefKey, true);
  }
}
