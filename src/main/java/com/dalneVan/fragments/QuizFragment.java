/*
 * Builds the questions once per fragment instance from all the words DBHelper returns, then hands
 * them to QuizScreenSlidePagerAdapter along with this fragment. enableNextPage, updateQuizScore,
 * getQuizScore and getWizardProgress are the public hooks that fragment reference exposes. The
 * score is the number of distinct pages reported as right. The Next button moves on through
 * setPage, which caps at the last question and disables Next until enableNextPage is called again.
 */
package com.dalneVan.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.dalneVan.R;
import com.dalneVan.db.helpers.DBHelper;
import com.dalneVan.db.models.Word;
import com.dalneVan.helpers.Utils;
import com.dalneVan.helpers.adapters.QuizScreenSlidePagerAdapter;
import com.dalneVan.helpers.models.Quiz;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

/**
 * Five questions from random dictionary words, one page each: the word, and four decoded meanings
 * with its own at the place that the answer names.
 */
public class QuizFragment extends Fragment implements View.OnClickListener
{
    private static final int QUESTIONS = 5;
    private final List<Quiz> quizList = new ArrayList<>();
    /**
     * A set, so reporting the same page twice counts once. For example, reports for pages 0, 2 and
     * 2 give a score of 2.
     */
    private final Set<Integer> rightPages = new HashSet<>();
    private ViewPager vpQuiz;
    private Button btnNext;
    private QuizScreenSlidePagerAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_quiz, container, false);
        vpQuiz = (ViewPager) view.findViewById(R.id.vpQuiz);
        btnNext = (Button) view.findViewById(R.id.btnNext);
        btnNext.setOnClickListener(this);
        // Skipped when the view is rebuilt for the same instance, so the questions stay the same.
        if (quizList.isEmpty())
        {
            makeQuestions(DBHelper.getInstance(getActivity()).getDataFromDatabase(null, null, false, false));
        }
        adapter = new QuizScreenSlidePagerAdapter(getChildFragmentManager(), quizList, this);
        vpQuiz.setAdapter(adapter);
        return view;
    }

    private void makeQuestions(List<Word> words)
    {
        Random random = new Random();
        for (int i = 0; i < QUESTIONS; i++)
        {
            List<Word> picked = new ArrayList<>();
            // Keeps drawing until four different words are picked, so the dictionary must hold at
            // least four.
            while (picked.size() < 4)
            {
                Word word = words.get(random.nextInt(words.size()));
                if (!picked.contains(word))
                {
                    picked.add(word);
                }
            }
            String[] options = new String[4];
            for (int j = 0; j < 4; j++)
            {
                options[j] = Utils.getGharnuEncryptedIfRequired(picked.get(j).getMeaning());
            }
            // Any of the four picked words can be the question. The stored answer is 1-based: for
            // example, index 2 is stored as answer 3, which is getOption3.
            int answer = random.nextInt(4);
            quizList.add(new Quiz(picked.get(answer).getWord(), options, answer + 1));
        }
    }

    public void enableNextPage()
    {
        btnNext.setEnabled(true);
    }

    /**
     * The current page's index, 0 for the first question.
     */
    public int getWizardProgress()
    {
        return vpQuiz.getCurrentItem();
    }

    public void updateQuizScore(int page)
    {
        rightPages.add(page);
    }

    public int getQuizScore()
    {
        return rightPages.size();
    }

    /**
     * Shows page, never past the last question.
     */
    public void setPage(int page)
    {
        // For example, with five questions, Next on the last page asks for page 5, which becomes
        // 4, so the page stays where it is.
        page = Math.min(page, quizList.size() - 1);
        // The adapter is given one past the index: page 0 gives progress 1.
        adapter.setWizardProgress(page + 1);
        // Next is disabled only when the page actually changes, so a capped request leaves it as
        // it was.
        if (page != vpQuiz.getCurrentItem())
        {
            vpQuiz.setCurrentItem(page);
            btnNext.setEnabled(false);
        }
    }

    @Override
    public void onClick(View view)
    {
        setPage(getWizardProgress() + 1);
    }
}
