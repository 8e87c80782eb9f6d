/*
 * Shows one quiz question with four options, taken from the Quiz in the fragment arguments. The
 * first option chosen, by tapping either its row or its radio button, locks the page. A wrong
 * choice is coloured as false, the correct option is highlighted, and the next page is enabled on
 * the parent QuizFragment. A correct answer also updates the parent's score and moves to the next
 * page after one second. On the final page a score dialog appears, and dismissing it may show the
 * interstitial ad loaded in init. setQuizFragment has to be called before the user can answer.
 */
package com.dalneVan.fragments;

import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.dalneVan.KozaApplication;
import com.dalneVan.R;
import com.dalneVan.helpers.Utils;
import com.dalneVan.helpers.models.Quiz;

public class QuizPageFragment extends Fragment implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {

    private TextView txtWord;
    private LinearLayout llRowOneContainer, llRowTwoContainer, llRowThreeContainer, llRowFourContainer;
    private RadioButton rbAnswerOne, rbAnswerTwo, rbAnswerThree, rbAnswerFour;
    private Quiz quiz;
    /**
     * Set by the first checked-change event and never cleared, so each page takes only one answer.
     */
    private boolean isAnswered = false;
    private QuizFragment quizFragment;
    private Typeface gujaratiTypeface = null, avenirLightTypeface = null, avenirMediumTypeface = null;
    /**
     * Counter for this page only, reset in init; the score in the final dialog comes from
     * quizFragment.getQuizScore instead.
     */
    public int quizScore = 0;
    /**
     * Each page builds and loads its own interstitial in init; it is shown only from the final
     * dialog's dismiss listener.
     */
    InterstitialAd mInterstitialAd;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_quiz_page, container, false);
        init(view);
        return view;
    }

    /**
     * onCheckedChanged calls quizFragment without a null check, so this must be set before the
     * page can be answered.
     */
    public void setQuizFragment(QuizFragment fragment) {
        quizFragment = fragment;
    }

    private void init(View view) {
        quizScore = 0;
        mInterstitialAd = new InterstitialAd(getContext());
        mInterstitialAd.setAdUnitId(getString(R.string.interstitial_admob_id));
        AdRequest.Builder adRequest = new AdRequest.Builder();
        // Registers each id in Utils.admobDeviceIds as a test device on the ad request.
        for (int i = 0; i < Utils.admobDeviceIds.size(); i++) {
            adRequest.addTestDevice(Utils.admobDeviceIds.get(i));
        }
        mInterstitialAd.loadAd(adRequest.build());
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdOpened() {
                super.onAdOpened();
                // Utils.interstitial_count is shared by all pages; it limits how many
                // interstitials the dismiss listener will show.
                Utils.interstitial_count++;
            }
        });

        txtWord = (TextView) view.findViewById(R.id.txtWord);
        txtWord.setTypeface(KozaApplication.getAvenirMediumTypeFace(), Typeface.BOLD);

        llRowOneContainer = (LinearLayout) view.findViewById(R.id.llRowOneContainer);
        llRowTwoContainer = (LinearLayout) view.findViewById(R.id.llRowTwoContainer);
        llRowThreeContainer = (LinearLayout) view.findViewById(R.id.llRowThreeContainer);
        llRowFourContainer = (LinearLayout) view.findViewById(R.id.llRowFourContainer);

        rbAnswerOne = (RadioButton) view.findViewById(R.id.rbAnswerOne);
        rbAnswerTwo = (RadioButton) view.findViewById(R.id.rbAnswerTwo);
        rbAnswerThree = (RadioButton) view.findViewById(R.id.rbAnswerThree);
        rbAnswerFour = (RadioButton) view.findViewById(R.id.rbAnswerFour);

        // Makes the whole row clickable; onClick turns a row tap into checking that row's radio
        // button.
        llRowOneContainer.setOnClickListener(this);
        llRowTwoContainer.setOnClickListener(this);
        llRowThreeContainer.setOnClickListener(this);
        llRowFourContainer.setOnClickListener(this);

        rbAnswerOne.setOnCheckedChangeListener(this);
        rbAnswerTwo.setOnCheckedChangeListener(this);
        rbAnswerThree.setOnCheckedChangeListener(this);
        rbAnswerFour.setOnCheckedChangeListener(this);

        gujaratiTypeface = KozaApplication.getNativeTypeFace();
        avenirLightTypeface = KozaApplication.getAvenirLightTypeFace();
        avenirMediumTypeface = KozaApplication.getAvenirMediumTypeFace();

        // Replaces the bold typeface set on txtWord above with the plain medium typeface.
        txtWord.setTypeface(avenirMediumTypeface);
        rbAnswerOne.setTypeface(gujaratiTypeface);
        rbAnswerTwo.setTypeface(gujaratiTypeface);
        rbAnswerThree.setTypeface(gujaratiTypeface);
        rbAnswerFour.setTypeface(gujaratiTypeface);
        Bundle bundle = getArguments();
        // Without arguments or a Quiz, the views keep their layout text.
        if (bundle != null) {
            quiz = (Quiz) bundle.get(Utils.KEY_INTENT_QUIZ);
            if (quiz != null) {
                txtWord.setText(quiz.getQuestion());
                rbAnswerOne.setText(quiz.getOption1());
                rbAnswerTwo.setText(quiz.getOption2());
                rbAnswerThree.setText(quiz.getOption3());
                rbAnswerFour.setText(quiz.getOption4());
            }
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // The setChecked(false) calls below fire this listener again; this return stops those
        // calls from being handled as new answers.
        if (isAnswered)
            return;

        // Set before the isChecked test below, so the first change event of any kind ends
        // answering on this page.
        isAnswered = true;
        boolean isCorrectlyAnswered = true;
        llRowOneContainer.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        llRowTwoContainer.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        llRowThreeContainer.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        llRowFourContainer.setBackgroundColor(getResources().getColor(android.R.color.transparent));

        // Activate the next arrow
        quizFragment.enableNextPage();

        // An unchecking event returns here, after the page is already locked and the next arrow
        // enabled.
        if (!compoundButton.isChecked())
            return;

        // Each branch unchecks the other three buttons. Any id other than options one to three
        // falls into the last branch and is treated as option four.
        if (compoundButton.getId() == R.id.rbAnswerOne) {
            rbAnswerTwo.setChecked(false);
            rbAnswerThree.setChecked(false);
            rbAnswerFour.setChecked(false);

            // getAnswer is the 1-based number of the correct option. For example, if the answer is
            // 3 and option 1 is picked, option 1 turns the false colour and showCorrectAnswer(3)
            // marks option 3.
            if (quiz.getAnswer() != 1) {
                rbAnswerOne.setTextColor(getResources().getColor(R.color.false_answer_color));
                isCorrectlyAnswered = false;
            }
        } else if (compoundButton.getId() == R.id.rbAnswerTwo) {
            rbAnswerOne.setChecked(false);
            rbAnswerThree.setChecked(false);
            rbAnswerFour.setChecked(false);

            if (quiz.getAnswer() != 2) {
                rbAnswerTwo.setTextColor(getResources().getColor(R.color.false_answer_color));
                isCorrectlyAnswered = false;
            }
        } else if (compoundButton.getId() == R.id.rbAnswerThree) {
            rbAnswerOne.setChecked(false);
            rbAnswerTwo.setChecked(false);
            rbAnswerFour.setChecked(false);

            if (quiz.getAnswer() != 3) {
                rbAnswerThree.setTextColor(getResources().getColor(R.color.false_answer_color));
                isCorrectlyAnswered = false;
            }

        } else {
            rbAnswerTwo.setChecked(false);
            rbAnswerThree.setChecked(false);
            rbAnswerOne.setChecked(false);

            if (quiz.getAnswer() != 4) {
                rbAnswerFour.setTextColor(getResources().getColor(R.color.false_answer_color));
                isCorrectlyAnswered = false;
            }
        }

        // Only a correct answer moves on automatically; after a wrong one the user uses the next
        // arrow enabled above.
        if (isCorrectlyAnswered) {
            quizScore++;
            // The page is captured now so the delayed move uses it even if progress changes in the
            // meantime. For example, progress 2 leads to updateQuizScore(2) and setPage(3) one
            // second later.
            final int currentPage = quizFragment.getWizardProgress();
            final int nextPage = currentPage + 1;
            quizFragment.updateQuizScore(currentPage);

            // Created on the UI thread that runs this listener, so the Runnable runs on that
            // thread after 1000 ms.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    quizFragment.setPage(nextPage);
                }
            }, 1000);
        }

        // The correct option is always highlighted, whether or not it was the one chosen.
        showCorrectAnswer(quiz.getAnswer());
        // Removing the row listeners and disabling the buttons stops any further selection on this
        // page.
        llRowOneContainer.setOnClickListener(null);
        llRowTwoContainer.setOnClickListener(null);
        llRowThreeContainer.setOnClickListener(null);
        llRowFourContainer.setOnClickListener(null);

        rbAnswerOne.setEnabled(false);
        rbAnswerTwo.setEnabled(false);
        rbAnswerThree.setEnabled(false);
        rbAnswerFour.setEnabled(false);
        Log.i(Utils.TAG, "Quiz Progress = " + quizFragment.getWizardProgress());
        // A progress value of 4 is treated as the final question, and the dialog reports the
        // parent's score out of 5.
        if (quizFragment.getWizardProgress() == 4) {
            Log.i(Utils.TAG, "Quiz Completed");
            new MaterialDialog.Builder(getContext())
                    .title("Quiz")
                    .content("You scored " + quizFragment.getQuizScore() + " out of 5")
                    .positiveText("Ok")
                    .backgroundColorRes(R.color.md_divider_white)
                    .show().setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    // The ad appears only after the dialog is dismissed, only if it has finished
                    // loading, and only while fewer than 4 interstitials have been opened.
                    if (mInterstitialAd.isLoaded() && Utils.interstitial_count < 4) {
                        mInterstitialAd.show();
                    }
                }
            });
        }
    }

    /**
     * Maps the 1-based answer to its option, which gets the true colour and a bold typeface; any
     * value outside 1 to 4 leaves every option unchanged.
     */
    private void showCorrectAnswer(int rowNumber) {
        switch (rowNumber) {
            case 1:
                rbAnswerOne.setTextColor(getResources().getColor(R.color.true_answer_color));
                rbAnswerOne.setTypeface(gujaratiTypeface, Typeface.BOLD);
                break;

            case 2:
                rbAnswerTwo.setTextColor(getResources().getColor(R.color.true_answer_color));
                rbAnswerTwo.setTypeface(gujaratiTypeface, Typeface.BOLD);
                break;

            case 3:
                rbAnswerThree.setTextColor(getResources().getColor(R.color.true_answer_color));
                rbAnswerThree.setTypeface(gujaratiTypeface, Typeface.BOLD);
                break;

            case 4:
                rbAnswerFour.setTextColor(getResources().getColor(R.color.true_answer_color));
                rbAnswerFour.setTypeface(gujaratiTypeface, Typeface.BOLD);
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View view) {
        // Checking a button here fires onCheckedChanged. Any view other than rows one to three
        // selects option four.
        if (view.getId() == R.id.llRowOneContainer) {
            rbAnswerOne.setChecked(true);
        } else if (view.getId() == R.id.llRowTwoContainer) {
            rbAnswerTwo.setChecked(true);
        } else if (view.getId() == R.id.llRowThreeContainer) {
            rbAnswerThree.setChecked(true);
        } else {
            rbAnswerFour.setChecked(true);
        }
    }
}
