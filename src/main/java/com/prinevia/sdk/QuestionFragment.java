/*
 * Fills the user center's questions and answers page. The parent sets the title and inflates the
 * page from the names this constructor passes. The overridden fill then adds one row for each
 * question and answer pair in place of the account form.
 */
package com.prinevia.sdk;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * The questions and answers screen of the user center: a row for each question with its answer.
 */
public class QuestionFragment extends ManageAmountFragment {

    /** Each question's string, then its answer's. */
    private static final String[] QUESTIONS_AND_ANSWERS = {
            "com_mobogenie_paysdk_pay_safe", "com_mobogenie_paysdk_pay_securepayment",
            "com_mobogenie_paysdk_mobile_pay", "com_prinevia_paysdk_mobile_payment_tip",
            "com_prinevia_paysdk_received_someting", "com_prinevia_paysdk_string_user_service" };

    public QuestionFragment() {
        super("com_prinevia_paysdk_string_question_answer", "com_prinevia_paysdk_layout_questionandanswer");
    }

    @Override
    protected View fill(LayoutInflater inflater, View page) {
        // Steps by two through the flat array, with index i as the question and i + 1 as its
        // answer, so the six names give three rows. An odd length would make i + 1 run past the
        // end.
        for (int i = 0; i < QUESTIONS_AND_ANSWERS.length; i += 2) {
            // Inflated against the page for its layout params but not attached, so the addView
            // below adds it exactly once. The page has to be a ViewGroup, or the cast fails.
            View row = inflater.inflate(ResourceUtils.getLayoutId(userCenter, "com_prinevia_paysdk_layout_question_answer_item"), (ViewGroup) page, false);
            ((TextView) row.findViewById(ResourceUtils.getViewId(userCenter, "question_tv"))).setText(ResourceUtils.getStringId(userCenter, QUESTIONS_AND_ANSWERS[i]));
            ((TextView) row.findViewById(ResourceUtils.getViewId(userCenter, "answer_tv"))).setText(ResourceUtils.getStringId(userCenter, QUESTIONS_AND_ANSWERS[i + 1]));
            ((ViewGroup) page).addView(row);
        }
        return page;
    }
}
