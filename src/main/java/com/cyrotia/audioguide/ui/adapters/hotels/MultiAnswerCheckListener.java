/*
 * Mirrors check-box changes of a multiselect question into that question's selected answer id
 * list, which the adapter reads back each time it rebinds the row.
 */
package com.cyrotia.audioguide.ui.adapters.hotels;

import android.widget.CompoundButton;

final class MultiAnswerCheckListener implements CompoundButton.OnCheckedChangeListener {
    final QuestionsRecyclerAdapter.QuestionViewHolder holder;

    MultiAnswerCheckListener(QuestionsRecyclerAdapter.QuestionViewHolder holder) {
        this.holder = holder;
    }

    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        if(isChecked) {
            // Tags are compared as strings, so tag 7 is stored once as "7" however often its box
            // is checked.
            if(!this.holder.question.getSelectedAnswerIds().contains("" + button.getTag())) {
                this.holder.question.getSelectedAnswerIds().add("" + button.getTag());
            }
        } else {
            this.holder.question.getSelectedAnswerIds().remove("" + button.getTag());
        }

    }
}
