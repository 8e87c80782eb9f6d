package com.dalneVan.db.models;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A favourite word as schema version 1 kept it; Migration carries these onto Word.isFavorite.
 */
public class Favorite extends RealmObject
{
    @PrimaryKey
    private int id;
    private String word;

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
}
