/*
 * Wraps one SharedPreferences file opened in private mode and one editor. Getters read the file
 * directly, while the put methods only stage values in the editor until save commits them; clear
 * and remove take a new editor from the file and commit at once.
 */
package tw.com.solnotec.foundation;

import android.content.Context;
import android.content.SharedPreferences;

public class Preferences {
    private SharedPreferences.Editor editor = null;
    private SharedPreferences sPreferences = null;

    public Preferences(Context con,String name){

        load(con, name);
    }

    public boolean contains(String key)
    {
        return sPreferences.contains(key);
    }

    public String getString(String key, String defValue)
    {
        return sPreferences.getString(key, defValue);
    }
    public void putString(String key, String value)
    {
        editor.putString(key, value);
    }
    public boolean getBoolean(String key, boolean defValue)
    {
        return sPreferences.getBoolean(key, defValue);
    }
    public void putBoolean(String key, boolean value)
    {
        editor.putBoolean(key, value);
    }

    public long getLong(String key, long defValue)
    {
        return sPreferences.getLong(key, defValue);
    }

    public void putLong(String key, long l)
    {
        editor.putLong(key, l);
    }


    public boolean load(Context con,String name)
    {
        boolean ret = false;
        try{
            // The file opens only if a reference is missing, so calling load again with another
            // name keeps the first file.
            if(sPreferences == null || editor == null){
                sPreferences = con.getSharedPreferences( name, Context.MODE_PRIVATE);
                editor = sPreferences.edit();
            }
            // An exception while opening is caught and leaves the result false.
            ret = true;
        }catch(Exception e){
            L.e(e);
        }

        return ret;
    }

    public void clear(Context con)
    {
        L.d("clear !!!");
        if(sPreferences!=null){
            editor = sPreferences.edit();
            editor.clear();
            editor.commit();
        }
    }

    public void remove(String key)
    {
        L.d("clear !!!");
        if(sPreferences!=null){
            editor = sPreferences.edit();
            editor.remove(key);
            editor.commit();
        }
    }

    public boolean save(){
        // Without an editor nothing can be committed, so false is returned.
        if(editor!=null)
            return editor.commit();
        else
            return false;
    }
}
