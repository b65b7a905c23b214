package com.prinevia.sdk;

/**
 * The questions and answers screen of the user center.
 */
public class QuestionFragment extends ManageAmountFragment {

    public QuestionFragment() {
        super("com_prinevia_paysdk_string_question_answer", "com_prinevia_paysdk_layout_questionandanswer");
    }
}
