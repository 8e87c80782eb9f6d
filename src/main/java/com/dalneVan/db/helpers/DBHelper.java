/*
 * Wraps one process-wide Realm database of Word and Favorite records and offers insert, lookup,
 * favorite toggling and delete operations on it. getInstance builds the single DBHelper, whose
 * constructor picks a Realm configuration and sets it as the default. Every other method then just
 * calls Realm.getDefaultInstance(), so getInstance must have run before any of them. Queries
 * return live RealmResults, several sorted by the word field, and filter maps become chained
 * conditions. saveInHistory reads a Word from Realm and records it as a History object in the
 * Parse local datastore on a background thread.
 */
package com.dalneVan.db.helpers;

import android.content.Context;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.dalneVan.KozaApplication;
import com.dalneVan.R;
import com.dalneVan.db.models.Favorite;
import com.dalneVan.db.models.Word;
import com.dalneVan.helpers.Utils;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.pixplicity.easyprefs.library.Prefs;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmObject;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.exceptions.RealmException;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DBHelper {
    /**
     * Text looked for in a RealmException message to recognise a duplicate primary key, which
     * makes insertDataInDatabase pick a new id and retry.
     */
    private static final String PRIMARY_KEY_CONSTRIANTS_EXCEPTION = "Primary key constraint broken";

    /**
     * Field names used in Realm queries; each must match a field of the queried model, or Realm
     * rejects the query.
     */
    public static final String COLUMN_NAME_ID = "id";
    public static final String COLUMN_NAME_WORD = "word";
    public static final String COLUMN_NAME_TYPE = "type";
    public static final String COLUMN_NAME_MEANING = "meaning";
    public static final String COLUMN_NAME_PRONOUCE = "pronunciation";
    public static final String COLUMN_NAME_OBJECT_ID = "objectId";
    public static final String COLUMN_NAME_IS_FAVORITE = "isFavorite";
    /**
     * Given to both configurations together with Migration, so an existing file with an older
     * schema version is upgraded by Migration when it is opened.
     */
    public final int SCHEMA_VERSION = 2;

    /**
     * Created lazily in getInstance and then kept for the life of the process.
     */
    private static DBHelper mDBHelper = null;

    /**
     * Set only when opening the default Realm succeeded in the constructor.
     */
    private boolean isDBReady = false;

    private DBHelper(Context aContext) {
        RealmConfiguration realmConfiguration;
        // Which configuration is used depends only on whether the encrypted file already exists in
        // the app's files directory.
        File path = new File(aContext.getFilesDir(), aContext.getString(R.string.file_database_encrypted));
        boolean fileAlreadyAvailable = path.exists();
        // An existing encrypted file is opened with the key from the application object; otherwise
        // the plain-named file is used and a preference flag records that custom encryption
        // applies.
        if(fileAlreadyAvailable) {
            realmConfiguration = new RealmConfiguration.Builder(aContext)
                    .name(aContext.getString(R.string.file_database_encrypted)).encryptionKey(KozaApplication.getInstance().getCompanyName()).schemaVersion(SCHEMA_VERSION).migration(new Migration())
                    .build();
            Log.i(Utils.TAG, "DBHelper: using realm encryption");
        } else {
            realmConfiguration = new RealmConfiguration.Builder(aContext)
                    .name(aContext.getString(R.string.file_database)).schemaVersion(SCHEMA_VERSION).migration(new Migration())
                    .build();
            Log.i(Utils.TAG, "DBHelper: using custom encryption");
            Prefs.putBoolean(Utils.KEY_DB_CUSTOM_ENCRYPTION,true);
        }
        // Every Realm.getDefaultInstance() call in this class relies on this default
        // configuration.
        Realm.setDefaultConfiguration(realmConfiguration);
        try {
            // Opening an instance here creates or migrates the file now, so a wrong key or schema
            // problem surfaces in the constructor rather than in a later query.
            Realm.getDefaultInstance(); // if call is successful, DB is ready to go!
            Log.i(Utils.TAG,"DBHelper : setting default configuration suceessful.");
            isDBReady = true;
        }
        catch (Exception e) {
            Log.e(Utils.TAG,"DBHelper : FATAL: exception while setting configuration");
            e.printStackTrace();
        }
    }

    /**
     * Returns the same helper on every call; the context matters only on the first call, where it
     * builds the configuration.
     */
    public static DBHelper getInstance(Context aContext) {
        if (mDBHelper == null) {
            Log.i(Utils.TAG,"getIntance called from "+aContext.getClass().getSimpleName());
            mDBHelper = new DBHelper(aContext);
        }
        if(!mDBHelper.isDBReady()) {
            new Exception("Database not ready.");
        }
        return mDBHelper;
    }

    public boolean isDBReady() {
        return isDBReady;
    }

    /**
     * Saves a Word or a Favorite inside one transaction. A Word is upserted by primary key through
     * copyToRealmOrUpdate, while a Favorite is inserted with copyToRealm.
     */
    public  void insertDataInDatabase(RealmObject aObject) {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();

        try {
            if(aObject instanceof Word) {
                // Id 0 means no id has been assigned yet; with a highest stored id of 41, the word
                // gets 42.
                if(((Word)aObject).getId()==0)
                {
                    ((Word)aObject).setId(getNextKey(aObject));
                }
                Word word = (Word) realm.copyToRealmOrUpdate(aObject);
                realm.commitTransaction();
                Log.i(Utils.TAG,"DBHelper: insertDataInDatabase: Record inserted/updated for "+word.getWord());
            }
            else if(aObject instanceof Favorite) {
                Favorite favorite = (Favorite) realm.copyToRealm(aObject);
                realm.commitTransaction();
                Log.i(Utils.TAG,"DBHelper: insertDataInDatabase: Record inserted/updated for "+favorite.getWord());
            }
        }
        catch(RealmException e) {
            realm.commitTransaction();
            if(e.getMessage() != null && e.getMessage().contains(PRIMARY_KEY_CONSTRIANTS_EXCEPTION)) { // the id may already be present in the table, so a new id is created and the insert retried.
                if(aObject instanceof Word) {
                    ((Word)aObject).setId(getNextKey(aObject));
                    // The recursive call opens its own transaction for the retry with the new id.
                    insertDataInDatabase(aObject);
                }
            } else {
                // Any other Realm failure is reported as below.
                e.printStackTrace();
                Crashlytics.getInstance().logException(e);
            }
        }
        catch(Exception e) {
            realm.commitTransaction();
            e.printStackTrace();
            Crashlytics.getInstance().logException(e);
            Crashlytics.getInstance().core.setString("why?","UTF-16-REALM-CRASH");

        }
    }

    /**
     * Builds an equality query on Word from aWhereAnd: each entry adds a condition on the field
     * named by its key, and the conditions are ANDed. Values other than Integer, Float, Double,
     * Boolean and String are logged and skipped. isCaseSensitive applies only to String values.
     * aWhereOr and aSortOnWord are not read, and a null or empty map returns all words.
     */
    public RealmResults<Word> getDataFromDatabase( final HashMap<String, Object> aWhereAnd, final HashMap<String, Object>aWhereOr, final boolean aSortOnWord, final boolean isCaseSensitive) {
        Realm realm = Realm.getDefaultInstance();
        RealmResults<Word> databseResults;
        RealmQuery<Word> query = realm.where(Word.class);
        if(null != aWhereAnd && aWhereAnd.size()>0) {
            Iterator<Map.Entry<String, Object>> iterator = aWhereAnd.entrySet().iterator();
            while(iterator.hasNext()) {
                Map.Entry<String,Object> entry = iterator.next();
                String key = entry.getKey();
                Object value = entry.getValue();
                if(value instanceof Integer) {
                    query.equalTo(key,(Integer)value);
                }
                else if(value instanceof Float) {
                    query.equalTo(key,(Float)value);
                }
                else if(value instanceof Double) {
                    query.equalTo(key,(Double)value);
                }
                else if(value instanceof Boolean) {
                    query.equalTo(key,(Boolean)value);
                }
                else if(value instanceof String) {
                    query.equalTo(key,(String)value,isCaseSensitive);
                }
                else {
                    Log.e(Utils.TAG,"DBHelper: getDataFromDatabase: unknown data type found.");
                }
            }
            databseResults = query.findAll();
        }
        else {
            databseResults = query.findAll();
        }
        return databseResults;
    }

    /**
     * Returns words whose word field equals any entry of aWords. The first equality starts the
     * query and each later one is joined with or(), so [a, b, c] gives word = a OR word = b OR
     * word = c. A null or empty list returns every word.
     */
    public RealmResults<Word> getDataByWordsFromDatabase( final List<String> aWords) {
        Realm realm = Realm.getDefaultInstance();
        RealmResults<Word> databseResults;
        RealmQuery<Word> query = realm.where(Word.class);
        if(null != aWords && aWords.size()>0) {
            for(int i=0;i<aWords.size();i++)
            {
                if(i!=0)
                {
                    query
                                    .or()
                                    .equalTo(COLUMN_NAME_WORD,aWords.get(i));
                }
                else
                    query.equalTo(COLUMN_NAME_WORD,aWords.get(i));

            }

            databseResults = query.findAll();
        }
        else {
            databseResults = query.findAll();
        }
        return databseResults;
    }


    /**
     * Prefix search over Word: each map entry requires the field named by the key to begin with
     * its value, so with several entries all must match.
     */
    public RealmResults<Word> getDataFromDatabase( final HashMap<String,String> aWhereBeginsWith , final boolean isCaseSensitive) {
        Realm realm = Realm.getDefaultInstance();
        RealmResults<Word> databseResults;
        RealmQuery<Word> query = realm.where(Word.class);
        if(null != aWhereBeginsWith && aWhereBeginsWith.size()>0) {
            Iterator<Map.Entry<String, String>> iterator = aWhereBeginsWith.entrySet().iterator();
            while(iterator.hasNext()) {
                Map.Entry<String,String> entry = iterator.next();
                String key = entry.getKey();
                String value = entry.getValue();
                query.beginsWith(key,value,isCaseSensitive);
            }
        }
        databseResults = query.findAll();
        // Sorts the results ascending by word before returning them.
        databseResults.sort(COLUMN_NAME_WORD,true);
        return databseResults;
    }
    /**
     * Copies the stored Word matching word into a new History ParseObject, then on a new thread
     * looks for a History object with the same id in the Parse local datastore. If one exists it
     * is reused, so a word viewed twice keeps a single entry. Either way viewedOn is set to the
     * current time and the object is pinned locally. The word must exist in Realm, because
     * storedWord is used without a null check.
     */
    public void saveInHistory(final String word)
    {

        Realm realm = Realm.getDefaultInstance();

        final Word storedWord = realm.where(Word.class).equalTo(COLUMN_NAME_WORD, word).findFirst();

        // A one-element array lets the callback replace the object while the variable stays final
        // for the inner classes.
        final ParseObject[] historyObject = {null};

        historyObject[0] = new  ParseObject("History");

        historyObject[0].put("id",storedWord.getId()) ;
        historyObject[0].put("word",storedWord.getWord()) ;
        // The meaning passes through Utils.getGharnuEncryptedIfRequired before it is stored.
        historyObject[0].put("meaning",Utils.getGharnuEncryptedIfRequired(storedWord.getMeaning()));
        historyObject[0].put("objectid",storedWord.getObjectId());
        historyObject[0].put("pronounciation",storedWord.getPronunciation());

        // The id is copied out because Realm objects are bound to the thread that read them and
        // cannot be used inside the new thread.
        final int id = storedWord.getId();

        Thread th = new Thread(new Runnable() {
            @Override
            public void run() {
                ParseQuery<ParseObject> query = ParseQuery.getQuery("History");

                query.fromLocalDatastore();
                query.whereEqualTo("id",id);

                query.findInBackground(new FindCallback<ParseObject>() {
                    public void done(List<ParseObject> list, ParseException e) {
                        // On an error, or when no match is found, the object built above is kept.
                        if (e == null && list.size() > 0) {
                            historyObject[0] = list.get(0);
                        }
                        historyObject[0].put("viewedOn",new Date().toString()) ;


                        historyObject[0].pinInBackground();

                        Log.i(Utils.TAG,"saving word in history : "+historyObject[0].getString("word"));

                    }
                });
            }
        });
        th.start();



    }
    /**
     * Returns favorites sorted by word. An aId of -1 means no id filter, so every favorite is
     * returned; any other value restricts the result to that id.
     */
    public RealmResults<Favorite> getFavorite(int aId) {
        Realm realm = Realm.getDefaultInstance();
        RealmResults<Favorite> databseResults;
        RealmQuery<Favorite> favoriteRealmQuery = realm.where(Favorite.class);

        if(-1!=aId)
            favoriteRealmQuery.equalTo(COLUMN_NAME_ID,aId);
        databseResults = favoriteRealmQuery.findAll();
        databseResults.sort(COLUMN_NAME_WORD,true);
        return databseResults;
    }

    /**
     * Narrows an existing result set with the same beginsWith rules as the map-based overload, so
     * an earlier result can be filtered further without querying the whole table again. The result
     * is sorted ascending by word.
     */
    public RealmResults<Word> getDataFromDatabase( RealmResults<Word> results,
                                                     final HashMap<String,String> aWhereBeginsWith, boolean isCaseSensitive) {
        RealmQuery<Word> realmQuery = results.where();
        if(null!=aWhereBeginsWith && aWhereBeginsWith.size()>0)
        {
            Iterator<Map.Entry<String, String>> iterator = aWhereBeginsWith.entrySet().iterator();
            while (iterator.hasNext())
            {
                Map.Entry<String, String> entry = iterator.next();
                String key = entry.getKey();
                String value = entry.getValue();
                realmQuery.beginsWith(key,value,isCaseSensitive);
            }
        }
        results = realmQuery.findAll();
        results.sort(COLUMN_NAME_WORD,true);
        return results;
    }

    /**
     * In one transaction, marks the words whose ids appear in aFavorites as favorite and those in
     * aUnFavorites as not favorite. Ids are decimal strings parsed with Integer.parseInt, so a
     * non-numeric entry throws NumberFormatException. Both lists must be non-null.
     */
    public void updateFavorite( final List<String> aFavorites,final List<String> aUnFavorites) {

        if(aFavorites.size()>0 || aUnFavorites.size()>0) {
            Realm realm = Realm.getDefaultInstance();
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    RealmQuery<Word> realmQuery = realm.where(Word.class);
                    RealmResults<Word> results;
                    // The ids are joined with or(), so [3, 7] selects id = 3 OR id = 7.
                    if(aFavorites.size()>0){
                        realmQuery.equalTo(COLUMN_NAME_ID,Integer.parseInt(aFavorites.get(0)));
                        for(int j = 1;j<aFavorites.size();j++) {
                            realmQuery.or().equalTo(COLUMN_NAME_ID,Integer.parseInt(aFavorites.get(j)));
                        }
                        results = realmQuery.findAll();
                        for(int i = 0;i<results.size();i++) {
                            Word word = results.get(i);
                            word.setIsFavorite(true);
                        }
                    }
                    // Runs after the favorites step, so an id listed in both lists ends up not
                    // favorite.
                    if(aUnFavorites.size()>0){
                        // A fresh query is needed because the first one already carries the
                        // favorite conditions.
                        realmQuery = realm.where(Word.class);
                        realmQuery.equalTo(COLUMN_NAME_ID,Integer.parseInt(aUnFavorites.get(0)));
                        for(int j = 1;j<aUnFavorites.size();j++                                                                    ) {
                            realmQuery.or().equalTo(COLUMN_NAME_ID,Integer.parseInt(aUnFavorites.get(j)));
                        }
                        results = realmQuery.findAll();
                        for(int i = 0;i<results.size();i++) {
                            Word word = results.get(i);
                            word.setIsFavorite(false);
                        }
                    }
                }
            });
        }
    }

    /**
     * Returns the highest stored id of the object's class plus one, so ids up to 41 give 42. The
     * sum is computed as a long and then cast to int.
     */
    public int getNextKey( RealmObject realmObject) {
        Realm realm = Realm.getDefaultInstance();
        long nextKeyId = realm.where(realmObject.getClass()).maximumInt(COLUMN_NAME_ID) + 1L;
        return (int) nextKeyId;
    }

    /**
     * Removes every Word whose objectId equals the argument, inside one transaction; when nothing
     * matches, nothing is removed.
     */
    public void deleteWordByObjectId(String objectId){
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        RealmQuery realmQuery ;
        realmQuery = realm.where(Word.class);
        realmQuery.equalTo(COLUMN_NAME_OBJECT_ID,objectId);
        realmQuery.findAll().clear();
        realm.commitTransaction();

    }

    /**
     * Removes every Favorite whose id equals the argument, inside one transaction.
     */
    public void deleteFavoriteById(int id){
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        RealmQuery realmQuery ;
        realmQuery = realm.where(Favorite.class);
        realmQuery.equalTo(COLUMN_NAME_ID,id);
        realmQuery.findAll().clear();
        realm.commitTransaction();

    }
}
