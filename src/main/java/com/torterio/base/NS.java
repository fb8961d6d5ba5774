/*
 * Static helpers shared across the app: typed read and write of the default SharedPreferences, an
 * external storage check, a Locale built from the stored language code, and duration formatting.
 * Recordings get names from getNewRecordingName, which uses the PK_RECORDING_COUNT preference as a
 * counter between calls and probes the disk to skip names already taken. getTempSnipFileName
 * separately builds a timestamped .amr path under a temp folder on external storage.
 */
package com.torterio.base;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;

import com.torterio.base.utils.FileUtils;
import com.torterio.base.utils.StringUtils;
import com.torterio.core.AppRuntime;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.Locale;

public class NS {
	public static final boolean DEBUG = false;
	public static final String TAG = "SoundRecorder";

	/**
	 * Keys into the default shared preferences, used with the saveOption and loadOption helpers
	 * below.
	 */
	public static final String PK_DIR_PATH = "pk_dir_path";
	public static final String PK_UPDATE_NOTICE = "pk_update_notice";
	public static final String PK_RECORDING_FORMAT = "pk_recording_format";
	public static final String PK_LANGUAGE = "pk_language";
	public static final String PK_RED_POINT = "pk_puzzle_red_point";
	public static final String PK_VERSION_CODE = "pk_version_code";
	public static final String PK_RECORDING_COUNT = "pk_recording_count";

	public static final String URL_TORTERIO = "http://soundlab.example";
	public static final String URL_FACEBOOK = "http://facebook.com/examplepage";
	public static final String URL_TWITTER = "http://twitter.com/examplepage";
	public static final String MIMETYPE_AMR = "audio/amr";
	public static final String MIMETYPE_MPEG = "audio/mpeg";
	public static final String DIR_RECORDER = "/torterio/recorder";
	public static final String DIR_SDCARD = "/sdcard";

    public static final String MAILTO_SUPPORT = "mailto:support@soundlab.example";
	
	/**
	 * Codes stored under PK_LANGUAGE; getLocale maps each to a Locale, and LANGUAGE_AUTO or any
	 * unlisted code falls back to the device default.
	 */
	public static final int LANGUAGE_AUTO = 0;
	public static final int LANGUAGE_EN = 1;
	public static final int LANGUAGE_PT_BR = 2;
	public static final int LANGUAGE_ZH_SC = 3;
	public static final int LANGUAGE_ZH_TC = 4;
	public static final int LANGUAGE_ES = 5;
	public static final int LANGUAGE_DE = 6;
	public static final int LANGUAGE_RU = 7;
	public static final int LANGUAGE_FR = 8;

	public static final String BLANK = "";
	public static final String SEMICOLON = ";";
	public static final String CHAR_SLASH = "/";
    public static final String CHAR_UNDERLINE = "_";
	/**
	 * Read once when the class loads; getTempSnipFileName builds its temp folder under this path.
	 */
	public static final String SDCardPath = Environment.getExternalStorageDirectory().getAbsolutePath();
	public static final String EXTENSION_AMR = ".amr";

	public static final String ALBUM = "Soundlab Works";
    public static final String ARTIST = "Sound Recorder";
	public static final String EXTRA_COMMAND = "command";
    public static final String COMMAND_PAUSE = "button_play_normal";

	public static final String INTERSTITIAL_AD_ID = "ca-app-pub-0000000000000000/0000000000";

	/**
	 * The body is empty, so calls to log produce no output.
	 */
	public static final void log(String msg) {
	}
	
	/**
	 * commit() writes synchronously before returning, so a load made right after sees the new
	 * value.
	 */
	public static void saveOptionBoolean(Context context, String key, Boolean value) {
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		final SharedPreferences.Editor edit = prefs.edit();
		edit.putBoolean(key, value);
		edit.commit();
	}
	
	public static void saveOptionInt(Context context, String key, int value) {
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		final SharedPreferences.Editor edit = prefs.edit();
		edit.putInt(key, value);
		edit.commit();
	}
	
	/**
	 * Returns 0 when the key is absent, which for PK_LANGUAGE means LANGUAGE_AUTO and for
	 * PK_RECORDING_COUNT makes numbering start at 1.
	 */
	public static int loadOptionInt(Context context,String key) {
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		return prefs.getInt(key, 0);
	}
	
	public static void saveOptionString(Context context, String key, String value) {
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		final SharedPreferences.Editor edit = prefs.edit();
		edit.putString(key, value);
		edit.commit();
	}
	
	/**
	 * An absent key yields BLANK, not null.
	 */
	public static String loadOptionString(Context context, String key) {
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		return prefs.getString(key, BLANK);
	}

	/**
	 * Any exception while querying the state is swallowed and reported as not mounted.
	 */
	public static boolean isExternalStorageMounted() {
        boolean retValue = false;
        try {
            final String state = Environment.getExternalStorageState();
            if (state.equals(Environment.MEDIA_MOUNTED)) {
                retValue = true;
            }
        } catch (Exception ex) {
        }
		return retValue;
	}

