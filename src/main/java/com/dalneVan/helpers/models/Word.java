/*
 * Maps Parse "Word" objects, reading the name, meaning and deleted fields through the column keys
 * held in the static fields, and offers three background queries. Every query's result passes
 * through WordFindCallback, which hands at most one non-null list on to the caller's callback.
 * syncWords fetches only words updated after the stamp stored under KEY_INTENT_LAST_SYNCED_ON, and
 * it stores a new stamp whenever a list arrives, so each later sync asks only for changes.
 */
package com.dalneVan.helpers.models;

import com.dalneVan.helpers.Utils;
import com.parse.FindCallback;
import com.parse.GetCallback;
import com.parse.ParseClassName;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.pixplicity.easyprefs.library.Prefs;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

@ParseClassName("Word")
public class Word extends ParseObject{
    public static String word = "name";
    public static String wordMeaning = "meaning";
    public static String updatedAt = "updatedAt";
    public static String objectId = "objectId";
    public static String deleted = "deleted";
    public String getWord() {
        return getString(word);
    }

    public String getWordMeaning() {
        return getString(wordMeaning);
    }

    public Date getUpdatedAt() {
        return super.getUpdatedAt();
    }

    public String getObjectId() {
        // Parse keeps the objectId outside the object's data, and asks for it while it makes the object.
        return super.getObjectId();
    }
    public Boolean getDeleted() {
        return getBoolean(deleted);
    }

    private static ParseQuery<Word> createQuery() {
        ParseQuery<Word> query = new ParseQuery<>(Word.class);
        return query;
    }

    public static void findInBackground(final FindCallback<Word> callback) {
        ParseQuery<Word> query = createQuery();
        query.findInBackground(new WordFindCallback() {

            @Override
            protected void doneOnce(List<Word> objects, ParseException e) {
                callback.done(objects, e);
            }
        });


    }

    /**
     * With a null id no filter is added, so the first word the query returns is given. An empty
     * list becomes an OBJECT_NOT_FOUND error, and a failed query passes null with its error.
     */
    public static void getInBackground(String id, final GetCallback<Word> callback) {
        ParseQuery<Word> query = createQuery();
        if (id != null) {
            query.whereEqualTo("objectId", id);
        }
        query.findInBackground(new WordFindCallback() {

            @Override
            protected void doneOnce(List<Word> objects, ParseException e) {
                if (objects != null) {
                    if (objects.size() < 1) {
                        callback.done(null, new ParseException(ParseException.OBJECT_NOT_FOUND, "No word of the day found."));
                    } else {
                        callback.done(objects.get(0), e);
                    }
                } else {
                    callback.done(null, e);
                }
            }
        });
    }
    public static void syncWords(final FindCallback<Word> callback) {
        ParseQuery<Word> query = createQuery();
        String lastSyncedOn = Prefs.getString(Utils.KEY_INTENT_LAST_SYNCED_ON, Utils.DEFAULT_LAST_SYNCED);
        Date lastSyncedDate = null;
        try {
            // If the stored stamp does not parse, lastSyncedDate stays null and no updatedAt
            // filter is added, so every word is fetched.
            lastSyncedDate = Utils.SYNC_DATE_FORMAT.parse(lastSyncedOn);
        } catch (java.text.ParseException e) {
            e.printStackTrace();
        }
        if (lastSyncedDate != null) {
            query.whereGreaterThan(updatedAt, lastSyncedDate);
        }
        // The stamp is the time the query is sent, so a word changed while it runs is fetched next time.
        final String syncedDoneOn = Utils.SYNC_DATE_FORMAT.format(Calendar.getInstance().getTime());
        query.findInBackground(new WordFindCallback() {

            @Override
            protected void doneOnce(List<Word> objects, ParseException e) {
                if (objects != null) {
                    // An empty list reaches the caller as an OBJECT_NOT_FOUND error rather than as
                    // an empty result, so callers see "nothing new" as an error.
                    if (objects.size() < 1) {
                        callback.done(null, new ParseException(ParseException.OBJECT_NOT_FOUND, "No word of the day found."));
                    } else {
                        callback.done(objects, e);
                    }
                    // Recorded for any non-null list, including an empty one, but not when the
                    // query failed.
                    Prefs.putString(Utils.KEY_INTENT_LAST_SYNCED_ON, syncedDoneOn);
                } else {
                    callback.done(null, e);
                }
            }
        });
    }


    /**
     * The first done() call may be a cached result. The first non-null list wins and later calls
     * are dropped. An error is passed on, except a cache miss in the first call, which the
     * network's answer follows.
     */
    private static abstract class WordFindCallback implements FindCallback<Word> {
        /**
         * True only during the first done() call; cleared at the end of every call.
         */
        private boolean isCachedResult = true;
        /**
         * Set once a list has been delivered; after that every done() call is ignored.
         */
        private boolean calledCallback = false;
        @Override
        public void done(List<Word> objects, ParseException e) {
            if (!calledCallback) {
                if (objects != null) {
                    calledCallback = true;
                    doneOnce(objects, null);
                } else if (!isCachedResult || e.getCode() != ParseException.CACHE_MISS) {
                    doneOnce(null, e);
                }
            }
            isCachedResult = false;
        }

        abstract protected void doneOnce(List<Word> objects, ParseException e);
    }
}
