/*
 * Provides static helpers and shared keys: preference and intent key strings, date formats, a
 * connectivity check, zip extraction into a directory, a per-character XOR transform switched on
 * by a preference flag, and a check for mounted external storage. The three SimpleDateFormat
 * fields are shared instances. SYNC_DATE_FORMAT both parses and writes the last-sync stamp kept
 * under KEY_INTENT_LAST_SYNCED_ON, and SIMPLE_DATE_FORMAT writes the day stamp that the
 * word-of-the-day receiver compares against today. unzip calls dirChecker first to create the
 * target folder, then again for each directory entry it meets.
 */
package com.dalneVan.helpers;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.dalneVan.db.models.Word;
import com.pixplicity.easyprefs.library.Prefs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class Utils {
    /**
     * Read chunk size for unzip; each read copies at most 10240 bytes into the current output
     * file.
     */
    private static final int BUFFER_SIZE = 10240;
    public static final String TAG = "KOZA";
    public static final String KEY_INTENT_WORD = "com.koza.spanish.WORD";
    public static final String KEY_INTENT_QUIZ = "com.koza.spanish.QUIZ";
    public static final String KEY_INTENT_WORD_OF_THE_DAY = "com.koza.spanish.WORD_OF_DAY";
    public static final String KEY_INTENT_WORD_FOR_THE_DAY = "com.koza.spanish.WORD_FOR_DAY";
    public static final String KEY_INTENT_WORD_FOR_THE_DAY_MEANING = "com.koza.spanish.WORD_FOR_DAY_MEANING";
    public static final String KEY_INTENT_WORD_FOR_THE_DAY_IMAGE = "com.koza.spanish.WORD_FOR_DAY_IMAGE";
    public static final String KEY_INTENT_DATABASE_INSTALLED = "com.koza.spanish.DATABASE_INSTALLED";
    public static final String KEY_INTENT_LAST_SYNCED_ON = "com.koza.spanish.LAST_SYNCED_ON";
    public static final String KEY_DB_CUSTOM_ENCRYPTION = "com.koza.spanish.DB_CUSTOM_ENCRYPTION";
    public static final String KEY_WOTD_NOTIFICATION_TIME = "com.koza.spanish.WOTD_NOTI_TIME";
    /**
     * Fallback last-sync stamp, written in SYNC_DATE_FORMAT's pattern so Word.syncWords can parse
     * it when no sync has been recorded yet.
     */
    public static final String DEFAULT_LAST_SYNCED = "03/09/2015 00:00:00";
    public static final SimpleDateFormat DATE_FORMAT_WITH_DAY_OF_WEEK = new SimpleDateFormat("dd MMM yyyy EEEE");
    public static final SimpleDateFormat SIMPLE_DATE_FORMAT = new SimpleDateFormat("dd/MM/yyyy");
    /**
     * Pattern of the stored last-sync stamp; DEFAULT_LAST_SYNCED must keep to it, or parsing fails
     * and the sync fetches every word.
     */
    public static final SimpleDateFormat SYNC_DATE_FORMAT = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
    public static int interstitial_count = 0;
    public static Word wordForDetails = null;
    private static final int GET_RESULT = 8;
    public static enum RESULT { SUCCESS, FAIL }
    /**
     * Returns true if any network reported by ConnectivityManager is in the CONNECTED state; a
     * missing service or a null network array gives false.
     */
    public static boolean isInternetAvailable(Context context){

        boolean hasConnectivity = false;
        ConnectivityManager conMan = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if(conMan != null){
            NetworkInfo[] info = conMan.getAllNetworkInfo();
            if (info != null)
                for (int i = 0; i < info.length; i++)
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        hasConnectivity = true;
                    }
        }

        return hasConnectivity;
    }
    /**
     * Extracts the file entries of the stream under targetDirectory. Entry names are joined to it
     * by plain concatenation, so it must end with a separator, e.g. "/sdcard/app/" plus "a/b.txt".
     * Any exception stops extraction and is logged and reported to Crashlytics; files already
     * written stay in place. On success the ZipInputStream, and with it the given stream, is
     * closed.
     */
    public static void unzip(InputStream is, String targetDirectory) {
        //create target location folder if not exist
        dirChecker(targetDirectory, "");

        byte[] buffer = new byte[BUFFER_SIZE];
        try {
            //get the zip file content
            ZipInputStream zis = new ZipInputStream(is);

            //get the zipped file list entry
            ZipEntry ze;
            while ((ze = zis.getNextEntry()) != null) {
                Log.v(TAG, "unzip: unzipping " + ze.getName());
                if(ze.isDirectory()) {
                    //create each directory from the created tree
                    dirChecker(targetDirectory, ze.getName());
                } else {
                    // Example: with target "/data/t/", an entry "../x" resolves to canonical
                    // "/data/x", which lacks the "/data/t/" prefix, so it is skipped. The added
                    // separator also keeps a sibling folder such as "/data/t2" from matching.
                    File f = new File(targetDirectory + ze.getName());
                    //skip entries that would be written outside the target directory
                    if (!f.getCanonicalPath().startsWith(new File(targetDirectory).getCanonicalPath() + File.separator)) {
                        Log.w(TAG, "unzip: skipping entry outside target " + ze.getName());
                        continue;
                    }
                    //create each file, closed on an error too
                    try (FileOutputStream fout = new FileOutputStream(targetDirectory + ze.getName())) {
                        //extract the content of the file
                        int count;
                        // read returns -1 at the end of the current entry, not of the whole
                        // archive, so each file gets only its own bytes.
                        while ((count = zis.read(buffer)) != -1) {
                            fout.write(buffer, 0, count);
                        }

                        //close the file
                        zis.closeEntry();
                        fout.close();
                    }
                    Log.i(TAG, "unzip: file "+ze.getName()+" unzipped to "+targetDirectory+ze.getName());
                }
            }

            //close the zip file
            zis.close();
        } catch(Exception e) {
            Log.e(TAG, "unzip: Exception", e);
            Crashlytics.logException(e);
        }
    }

    /**
     * Creates targetDirectory + dir with any missing parents unless it is already a directory;
     * with dir empty it makes the target itself. A failed mkdirs is only logged, and the next file
     * write then fails inside unzip's try.
     */
    private static void dirChecker(String targetDirectory, String dir) {
        File f = new File(targetDirectory + dir);
        if(!f.isDirectory()) {
            boolean success = f.mkdirs();
            if (!success) {
                Log.w(TAG, "unzip: Failed to create folder " + f.getName());
            }
        }
    }
    /**
     * When the KEY_DB_CUSTOM_ENCRYPTION preference is true, XORs every char with 8, flipping bit
     * 3: 'a' (97) becomes 'i' (105). Applying it twice restores the input, so the same call both
     * encodes and decodes. With the flag off the input is returned unchanged; with it on, word
     * must not be null.
     */
    public static String getGharnuEncryptedIfRequired(String word) {
        if(Prefs.getBoolean(KEY_DB_CUSTOM_ENCRYPTION, false)) {
            StringBuilder stringBuilder = new StringBuilder();
            for (char charWord : word.toCharArray()) {
                stringBuilder.append((char) (charWord ^ 8));
            }
            return stringBuilder.toString();
        } else {
            return word;
        }
    }
    /**
     * True only when external storage reports MEDIA_MOUNTED; any other state is logged as an error
     * and gives false.
     */
    public static boolean isMediaMounted(Context context){
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        } else {
            Log.e(Utils.TAG, "SD card is not available");
            return false;
        }
    }
    public static ArrayList<String> admobDeviceIds = new ArrayList<String>(Arrays.asList(
            "0D5DAAA49DABF4EFD86A966562A92A60",
            "93578487DB2873C7F543C00772378755",
            "4F44B295AD1D772EDB2277C19BF93D27",
            "F5B6542456E8275A2B1336AF753267F6",
            "1157925C4514ACE20F6D1993AA6E06FA",
            "6ED9C51386434ECC06E08470D3B51574"
    ));
    public static ArrayList<String> fbDeviceIds = new ArrayList<String>(Arrays.asList(
            "103a88922d32a8b0af22d8b809a7cfe1",
            "8d4ca11396c39a77cbcd0d63262e196c",
            "cd20ae0afade9060fab88a8f271fad56",
            "1157925C4514ACE20F6D1993AA6E06FA"
    ));
}
