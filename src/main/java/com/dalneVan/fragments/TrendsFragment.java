/*
 * Runs a background Parse query for TrendingQueries sorted by the count field, highest first. When
 * it returns, each entry's word is listed in a one-line row. Rows show only the word, and no tap
 * handling is defined here.
 */
package com.dalneVan.fragments;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ArrayAdapter;

import com.dalneVan.helpers.models.TrendingQueries;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseQuery;

import java.util.ArrayList;
import java.util.List;

/**
 * The words most requested from the server, the most requested first.
 */
public class TrendsFragment extends ListFragment
{
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        ParseQuery<TrendingQueries> query = ParseQuery.getQuery(TrendingQueries.class);
        // The server sorts by the count column, so the list order follows the request counts.
        query.orderByDescending(TrendingQueries.count);
        query.findInBackground(new FindCallback<TrendingQueries>()
        {
            @Override
            public void done(List<TrendingQueries> trendingQueries, ParseException e)
            {
                // On an error, or once the fragment has no activity, no adapter is set and the
                // list stays empty.
                if (e != null || getActivity() == null)
                {
                    return;
                }
                List<String> words = new ArrayList<>();
                for (TrendingQueries trendingQuery : trendingQueries)
                {
                    words.add(trendingQuery.getWord());
                }
                setListAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, words));
            }
        });
    }
}
