/*
 * Produces a per-device identifier once per process and keeps it in a static field that
 * getCorpUDID hashes. init first tries to read a shared value from another package's preferences,
 * and writes a newly generated value there if none is found; any failure falls back to local
 * generation. Local generation uses the Android ID when it is long enough and is not one excluded
 * value. Otherwise it uses a random UUID hashed with MD5, persisted to a cache-dir file and, when
 * external storage is mounted, to a file there too, so later runs read it back. init must run
 * before getCorpUDID.
 */
package com.ralrelia.lib_core.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.provider.Settings;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

/**
 * <p>
 *     An alternative for Android unique device ID
 * </p>
 */
public class OpenUDID {
    public static final String TAG = "OpenUDID";
    public static final String PREF_KEY = "openudid";
    public static final String PREFS_NAME = "openudid_prefs";
    public static final String FILE_NAME = ".uuid_deviceId";
    /**
     * Null until init runs; every other method reads or sets this single shared value.
     */
    private static String _openUdid;

    /**
     * Generate the OpenUDID.
     * @param context
     */
    public static void init(Context context) {
        // Skips all work once an identifier exists, so the value stays fixed for the process.
        if (_openUdid == null) {
            try {
                //search for other OpenUDID clients (with the same sharedId), using the toughest method possible
                final SharedPreferences friendPrefs = context.createPackageContext("net.openudid.android", Context.CONTEXT_IGNORE_SECURITY)
                        .getSharedPreferences(PREFS_NAME, Context.MODE_WORLD_READABLE);
                if (friendPrefs != null) {
                    _openUdid = friendPrefs.getString(PREF_KEY, null);

                    // The generated value is kept in _openUdid and also written into the other
                    // package's file, so a later init reads it back.
                    if (_openUdid == null) {
                        //no other client installed : generate the OpenUDID and save it to the Preferences file
                        generateOpenUDIDInContext(context);
                        final SharedPreferences.Editor editor = friendPrefs.edit();
                        editor.putString(PREF_KEY, _openUdid);
                        editor.commit();

                    }
                } else {
                    //no shared Prefs : fallback to manager
                    generateOpenUDIDInContext(context);
                }
            } catch (Exception e) {
                // Any failure, such as that package not being installed, leads to local generation
                // only, and nothing is written to the shared file.
                generateOpenUDIDInContext(context);
            }
        }
    }

    /**
     * 
     * @param id 三方的标记，比如talkingdata
     */
    public static String getCorpUDID(String id) {
        // With no id, or an id equal to the identifier, returns the plain MD5 of the identifier.
        // Otherwise it hashes "id.identifier", e.g. id "abc" and identifier "x1" give
        // md5("abc.x1"), so each id gets a different value for the same device.
        if (id == null || id.equals(_openUdid)) {
            return md5(_openUdid);
        }
        return md5(String.format("%s.%s", id, _openUdid));
    }

    /**
     * Generate an OpenUDID based on android ID or a pseudo/random generator.
     * @param context Context to use.
     */
    private static void generateOpenUDIDInContext(Context context) {
    	String androidId = Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);
        // A null Android ID becomes an empty string, so the length test below fails and a random
        // identifier is used.
        androidId = androidId == null ? "" : androidId.toLowerCase();

        // Accepts the Android ID only when it is longer than 14 characters and differs from the
        // one excluded constant.
        if (androidId.length() > 14 && !androidId.equals("9774d56d682e549c")) {
            _openUdid = androidId;
        } else {
            generateRandomNumber(context);
        }
    }

    /**
     * Returns the digest as 32 upper-case hex characters, or an empty string if MD5 is
     * unavailable.
     */
    private static String md5(String str) {
        byte[] digest = null;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            digest = md.digest(str.getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        if (digest == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(2*digest.length);
        for(byte b : digest){
            // Pads bytes below 0x10 with a leading zero so each byte yields exactly two
            // characters; e.g. 0x0A gives "0A" after upper-casing, not "A".
            if ((b&0xff)<0x10) {
                sb.append("0");
            }
            sb.append(Integer.toHexString(b&0xff));
        }
        return sb.toString().toUpperCase();
    }

    /** Generate a new OpenUDID.
     *
     * @param context
     */
    private static void generateRandomNumber(Context context){
    	final String uuid = readUUID(context);
        // A value found in a file is reused, so the random identifier survives restarts. Only when
        // none is found is a new one made and written out.
        if (uuid != null && uuid.length() > 0) {
        	_openUdid = uuid;
        }else{
        	_openUdid = md5(UUID.randomUUID().toString());
        	writeUUID(context);
        }
    	
    }

    /**
     * 写入uuid文件（SD卡和缓存目录）
     *
     * @param context Execution context
     */
    private static void writeUUID(Context context) {
    	// Always writes the cache-dir copy; the external copy is written only when storage is
    	// mounted.
    	File root = context.getCacheDir();
    	File file = new File(root.getAbsolutePath(), FILE_NAME);
    	writeUUID(file);
    	
    	//SD卡已挂载时额外写入SD卡
    	if(!Environment.getExternalStorageState().equals(
			    Environment.MEDIA_MOUNTED)) {
			return;
		}
    	root = Environment.getExternalStorageDirectory();
    	file = new File(root.getAbsolutePath(), FILE_NAME);
    	writeUUID(file);
    	
    }

    /**
     * 写UUID具体实现
     * 
     * @param file
     */
    private static void writeUUID(File file){
    	BufferedWriter bw = null;
		try {
			// FileWriter truncates the file, so each write replaces any earlier identifier.
			bw = new BufferedWriter(new FileWriter(file), 1024);
			bw.write(_openUdid);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (bw != null) {
				try {
					bw.flush();
					bw.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
    }
    
    /**
     * 从缓存文件读取UUID(SD卡和缓存目录)
     * 
     * @param context
     * @return
     * 
     */
    private static String readUUID(Context context) {
    	// Prefers the cache-dir file, and falls back to external storage only when that file is
    	// missing and storage is mounted.
    	File root = context.getCacheDir();
    	File file = new File(root.getAbsolutePath(), FILE_NAME);
    	
    	if (!file.exists()) {
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				root = Environment.getExternalStorageDirectory();
				file = new File(root.getAbsolutePath(), FILE_NAME);
			}
		}

		StringBuffer fileContent = new StringBuffer();
		BufferedReader br = null;
		try {
			// If neither file exists, the FileReader throws, which is caught and leads to a null
			// return. Lines are joined without separators, so a file written by writeUUID reads
			// back as the single stored value.
			br = new BufferedReader(new FileReader(file));
			String lineStr = "";
			while ((lineStr = br.readLine()) != null) {
				fileContent.append(lineStr);
			}
			return fileContent.toString();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
    	return null;
    }
}
