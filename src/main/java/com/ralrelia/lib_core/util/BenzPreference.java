/*
 * Keeps app settings in one SharedPreferences file, named by mMainPre, behind a process-wide
 * singleton, so callers read and write strings, booleans, ints, longs and serializable objects by
 * key. Every keyed accessor first resolves the file through getDefaultSharedPreferences, and falls
 * back to the caller's default or does nothing when that returns null. Strings can pass through
 * AES on the way in and out. Objects are Java-serialized, Base64-encoded and stored as encrypted
 * strings, so getObject reads back what putObject wrote. Writes use commit, so they finish before
 * the method returns.
 */
package com.ralrelia.lib_core.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;

public class BenzPreference {

    public static final String TAG = BenzPreference.class.getName();

    /**
     * Created on the first getInstance call; later calls return it and ignore their context
     * argument.
     */
    private static BenzPreference INSTANCE;

    private Context mContext;

    /**
     * Name of the file used by every keyed accessor; the constructor appends the upper-cased
     * package name, e.g. package com.example.app gives BENZ_PRE_MAIN_COM.EXAMPLE.APP.
     */
    private String mMainPre = "BENZ_PRE_MAIN";

    private BenzPreference(Context context){
        this.mContext = context;
        mMainPre = mMainPre + "_" + context.getPackageName().toUpperCase();
    }

    public static BenzPreference getInstance(Context context){
        if(INSTANCE == null){
            INSTANCE = new BenzPreference(context);
        }
        return INSTANCE;
    }

    /**
     * Switches all later reads and writes to another file, and data in the old file stays there.
     * Passing null makes getDefaultSharedPreferences return null, so getters return their defaults
     * and setters do nothing.
     */
    public void setMainPre(String mainPre){
        this.mMainPre = mainPre;
    }


    public String getString(String tag){
        return getString(tag,"",false);
    }

    public String getString(String tag,boolean encrypt){
        return getString(tag,"",encrypt);
    }

    /**
     * Returns def when the file is unavailable or the stored value is empty according to BenzIs.
     * The "" fallback in sp.getString means a missing key is treated like a stored empty string.
     * Only non-empty values reach AES.decrypt.
     */
    public String getString(String tag,String def,boolean encrypt){
        SharedPreferences sp = getDefaultSharedPreferences();
        if(sp == null){
            return def;
        }
        String dest = sp.getString(tag,"");
        if(BenzIs.getInstance().isEmpty(dest)){
            return def;
        }
        return encrypt ? AES.decrypt(mContext,dest) : dest;
    }

    public void putString(String tag,String value){
        putString(tag,value,false);
    }

    /**
     * With encrypt true the AES output is what gets stored, so the value must be read back through
     * getString with encrypt true.
     */
    public void putString(String tag,String value,boolean encrypt){
        SharedPreferences sp = getDefaultSharedPreferences();
        if(sp == null){
            return;
        }
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(tag,encrypt ? AES.encrypt(mContext,value) : value);
        editor.commit();
    }

    public boolean getBoolean(String tag){
        return getBoolean(tag,false);
    }

    public boolean getBoolean(String tag,boolean def){
        SharedPreferences sp = getDefaultSharedPreferences();
        if(sp == null){
            return def;
        }
        return sp.getBoolean(tag,def);
    }

    public void putBoolean(String tag,boolean value){
        SharedPreferences sp = getDefaultSharedPreferences();
        if(sp == null){
            return;
        }
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(tag,value);
        editor.commit();
    }

    /**
     * Returns 0 both for a missing key and when the file is unavailable; the two-argument form
     * lets a caller pick a different default.
     */
    public int getInt(String tag){
        SharedPreferences sp = getDefaultSharedPreferences();
        if(sp == null){
            return 0;
        }
        return sp.getInt(tag,0);
    }

    public int getInt(String tag, int def) {
        SharedPreferences sp = getDefaultSharedPreferences();
        if(sp == null){
            return def;
        }
        return sp.getInt(tag,def);
    }

    public void putInt(String tag,int value){
        SharedPreferences sp = getDefaultSharedPreferences();
        if(sp == null){
            return;
        }
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(tag,value);
        editor.commit();
    }

