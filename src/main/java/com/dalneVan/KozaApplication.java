/*
 * Sets up process-wide services when the app starts: crash reporting, preferences, the Parse
 * backend with its registered model subclasses and an anonymous login, then a config helper. A
 * static reference to the running instance lets the static getters reach assets and the files
 * directory, so they only work after onCreate has run. Typefaces, the Volley request queue and the
 * image loader are each built on first use and then reused. initDatabase either unpacks a zipped
 * database from assets on first run or opens DBHelper, and loadJSONFromAsset streams word records
 * from a JSON file into that helper.
 */
package com.dalneVan;

import android.app.Application;
import android.graphics.Typeface;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.crashlytics.android.Crashlytics;
import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.dalneVan.db.helpers.DBHelper;
import com.dalneVan.helpers.ConfigHelper;
import com.dalneVan.helpers.Utils;
import com.dalneVan.helpers.models.Gujarati;
import com.dalneVan.helpers.models.SyncMap;
import com.dalneVan.helpers.models.TrendingQueries;
import com.dalneVan.helpers.models.Word;
import com.dalneVan.helpers.models.WordOfTheDay;
import com.dalneVan.helpers.networks.LruBitmapCache;
import com.parse.LogInCallback;
import com.parse.Parse;
import com.parse.ParseAnonymousUtils;
import com.parse.ParseException;
import com.parse.ParseInstallation;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.pixplicity.easyprefs.library.Prefs;

import de.greenrobot.event.EventBus;