    /**
     * The transition is applied only when SDK_INT is above 4, that is API level 5 or newer; on
     * older levels the call does nothing.
     */
    public static void overridePendingTransition(Activity a, int in, int out) {
        // new API need 5 above (Android 2.0 above)
        if (Build.VERSION.SDK_INT > 4) {
            new Object() {
                public void overridePendingTransition(Activity target, int in, int out) {
                    target.overridePendingTransition(in, out);
                }
            }.overridePendingTransition(a, in,out);
        }
    }

    /**
     * Example: a stored 2 gives Locale("pt"), while a stored 0, or an unknown value such as 9,
     * gives Locale.getDefault().
     */
    public static Locale getLocale(Context ctx) {
        final int lang = loadOptionInt(ctx, PK_LANGUAGE);
        Locale retVal = null;

        switch (lang) {
            default:
                retVal = Locale.getDefault();
                break;
            case LANGUAGE_EN:
                retVal = Locale.ENGLISH;
                break;
            case LANGUAGE_FR:
                retVal = Locale.FRENCH;
                break;
            case LANGUAGE_DE:
                retVal = Locale.GERMAN;
                break;
            case LANGUAGE_PT_BR:
                retVal = new Locale("pt");// Portuguese Brasil
                break;
            case LANGUAGE_RU:
                retVal = new Locale("ru");// RUSSIAN Russia
                break;
            case LANGUAGE_ZH_SC:
                retVal = Locale.SIMPLIFIED_CHINESE;
                break;
            case LANGUAGE_ZH_TC:
                retVal = Locale.TRADITIONAL_CHINESE;
                break;
            case LANGUAGE_ES:
                retVal = new Locale("es");
                break;
        }
        return retVal;
    }

    /**
     * Returns a two-element array: [0] is the full path with the fileFormat suffix, and [1] is the
     * bare name without folder or extension.
     */
    public static String[] getNewRecordingName(Context ctx, String fileFormat) {
        String dirPath = FileUtils.getParentDir(ctx);
        File f = new File(dirPath);

        String[] retValue = new String[2];

        // When the folder is not writable, the names below are built in the sdcard directory.
        File parent = f;
        if (!parent.isDirectory()) {
            parent.mkdirs();
        }
        if (!parent.canWrite()) {
            f = new File(DIR_SDCARD);
            dirPath = f.getPath();
        }
        // The name prefix comes from the app settings, and each number is appended directly after
        // it.
        final String fileName = AppRuntime.get().getSettingManager().getPrefixName();
        // Counting starts one past the last stored number, and the loop climbs until a candidate
        // path cannot be opened.
        int i = loadOptionInt(ctx, PK_RECORDING_COUNT) + 1;
        String recordingName = NS.BLANK;
        // Numbers below 100 are zero-padded to three digits: i=7 gives prefix007, i=42 gives
        // prefix042 and i=123 gives prefix123, each followed by fileFormat in the path.
        for (; i > 0; i++) {
            if (i > 0 && i < 10) {
                retValue[0] = StringUtils.buildString(dirPath, CHAR_SLASH, fileName, "00", i, fileFormat);
                recordingName = StringUtils.buildString(fileName, "00", i);
            } else if (i >= 10 && i < 100) {
                retValue[0] = StringUtils.buildString(dirPath, CHAR_SLASH, fileName, "0", i, fileFormat);
                recordingName = StringUtils.buildString(fileName, "0", i);
            } else {
                retValue[0] = StringUtils.buildString(dirPath, CHAR_SLASH, fileName, i, fileFormat);
                recordingName = StringUtils.buildString(fileName, i);
            }

            // Opening with mode "r" throws when the file does not exist, so the catch marks the
            // first free name; a file that opens is closed again.
            try {
                @SuppressWarnings({ "unused", "resource" })
                RandomAccessFile file = new RandomAccessFile(new File(retValue[0]), "r");
                file.close();
            } catch (Exception ex) {
                break;
            }
        }
        // Stores the number of the free name, so the next call starts one above it. Example:
        // stored 4, prefix005 and prefix006 exist, so 7 is saved and prefix007 returned.
        saveOptionInt(ctx, PK_RECORDING_COUNT, i);
        retValue[1] = recordingName;
        return retValue;
    }

	/**
	 * Path is SDCardPath + DIR_RECORDER + "/temp/" + current milliseconds + ".amr", and the temp
	 * folder is created first if it is missing.
	 */
	public static String getTempSnipFileName(Context context) {
		final Long time = System.currentTimeMillis();
        final String temp_path = StringUtils.buildString(SDCardPath, DIR_RECORDER) + "/temp/";
        File file = new File(temp_path);
        if (!file.isDirectory()) {
            file.mkdirs();
        }
        String retVal = temp_path + time + EXTENSION_AMR;
		return retVal;
	}

    /**
     * Integer division drops leftover milliseconds. Example: 3725000 gives sec 3725, min 62, hours
     * 1, then sec 5 and min 2, so "01:02:05"; 65000 has no hours and gives "01:05".
     */
    public static String millsToTimeFormat(int duration) {
        int sec = duration / 1000;
        int min = sec / 60;
        int hours = min / 60;
        sec = sec % 60;
        min = min % 60;
        String retVal;

        if (hours == 0) {
            retVal = String.format("%02d:%02d", min, sec);
        } else {
            retVal = String.format("%02d:%02d:%02d", hours, min, sec);
        }
        return retVal;
    }
}
