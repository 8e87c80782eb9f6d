/*
 * Asks DBHelper for the words whose isFavorite column is true and lists them, with meanings, in a
 * DictionaryAdapter. It reads only the stored flag, so a toggle still waiting in MainActivity's
 * lists is not shown.
 */
package com.dalneVan.fragments;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;

import com.dalneVan.db.helpers.DBHelper;
import com.dalneVan.helpers.adapters.DictionaryAdapter;

import java.util.HashMap;

/**
 * The words stored as favourites; a tap opens their details.
 */
public class FavoriteFragment extends ListFragment
{
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        HashMap<String, Object> favorites = new HashMap<>();
        favorites.put(DBHelper.COLUMN_NAME_IS_FAVORITE, true);
        setListAdapter(new DictionaryAdapter(getActivity(),
                DBHelper.getInstance(getActivity()).getDataFromDatabase(favorites, null, true, false), true, null));
    }
}
