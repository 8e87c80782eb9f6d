/*
 * Feeds a ViewPager one QuizPageFragment per quiz, but exposes only as many pages as the progress
 * counter allows, starting at one and growing through setWizardProgress.
 */
package com.dalneVan.helpers.adapters;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.dalneVan.fragments.QuizFragment;
import com.dalneVan.fragments.QuizPageFragment;
import com.dalneVan.helpers.Utils;
import com.dalneVan.helpers.models.Quiz;

import java.util.List;

public class QuizScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
    private List<Quiz> quizList = null;
    private QuizFragment quizFragment = null;
    /**
     * Page count reported to the pager; it only grows and must stay within quizList.size(), or
     * getItem is asked for a missing index.
     */
    private int progress = 1;
    public QuizScreenSlidePagerAdapter(FragmentManager fm, List<Quiz> quizList, QuizFragment quizFragment) {
        super(fm);
        this.quizList = quizList;
        this.quizFragment = quizFragment;
    }

    @Override
    public Fragment getItem(int position) {
        // Each page receives its quiz through the arguments Bundle under KEY_INTENT_QUIZ, plus a
        // reference to the parent QuizFragment.
        QuizPageFragment quizPageFragment = new QuizPageFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(Utils.KEY_INTENT_QUIZ, quizList.get(position));
        quizPageFragment.setArguments(bundle);

        quizPageFragment.setQuizFragment(this.quizFragment);

        return  quizPageFragment;
    }

    @Override
    public int getCount() {
        return progress;
    }
    /**
     * Ignores values not larger than the current count: from 1, a call with 3 opens three pages,
     * and a later call with 2 changes nothing.
     */
    public void setWizardProgress(int progress){
        if(progress > this.progress){
            this.progress = progress;
            notifyDataSetChanged();
        }
    }
}
