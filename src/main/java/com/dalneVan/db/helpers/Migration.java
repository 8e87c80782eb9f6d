package com.dalneVan.db.helpers;

import com.dalneVan.db.models.Favorite;
import com.dalneVan.db.models.Word;

import io.realm.Realm;
import io.realm.RealmMigration;

/**
 * Schema version 2 keeps favourites on Word.isFavorite: a file of version 1 gets each word listed
 * in Favorite marked.
 */
public class Migration implements RealmMigration
{
    @Override
    public void migrate(Realm realm, long oldVersion, long newVersion)
    {
        if (oldVersion < 2)
        {
            for (Favorite favorite : realm.where(Favorite.class).findAll())
            {
                Word word = realm.where(Word.class).equalTo(DBHelper.COLUMN_NAME_ID, favorite.getId()).findFirst();
                if (word != null)
                {
                    word.setIsFavorite(true);
                }
            }
        }
    }
}