    public long getLong(String tag){
        SharedPreferences sp = getDefaultSharedPreferences();
        if(sp == null){
            return 0;
        }
        return sp.getLong(tag,0);
    }

    public void putLong(String tag,long value){
        SharedPreferences sp = getDefaultSharedPreferences();
        if(sp == null){
            return;
        }
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong(tag,value);
        editor.commit();
    }

    /**
     * Reverses putObject: it decrypts the stored string, Base64-decodes it and deserializes it.
     * Returns null when the key is missing, when the decrypted value is empty, or when the stream
     * cannot be opened or its first object cannot be read, because those exceptions are only
     * printed.
     */
    public Object getObject(String tag){
        ByteArrayInputStream bais = null;
        ObjectInputStream ois = null;
        Object object = null;

        SharedPreferences sp = getDefaultSharedPreferences();
        if(sp == null){
            return null;
        }
        // putObject stores the value through the encrypting putString, so it is decrypted here.
        String temp = getString(tag,true);
        if(BenzIs.getInstance().isEmpty(temp)){
            return null;
        }

        try {
            byte[] base64Bytes = Base64.decode(temp, Base64.DEFAULT);
            bais = new ByteArrayInputStream(base64Bytes);
            ois = new ObjectInputStream(bais);

            // read until the end of the stream, keeping the last object
            while (true){
                try {
                    object = ois.readObject();
                } catch (EOFException e) {
                    break;
                }
            }
        } catch (EOFException e) {
            // empty stream: nothing stored
        } catch (StreamCorruptedException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } finally {
            if(ois != null){
                try {
                    ois.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            try {
                if(bais != null){
                    bais.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return object;
    }

    /**
     * Does nothing for a null object. A non-serializable object makes writeObject throw an
     * IOException, which is printed; temp then stays empty and putString still runs with that
     * empty string through AES.encrypt.
     */
    public void putObject(String tag,Object object){
        SharedPreferences sp = getDefaultSharedPreferences();
        if(sp == null || object == null){
            return;
        }
        ByteArrayOutputStream baos = null;
        ObjectOutputStream oos = null;
        String temp = "";

        try {
            baos = new ByteArrayOutputStream();
            oos = new ObjectOutputStream(baos);
            oos.writeObject(object);
            // Base64.DEFAULT inserts line breaks, which the matching Base64.decode in getObject
            // accepts.
            byte[] base64Bytes = Base64.encode(baos.toByteArray(),Base64.DEFAULT);
            temp = new String(base64Bytes);
        } catch (IOException e) {
            e.printStackTrace();
        }finally {
            try {
                if(oos != null){
                    oos.close();
                }
                if(baos != null){
                    baos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Stored encrypted, which is why getObject reads with encrypt set to true.
        putString(tag,temp,true);
    }

    /**
     * Checks for the key only in the main file, whatever type its value has.
     */
    public boolean containsByTag(String tag){
        SharedPreferences sp = getDefaultSharedPreferences();
        if(sp == null){
            return false;
        }
        return sp.contains(tag);
    }

    public void clearByTag(String tag){
        SharedPreferences sp = getDefaultSharedPreferences();
        if(sp == null){
            return;
        }
        SharedPreferences.Editor editor = sp.edit();
        editor.remove(tag);
        editor.commit();
    }

    /**
     * Removes every key in the file currently named by mMainPre.
     */
    public void clear(){
        clearByPre(mMainPre);
    }

    /**
     * Can empty any preferences file by name; a null name does nothing.
     */
    public void clearByPre(String pre){
        SharedPreferences sp = getSharedPreferences(pre);
        if(sp == null){
            return;
        }
        SharedPreferences.Editor editor = sp.edit();
        editor.clear();
        editor.commit();
    }


    /**
     * Returns null only when the context or the file name is null, and every keyed accessor relies
     * on that null to pick its default.
     */
    public SharedPreferences getDefaultSharedPreferences(){
        if(mContext != null && mMainPre != null){
            return mContext.getSharedPreferences(mMainPre,Context.MODE_PRIVATE);
        }
        return null;
    }

    public SharedPreferences getSharedPreferences(String pre){
        if(mContext != null && pre != null){
            return mContext.getSharedPreferences(pre,Context.MODE_PRIVATE);
        }
        return null;
    }
}
