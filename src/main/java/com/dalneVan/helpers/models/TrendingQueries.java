package com.dalneVan.helpers.models;

import com.parse.ParseClassName;
import com.parse.ParseObject;

/**
 * A word that users asked for, with how many times it was asked; the server's cloud function keeps it.
 */
@ParseClassName("TrendingQueries")
public class TrendingQueries extends ParseObject
{
    public static String word = "word";
    public static String count = "count";

    public String getWord()
    {
        return getString(word);
    }
}
