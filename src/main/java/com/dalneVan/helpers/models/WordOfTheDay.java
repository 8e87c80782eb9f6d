/*
 * A Parse object of the WordOfTheDay class. Its getters read the word, html and imageUrl fields.
 * The static findInBackground runs the query off the calling thread and passes the results to the
 * callback.
 */
package com.dalneVan.helpers.models;

import com.parse.FindCallback;
import com.parse.ParseClassName;
import com.parse.ParseObject;
import com.parse.ParseQuery;

@ParseClassName("WordOfTheDay")
public class WordOfTheDay extends ParseObject
{
    public String getWord()
    {
        return getString("word");
    }

    public String getHtml()
    {
        return getString("html");
    }

    public String getImageUrl()
    {
        return getString("imageUrl");
    }

    /**
     * The words of the day, newest first.
     */
    public static void findInBackground(FindCallback<WordOfTheDay> callback)
    {
        ParseQuery<WordOfTheDay> query = ParseQuery.getQuery(WordOfTheDay.class);
        query.orderByDescending("createdAt");
        query.findInBackground(callback);
    }
}
