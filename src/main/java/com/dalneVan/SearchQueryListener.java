package com.dalneVan;

import com.dalneVan.db.models.Word;

import io.realm.RealmResults;

/**
 * Implemented by the page that shows search results; MainActivity reports the results of a query,
 * a tap on the microphone and whether the clear-search control should show.
 */
public interface SearchQueryListener
{
    void onResult(RealmResults<Word> list);

    void onMicClick();

    void displayClearText(boolean show);
}
