/*
 * Plays one five-question quiz on MainActivity's quiz page and checks how answers are marked and
 * how the pager advances. Each question page carries its Quiz in its arguments, with the correct
 * option as a 1-based index that maps onto the parallel ROWS and ANSWERS arrays. A right answer
 * moves on after a delay, a wrong one colours both options and waits for the Next button, and the
 * last answer opens the score dialog.
 */
package com.dalneVan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dalneVan.activities.MainActivity;
import com.dalneVan.helpers.models.Quiz;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

public class QuizTest extends AppTestCase {
    /**
     * Indexed 0 to 3 in option order; ROWS are the tappable rows and ANSWERS the radio buttons, so
     * index i names the same option in both.
     */
    private static final int[] ROWS = {R.id.llRowOneContainer, R.id.llRowTwoContainer, R.id.llRowThreeContainer, R.id.llRowFourContainer};
    private static final int[] ANSWERS = {R.id.rbAnswerOne, R.id.rbAnswerTwo, R.id.rbAnswerThree, R.id.rbAnswerFour};

    private static Fragment currentPage(ViewPager pager) {
        // instantiateItem returns the fragment already made for the current position, giving
        // access to its arguments and view.
        return (Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
    }

    /** Taps the right option, or the one after it, and gives back the page. */
    private static Fragment answer(ViewPager pager, boolean right) {
        Fragment page = currentPage(pager);
        Quiz quiz = (Quiz) page.getArguments().getSerializable("com.koza.spanish.QUIZ");
        // The shown word must equal the question in the arguments, proving the right Quiz was
        // read.
        assertEquals(quiz.getQuestion(), ((TextView) page.getView().findViewById(R.id.txtWord)).getText().toString());
        // getAnswer is 1-based; the wrong choice is the next option, wrapping round: answer 2
        // gives index 2 (option three), answer 4 gives index 0 (option one).
        int row = right ? quiz.getAnswer() - 1 : quiz.getAnswer() % 4;
        page.getView().findViewById(ROWS[row]).performClick();
        return page;
    }

    @Test
    public void fiveQuestionsWithColoursNextAndTheScore() {
        MainActivity main = launch().get();
        // Drawer position 1 is the quiz page.
        main.displayView(1);
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = (ViewPager) main.findViewById(R.id.vpQuiz);
        assertEquals(0, pager.getCurrentItem());

        answer(pager, true);
        // A right answer moves the pager on once a second of looper time has passed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, pager.getCurrentItem());

        Fragment page = answer(pager, false);
        Quiz quiz = (Quiz) page.getArguments().getSerializable("com.koza.spanish.QUIZ");
        RadioButton right = (RadioButton) page.getView().findViewById(ANSWERS[quiz.getAnswer() - 1]);
        RadioButton wrong = (RadioButton) page.getView().findViewById(ANSWERS[quiz.getAnswer() % 4]);
        assertEquals(main.getResources().getColor(R.color.true_answer_color), right.getCurrentTextColor());
        assertEquals(main.getResources().getColor(R.color.false_answer_color), wrong.getCurrentTextColor());
        // After a wrong answer even two seconds do not advance the pager; only Next does.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(1, pager.getCurrentItem());
        main.findViewById(R.id.btnNext).performClick();
        assertEquals(2, pager.getCurrentItem());

        // Questions 2 to 4 are answered right; the last keeps the pager on index 4 and opens the
        // dialog, 4 right out of 5.
        for (int question = 2; question < 5; question++) {
            answer(pager, true);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        assertEquals(4, pager.getCurrentItem());
        android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("You scored 4 out of 5", shadowOf(dialog).getMessage().toString());
    }
}
