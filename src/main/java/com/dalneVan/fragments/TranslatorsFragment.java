/*
 * Shows translators_text as a single padded text page; its static textPage builds that view, and
 * AboutUsFragment reuses it.
 */
package com.dalneVan.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalneVan.KozaApplication;
import com.dalneVan.R;

public class TranslatorsFragment extends Fragment
{
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return textPage(inflater, R.string.translators_text);
    }

    /**
     * A page of one text, shared with AboutUsFragment.
     */
    static TextView textPage(LayoutInflater inflater, int textRes)
    {
        TextView textView = new TextView(inflater.getContext());
        // 16 dp converted to pixels, with the cast truncating. For example, density 2.0 gives 32
        // and density 1.33 gives 21.
        int padding = (int) (16 * inflater.getContext().getResources().getDisplayMetrics().density);
        textView.setPadding(padding, padding, padding, padding);
        textView.setTypeface(KozaApplication.getAvenirLightTypeFace());
        textView.setText(textRes);
        return textView;
    }
}
