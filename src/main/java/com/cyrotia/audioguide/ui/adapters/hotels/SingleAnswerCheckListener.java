/*
 * Keeps a single-answer question's selection list in step with its radio buttons: checking clears
 * the list and adds the button's tag as a string, and unchecking removes that tag.
 */
package com.cyrotia.audioguide.ui.adapters.hotels;

import android.widget.CompoundButton;

final class SingleAnswerCheckListener implements CompoundButton.OnCheckedChangeListener {
    final QuestionsRecyclerAdapter.QuestionViewHolder holder;

    SingleAnswerCheckListener(QuestionsRecyclerAdapter.QuestionViewHolder holder) {
        this.holder = holder;
    }

    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        if(isChecked) {
            this.holder.question.getSelectedAnswerIds().clear();
            this.holder.question.getSelectedAnswerIds().add("" + button.getTag());
        } else {
            this.holder.question.getSelectedAnswerIds().remove("" + button.getTag());
        }

    }
}
