/*
 * Builds its ListView in code from nav_drawer_labels and passes a row tap to the
 * FragmentDrawerListener, then closes the drawer. The click handler uses the listener, drawer
 * layout and container view, so the host must call setDrawerListener and setUp before any tap.
 * setUp also links an ActionBarDrawerToggle to the toolbar so that its icon opens and closes the
 * drawer. getTitle and setMarkRowViewAsSelected let the host show the page's title and highlight
 * its row.
 */
package com.dalneVan.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.dalneVan.R;

/**
 * The navigation drawer: one row a page, by position (Home is 0, About us 7).
 */
public class DrawerFragment extends Fragment
{
    private String[] titles;
    private ListView lvDrawer;
    private DrawerLayout drawerLayout;
    private View containerView;
    private FragmentDrawerListener drawerListener;

    public interface FragmentDrawerListener
    {
        void onDrawerItemSelected(View view, int position);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Loaded in onCreate, so getTitle works once the fragment is created, even before its view
        // exists.
        titles = getResources().getStringArray(R.array.nav_drawer_labels);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        lvDrawer = new ListView(getActivity());
        lvDrawer.setBackgroundResource(R.color.md_divider_white);
        // Single choice mode lets setMarkRowViewAsSelected keep one row checked, and the activated
        // layout shows that row highlighted.
        lvDrawer.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        lvDrawer.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_activated_1, titles));
        lvDrawer.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                drawerListener.onDrawerItemSelected(view, position);
                drawerLayout.closeDrawer(containerView);
            }
        });
        return lvDrawer;
    }

    public void setUp(int fragmentId, DrawerLayout drawerLayout, Toolbar toolbar)
    {
        // The view the drawer slides in; closeDrawer on a row tap needs this view.
        containerView = getActivity().findViewById(fragmentId);
        this.drawerLayout = drawerLayout;
        ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(getActivity(), drawerLayout, toolbar,
                R.string.drawer_open, R.string.drawer_close);
        drawerLayout.addDrawerListener(drawerToggle);
        // Matches the toggle icon to whether the drawer is open right now.
        drawerToggle.syncState();
    }

    public void setDrawerListener(FragmentDrawerListener listener)
    {
        drawerListener = listener;
    }

    /**
     * The page's title; a position with no page gives the app's name.
     */
    public String getTitle(int position)
    {
        // For example, with eight labels, position 8 gives app_name.
        return position < titles.length ? titles[position] : getString(R.string.app_name);
    }

    public void setMarkRowViewAsSelected(int position)
    {
        // Needs onCreateView to have run, because lvDrawer is created there.
        lvDrawer.setItemChecked(position, true);
    }
}
