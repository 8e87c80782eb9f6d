/*
 * A Realm-stored dictionary entry that the fragments, adapters and Migration read through its
 * getters. It is mostly obtained from Realm queries rather than built by hand.
 */
package com.dalneVan.db.models;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A dictionary entry. The field names are DBHelper's COLUMN_NAME_* constants; the meaning is stored
 * in the form that Utils.getGharnuEncryptedIfRequired turns back.
 */
public class Word extends RealmObject
{
    /**
     * The primary key: DetailsFragment turns it into the string id kept in MainActivity's
     * favourite lists, and DictionaryAdapter returns it as each row's id.
     */
    @PrimaryKey
    private int id;
    private String word;
    private String type;
    private String meaning;
    private String pronunciation;
    private String objectId;
    /**
     * Migration sets this for words listed in schema version 1's Favorite table, and
     * FavoriteFragment queries on it.
     */
    private boolean isFavorite;

    public int getId()
    {
        return id;
    }

    public void setId(int id)
    {
        this.id = id;
    }

    public String getWord()
    {
        return word;
    }

    public void setWord(String word)
    {
        this.word = word;
    }

    public String getMeaning()
    {
        return meaning;
    }

    public void setMeaning(String meaning)
    {
        this.meaning = meaning;
    }

    public String getPronunciation()
    {
        return pronunciation;
    }

    public String getObjectId()
    {
        return objectId;
    }

    public void setObjectId(String objectId)
    {
        this.objectId = objectId;
    }

    public boolean isFavorite()
    {
        return isFavorite;
    }

    public void setIsFavorite(boolean isFavorite)
    {
        this.isFavorite = isFavorite;
    }
}