import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class KozaApplication extends Application
{

    /**
     * Built at the end of onCreate, so it is null for any code that runs before then.
     */
    public static ConfigHelper appConfig;
    /**
     * Static, so every caller shares one value; only setIsApplicationInForeground changes it.
     */
    private static boolean isApplicationInForeground = false;
    /**
     * Assigned only in the else branch of initDatabase, so it stays null on the run that installs
     * the database; loadJSONFromAsset writes through it.
     */
    DBHelper mDatabaseHelper;
    /**
     * Set at the start of onCreate; getInstance returns null before that.
     */
    private static KozaApplication applicationContext = null;
    private RequestQueue requestQueue;
    private ImageLoader imageLoader;

    /**
     * Each typeface is loaded from assets on first request and then reused.
     */
    private static Typeface nativeTyeface = null;
    private static Typeface avenirLightTypeface = null;
    private static Typeface avenirMediumTypeface = null;

    @Override
    public void onCreate()
    {
        super.onCreate();
        // Crash reporting starts first, so the Crashlytics calls in later steps have an active
        // reporter.
        Fabric.with(this, new Crashlytics());
        // Must come before initParse, which passes this field to enableLocalDatastore.
        applicationContext = this;
        initSharedPreference();
        initParse();
        appConfig = new ConfigHelper();
    }

    /**
     * Initialize preference
     */
    private void initSharedPreference()
    {
        // The static Prefs calls used elsewhere depend on this builder having run, so it runs
        // before initParse, which reads and writes Prefs.
        new Prefs.Builder()
                .setContext(this)
                .setMode(MODE_PRIVATE)
                .setPrefsName(getPackageName())
                .setUseDefaultSharedPreference(true)
                .build();
    }


    public void initDatabase()
    {
        // The preference acts as a first-run marker: while it is absent the database is installed,
        // and installDatabase only writes it after a successful unzip, so a failed install is
        // tried again on the next call.
        if ((Prefs.getString(Utils.KEY_INTENT_DATABASE_INSTALLED, null) == null))
        {
            installDatabase();
        }
        else
        {
            mDatabaseHelper = DBHelper.getInstance(this);
        }
    }

    /**
     * Initialize the parse client. Need to register any subclass before
     * initialize
     */
    private void initParse()
    {
        // The Parse SDK needs the local datastore enabled before Parse.initialize is called.
        Parse.enableLocalDatastore(applicationContext);

        ParseObject.registerSubclass(WordOfTheDay.class);
        ParseObject.registerSubclass(Gujarati.class);
        ParseObject.registerSubclass(Word.class);
        ParseObject.registerSubclass(SyncMap.class);
        ParseObject.registerSubclass(TrendingQueries.class);



        Parse.initialize(this, "YOUR_PARSE_APPLICATION_ID", "YOUR_PARSE_CLIENT_KEY");
        // Saves the installation record in the background; onCreate does not wait for it.
        ParseInstallation.getCurrentInstallation().saveInBackground();

        // Seeds the last-synced value with a default only on first launch, so later reads always
        // find a value.
        if ((Prefs.getString(Utils.KEY_INTENT_LAST_SYNCED_ON, null) == null))
        {
            Prefs.putString(Utils.KEY_INTENT_LAST_SYNCED_ON, Utils.DEFAULT_LAST_SYNCED);
        }

        //anonymous login if user is not logged in.
        if (ParseUser.getCurrentUser() == null)
        {
            // The login runs asynchronously and the callback only logs, so getCurrentUser may
            // still be null right after onCreate returns.
            ParseAnonymousUtils.logIn(new LogInCallback()
            {
                @Override
                public void done(ParseUser user, ParseException e)
                {
                    if (e != null)
                    {
                        Log.e(Utils.TAG, "Anonymous login failed.");
                    }
                    else
                    {
                        Log.d(Utils.TAG, "Anonymous user logged in.");
                    }
                }
            });
        }

    }

    /**
     * Get Instance of Application
     *
     * @return instance
     */
    public static synchronized KozaApplication getInstance()
    {
        return applicationContext;
    }


    /**
     * Sets the flag telling whether the application is in the foreground.
     * When it goes to the background, logs that sync is disabled.
     *
     * @param isOnForeground is application on foreground or not.
     */
    public void setIsApplicationInForeground(boolean isOnForeground)
    {
        // Only a log line follows when going to the background; the try block catches nothing that
        // Log.w is expected to throw in normal use.
        isApplicationInForeground = isOnForeground;
        if (!isApplicationInForeground)
        {
            try
            {
                Log.w(Utils.TAG, "Sync disabled");

            }
            catch (Exception e)
            {
                Crashlytics.logException(e);
            }
        }
    }

    /**
     * Get flag for the application in foreground or not
     *
     * @return flag
     */
    public boolean isIsApplicationInForeground()
    {
        return isApplicationInForeground;
    }

    public static Typeface getNativeTypeFace()
    {
        if (nativeTyeface == null)
        {
            // Depends on getInstance being non-null, so calling it before onCreate throws a
            // NullPointerException.
            nativeTyeface = Typeface.createFromAsset(getInstance().getAssets(), "Native_Font.ttf");
        }

        return nativeTyeface;
    }

    public static Typeface getAvenirLightTypeFace()
    {
        if (avenirLightTypeface == null)
        {
            avenirLightTypeface = Typeface.createFromAsset(getInstance().getAssets(), "Avenir_Light.ttf");
        }

        return avenirLightTypeface;
    }

    public static Typeface getAvenirMediumTypeFace()
    {
        if (avenirMediumTypeface == null)
        {
            avenirMediumTypeface = Typeface.createFromAsset(getInstance().getAssets(), "Avenir_Medium.ttf");
        }

        return avenirMediumTypeface;
    }

    //====================================================================================================
    // Unzip the database file from the assets folder into the app's files directory
    //====================================================================================================

    private void installDatabase()
    {
        //check for database directory and create
        String dbPath = getFilesDir().getPath();
        // Starts true so that an existing directory counts as success and skips mkdirs.
        boolean isCreated = true;
        if ((new File(dbPath)).exists() == false)
        {
            isCreated = new File(dbPath).mkdirs();
        }

        if (isCreated)
        {
            //Check for DB
            try
            {
                String filesDir = dbPath;
                // dbPath now points to the database file, while filesDir keeps the directory that
                // becomes the unzip target.
                dbPath = dbPath + "/" + getString(R.string.file_database);
                File dbFile = (new File(dbPath));
                //delete database first
                if (dbFile.exists())
                {
                    // Removing any earlier file lets createNewFile return true; it returns false
                    // when the file already exists.
                    dbFile.delete();
                }

                isCreated = (new File(dbPath)).createNewFile();
                if (isCreated)
                {
                    InputStream myInput = null;
                    try
                    {
                        // The asset with the same name as the target file is read as a zip stream
                        // and extracted into the files directory.
                        myInput = applicationContext.getAssets().open(getString(R.string.file_database));
                        Utils.unzip(myInput, filesDir + "/");
                        Log.i(Utils.TAG, "KozaApplication: Database copying successful");
                        // Set only when the unzip succeeds; any exception skips it, leaving the
                        // first-run marker absent.
                        Prefs.putString(Utils.KEY_INTENT_DATABASE_INSTALLED, "true");
                    }
                    catch (Exception e)
                    {
                        Crashlytics.logException(e);

                        // Attaches the database size in KB, or -1 if the file is missing, to the
                        // crash report as a custom key.
                        Crashlytics.getInstance().core.setLong("DB_Size", KozaApplication.getInstance().getDatabaseSize());
                        e.printStackTrace();
                    }
                    finally
                    {
                        if (myInput != null)
                        {
                            // close can throw IOException, which the outer catch below handles.
                            myInput.close();
                        }
                    }
                }
                else
                {
                    Log.e(Utils.TAG, "Failed to create database file.");
                }
            }
            catch (IOException e)
            {
                Crashlytics.logException(e);

                Crashlytics.getInstance().core.setLong("DB_Size", KozaApplication.getInstance().getDatabaseSize());
                e.printStackTrace();
                Log.e(Utils.TAG, "Something went wrong during creating database file.");
            }
        }
        else
        {
            Log.e(Utils.TAG, "Failed to create database directory.");
        }
    }


    public long getDatabaseSize()
    {
        // Same path that installDatabase writes to.
        String dbPath = getFilesDir() + "/" + getString(R.string.file_database);
        long dbSizeInKb = 0;
        try
        {
            File dbFile = (new File(dbPath));
            if (dbFile.exists())
            {
                // Integer division truncates: 1,536,000 bytes gives 1500, and anything under 1024
                // bytes gives 0.
                dbSizeInKb = dbFile.length() / 1024;
            }
            else
            {
                // -1 marks a missing file, apart from an empty or sub-kilobyte file, which gives
                // 0.
                dbSizeInKb = -1;
            }
        }
        catch (Exception e){

        }

        return dbSizeInKb;
    }

    public void loadJSONFromAsset() {
        // These flags track which of the three fields of the current word have been read; they may
        // arrive in any order.
        boolean isName= false;
        boolean isMeaning = false;
        boolean isObjectId = false;

        com.dalneVan.db.models.Word objWord = null;

        JsonFactory jfactory = new JsonFactory();

        JsonParser jParser = null;
        try {
            // Reads Gujarati.json from the root of external storage; the loop walks tokens at any
            // depth and stops at the first END_ARRAY.
            jParser = jfactory.createJsonParser(new File(Environment.getExternalStorageDirectory() + "/Gujarati.json"));

            // loop until token equal to "]"
            while (jParser.nextToken() != JsonToken.END_ARRAY) {

                String fieldname = jParser.getCurrentName();

                // A new Word is started only when no field is pending, meaning right after the
                // previous one was inserted or at the very start.
                if(!isName && !isMeaning && !isObjectId){
                    objWord = new com.dalneVan.db.models.Word();
                    objWord.setIsFavorite(false);
                }

                if ("name".equals(fieldname)) {
                    // Moves from the field name to its value token, so getText returns the value,
                    // not the name.
                    jParser.nextToken();
                    isName = true;
                    objWord.setWord(jParser.getText());
                }


                if ("meaning".equals(fieldname)) {
                    jParser.nextToken();
                    isMeaning = true;
                    objWord.setMeaning(jParser.getText());
                }

                if ("objectId".equals(fieldname)) {
                    jParser.nextToken();
                    isObjectId = true;
                    objWord.setObjectId(jParser.getText());
                }
                // Inserts once all three fields are present, for example after name, meaning, then
                // objectId, and then resets the flags; a repeated field seen before that just
                // overwrites the earlier value.
                if(isName && isMeaning && isObjectId){
                    mDatabaseHelper.insertDataInDatabase(objWord);
                    isName = false;
                    isMeaning = false;
                    isObjectId = false;
                }
            }

            // Closes the parser on success; the finally block closes it again, which has no
            // further effect.
            jParser.close();
        } catch (IOException e) {
            Log.i("insered","exception");
            Crashlytics.logException(e);

            e.printStackTrace();
        } finally {
            // Closes the parser and its file on an error too; a second close does nothing.
            if (jParser != null) {
                try {
                    jParser.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public byte[] getCompanyName(){

        // getBytes uses the platform default charset.
        byte[] myBytesOfCompany = BuildConfig.COMPANY.getBytes();
        int maximumByteAllowed = 64;
        // The new array is zero-filled, so the result is always 64 bytes: a 16-byte company string
        // fills bytes 0 to 15 and leaves 16 to 63 as zero, while bytes past 64 are dropped.
        byte[] my64BytesNeeded = new byte[maximumByteAllowed];

        for (int i = 0; i< myBytesOfCompany.length; i++) {
            if (i< maximumByteAllowed) {
                my64BytesNeeded[i] = myBytesOfCompany[i];
            }
            else {
                break;
            }
        }
        return my64BytesNeeded;
    }


    public RequestQueue getRequestQueue() {
        // Created on first use without locking, from the application context.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(applicationContext);
        }

        return requestQueue;
    }

    public ImageLoader getImageLoader() {
        // Ensures requestQueue exists, because the ImageLoader below reads the field directly.
        getRequestQueue();
        if (imageLoader == null) {
            imageLoader = new ImageLoader(requestQueue, new LruBitmapCache());
        }
        return this.imageLoader;
    }

    public <T> void addToRequestQueue(Request<T> req, String tag) {
        // set the default tag if tag is empty
        req.setTag(TextUtils.isEmpty(tag) ? "" : tag);
        getRequestQueue().add(req);
    }

    public <T> void addToRequestQueue(Request<T> req) {
        // Uses the same empty tag that the two-argument overload gives an empty tag, so
        // cancelPendingRequests("") cancels requests from both.
        req.setTag("");
        getRequestQueue().add(req);
    }

    public void cancelPendingRequests(Object tag) {
        // If no queue was ever created there is nothing to cancel, and this avoids creating one.
        if (requestQueue != null) {
            requestQueue.cancelAll(tag);
        }
    }

    public EventBus getEventBus()
    {
        // Returns the process-wide default bus, so every caller posts to and subscribes on the
        // same instance.
        return EventBus.getDefault();
    }
}
