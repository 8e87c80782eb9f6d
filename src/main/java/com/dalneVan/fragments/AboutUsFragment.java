/*
 * The About us page is a single padded text view of about_us_text, built by
 * TranslatorsFragment.textPage so both text pages look alike.
 */
package com.dalneVan.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalneVan.R;

public class AboutUsFragment extends Fragment
{
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return TranslatorsFragment.textPage(inflater, R.string.about_us_text);
    }
}
