/*
 * Renders questions as check boxes for multiselect ones or radio buttons otherwise. When the last
 * row is bound, it also chooses the header code sent to the hosting QuestionsActivity and which of
 * the save and skip buttons appear. Selections live in each question's selected id list, kept
 * current by MultiAnswerCheckListener and SingleAnswerCheckListener. While binding, the adapter
 * records a state per position by comparing selections with the answers flagged valid. The last
 * row then reads those states with the node's stored answered and skipped values, so only
 * positions bound before it count.
 */
package com.cyrotia.audioguide.ui.adapters.hotels;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.cyrotia.audioguide.data.questions.QuestionsHelper;
import com.cyrotia.audioguide.nidwalden.R;
import com.cyrotia.audioguide.ui.activities.QuestionsActivity;
import com.cyrotia.audioguide.ui.activities.hotels.ViewStringCallbacks;
import com.cyrotia.mtg.model.hotel.Node;
import com.cyrotia.mtg.model.hotel.Question;
import com.cyrotia.mtg.model.hotel.QuestionAnswer;

import crash.log.AppLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class QuestionsRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	final List<? extends Question> questions;

	/**
	 * Null means a plain list: no states are kept, no header code is sent, and the last row shows
	 * the button row with save.
	 */
	final Node node;

	private final Context context;

	final DisplayMetrics metrics;

	/**
	 * Adapter-wide list of bound check boxes. Each rebind first removes that holder's old boxes,
	 * and the last row uses the list to lock every box when save is hidden.
	 */
	List<CheckBox> checkBoxes;
	List<RadioButton> radioButtons;
	/**
	 * True from construction while the node has an id. It turns false once any bound question has
	 * an answer flagged valid, and that flag picks the branch used at the last row.
	 */
	boolean answerPending;
	/**
	 * Both values are read as an optional "passed" prefix on the skipped value plus a second
	 * colon-separated part parsed as a millisecond time and compared with
	 * System.currentTimeMillis().
	 */
	String answeredValue = null;
	String skippedValue = null;
	/**
	 * Per-position state: 0 by default and for questions with no valid answer, 1 after a valid
	 * answer is seen, 2 when a valid answer is unselected or an invalid one is selected. Created
	 * only when the node has an id.
	 */
	Map<Integer, Integer> answerStates = null;

	public QuestionsRecyclerAdapter(Context context, List<? extends Question> items, Node node) {
		this.context = context;
		this.questions = items;
		Resources resources = this.context.getResources();
		this.metrics = resources.getDisplayMetrics();
		this.node = node;
		if(node != null && node.getId() != null) {
			this.answeredValue = QuestionsHelper.getAnswered().get(node.getId());
			this.skippedValue = QuestionsHelper.getSkipped().get(node.getId());
			this.answerStates = new HashMap<>();
			this.answerPending = true;
		}

	}

	public int getItemCount() {
		return this.questions.size();
	}

	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
		Context context = this.context;
		final QuestionsRecyclerAdapter.QuestionViewHolder holder = ((QuestionsRecyclerAdapter.QuestionViewHolder)viewHolder);
		holder.question = (Question)this.questions.get(position);
		// Seeds 0 for every position but the last, without overwriting a state recorded on an
		// earlier bind.
		if(position < this.questions.size() - 1 && this.answerStates != null && this.answerStates.get(Integer.valueOf(position)) == null) {
			this.answerStates.put(Integer.valueOf(position), Integer.valueOf(0));
		}

		ViewGroup.LayoutParams layoutParams = holder.questionLayout.getLayoutParams();
		if(layoutParams instanceof ViewGroup.MarginLayoutParams) {
			ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams)layoutParams;
			// Only the first row gets a 30 dp top gap: at density 2.0 that is 60 px. Other rows
			// reset to 0 because holders are recycled.
			if(position == 0) {
				marginParams.topMargin = (int)((float)30 * this.metrics.density);
			} else {
				marginParams.topMargin = 0;
			}

			holder.questionLayout.requestLayout();
		}

		if(holder.questionText != null) {
			holder.questionText.setText(holder.question.getText());
		}

		if(holder.question.isMultiselect()) {
			// Removes this holder's previous boxes from the shared list before the container is
			// emptied, so the list holds only boxes of bound rows.
			if(this.checkBoxes != null) {
				for(int i = 0; i < holder.multipleAnswersContainer.getChildCount(); i++) {
					this.checkBoxes.remove(holder.multipleAnswersContainer.getChildAt(i));
				}
			}

			holder.multipleAnswersContainer.removeAllViews();
			boolean hasValidAnswer = false;

			for(QuestionAnswer answer : holder.question.getAnswers()) {
				// A valid answer on any question ends the pending state for the whole adapter.
				if(this.node != null && answer.isValid()) {
					this.answerPending = false;
					hasValidAnswer = true;
				}

				CheckBox checkBox = new CheckBox(new ContextThemeWrapper(context, R.style.questionRadioButtonStyle));
				checkBox.setText(answer.getText());
				checkBox.setTag("" + answer.getId());
				boolean selected = holder.question.getSelectedAnswerIds().contains("" + answer.getId());
				// The checked state is set before the listener is attached, so restoring it does
				// not write to the selection list.
				checkBox.setChecked(selected);
				checkBox.setOnCheckedChangeListener(new MultiAnswerCheckListener(holder));
				holder.multipleAnswersContainer.addView(checkBox);

				// Example: answers A valid and B invalid with only A selected; A sets 1 and B
				// changes nothing. Selecting B too, or leaving A unselected, ends at 2.
				if(this.node != null && this.answeredValue != null && this.answerStates != null) {
					Integer state = this.answerStates.get(Integer.valueOf(position));
					if(answer.isValid()) {
						if(state == null || state.intValue() == 0) {
							this.answerStates.put(Integer.valueOf(position), Integer.valueOf(1));
						}

						if(!selected) {
							this.answerStates.put(Integer.valueOf(position), Integer.valueOf(2));
						}
					} else if(selected) {
						this.answerStates.put(Integer.valueOf(position), Integer.valueOf(2));
					}
				}

				if(this.checkBoxes == null) {
					this.checkBoxes = new ArrayList<>();
				}

				this.checkBoxes.add(checkBox);
			}

			// With no valid answer the state is forced back to 0, even if a selected invalid
			// answer set 2 above.
			if(!hasValidAnswer && this.answerStates != null) {
				this.answerStates.put(Integer.valueOf(position), Integer.valueOf(0));
			}
		} else {
			if(this.radioButtons != null) {
				for(int i = 0; i < holder.singleAnswerContainer.getChildCount(); i++) {
					this.radioButtons.remove(holder.singleAnswerContainer.getChildAt(i));
				}
			}

			holder.singleAnswerContainer.removeAllViews();
			boolean hasValidAnswer = false;

			for(QuestionAnswer answer : holder.question.getAnswers()) {
				if(this.node != null && answer.isValid()) {
					this.answerPending = false;
					hasValidAnswer = true;
				}

				RadioButton radioButton = new RadioButton(new ContextThemeWrapper(context, R.style.questionRadioButtonStyle));
				radioButton.setText(answer.getText());
				// Here the tag is the raw id, not a string; findViewWithTag below matches it
				// against the first stored selection with equals.
				radioButton.setTag(answer.getId());
				// Attached before the stored selection is checked below, so that check runs the
				// listener, which clears the list and re-adds the same id.
				radioButton.setOnCheckedChangeListener(new SingleAnswerCheckListener(holder));
				holder.singleAnswerContainer.addView(radioButton);

				if(this.node != null && this.answeredValue != null && this.answerStates != null) {
					Integer state = this.answerStates.get(Integer.valueOf(position));
					boolean selected;
					// A radio answer counts as selected only when its id equals the first entry of
					// the selection list.
					if(holder.question.getSelectedAnswerIds() != null && !holder.question.getSelectedAnswerIds().isEmpty() && answer.getId().equals(holder.question.getSelectedAnswerIds().get(0))) {
						selected = true;
					} else {
						selected = false;
					}

					if(answer.isValid()) {
						if(state == null || state.intValue() == 0) {
							this.answerStates.put(Integer.valueOf(position), Integer.valueOf(1));
						}

						if(!selected) {
							this.answerStates.put(Integer.valueOf(position), Integer.valueOf(2));
						}
					} else if(selected) {
						this.answerStates.put(Integer.valueOf(position), Integer.valueOf(2));
					}
				}

				if(this.radioButtons == null) {
					this.radioButtons = new ArrayList<>();
				}

				this.radioButtons.add(radioButton);
			}

			if(!hasValidAnswer && this.answerStates != null) {
				this.answerStates.put(Integer.valueOf(position), Integer.valueOf(0));
			}

			// Restores the single selection once all buttons exist; if no tag matches, nothing is
			// checked.
			if(holder.question.getSelectedAnswerIds() != null && !holder.question.getSelectedAnswerIds().isEmpty()) {
				CompoundButton selectedButton = (CompoundButton)holder.singleAnswerContainer.findViewWithTag(holder.question.getSelectedAnswerIds().get(0));
				if(selectedButton != null) {
					selectedButton.setChecked(true);
				}
			}
		}

		holder.singleAnswerContainer.setVisibility(holder.question.isMultiselect()?View.GONE:View.VISIBLE);
		holder.multipleAnswersContainer.setVisibility(holder.question.isMultiselect()?View.VISIBLE:View.GONE);
		// The divider sits under whichever container is showing.
		if(holder.question.isMultiselect()) {
			((RelativeLayout.LayoutParams)holder.line.getLayoutParams()).addRule(RelativeLayout.BELOW, R.id.multipleAnswersContainer);
		} else {
			((RelativeLayout.LayoutParams)holder.line.getLayoutParams()).addRule(RelativeLayout.BELOW, R.id.singleAnswerContainer);
		}

		// The button row starts hidden on every row; only the last row turns parts of it back on
		// below.
		if(holder.saveButton != null) {
			holder.saveButton.setVisibility(View.GONE);
		}

		if(holder.skipButton != null) {
			holder.skipButton.setVisibility(View.GONE);
		}

		if(holder.buttonsLayout != null) {
			holder.buttonsLayout.setVisibility(View.GONE);
		}

		if(holder.onlyOneText != null) {
			holder.onlyOneText.setVisibility(View.GONE);
		}

		// Runs only for the last row. Whenever a node is set, the adapter's context must be a
		// QuestionsActivity for the showHeaderInfo casts.
		if(position == this.questions.size() - 1) {
			int headerState = 0;
			boolean checkAnswers;
			// Taken once some valid answer has been seen; headerState records the code sent, or 0
			// when none is sent.
			if(this.node != null && !this.answerPending && this.answerStates != null) {
				checkAnswers = true;
				// A "passed" skip with no stored answer sends code 1 and bypasses the answer
				// check.
				if(this.skippedValue != null && this.skippedValue.startsWith("passed") && this.answeredValue == null) {
					headerState = 1;
					((QuestionsActivity)context).showHeaderInfo(1, 0L);
					checkAnswers = false;
				}

				// With both values present, code 1 wins only if the skip time is later. A skip at
				// 5000 and an answer at 3000 give 1; the reverse falls through to the check, and
				// so does a malformed value after logging.
				if(this.skippedValue != null && this.skippedValue.startsWith("passed") && this.answeredValue != null) {
					try {
						String[] skippedParts = this.skippedValue.split(":");
						String[] answeredParts = this.answeredValue.split(":");
						if(Long.parseLong(skippedParts[1]) > Long.parseLong(answeredParts[1])) {
							headerState = 1;
							((QuestionsActivity)context).showHeaderInfo(1, 0L);
							checkAnswers = false;
						}
					} catch (Exception e) {
						AppLog.error("QuestionsRecyclerAdapter", "Exception!!!", e);
					}
				}

				if(checkAnswers) {
					boolean hasWrongAnswer = false;
					// Any position holding 2 sets hasWrongAnswer; positions never bound are absent
					// from the map and do not count.
					for(Integer state : this.answerStates.values()) {
						if(state.intValue() == 2) {
							hasWrongAnswer = true;
							break;
						}
					}

					// getPressedAnswer() picks the case: -1 sends 2, a positive value acts as
					// minutes, and 0 sends 4 if an answer time exists. With no state 2 and a
					// stored answer, 5 is sent.
					if(hasWrongAnswer && this.node.getPressedAnswer() == -1) {
						((QuestionsActivity)context).showHeaderInfo(2, 0L);
						headerState = 2;
					} else if(hasWrongAnswer && this.node.getPressedAnswer() > 0) {
						if(this.answeredValue != null) {
							// Example: a value of 5 gives 300000 ms, and an answer 130000 ms ago
							// leaves 170000 ms. That shows as 170000/1000/60 = 2, plus 1, so 3.
							// Once 300000 ms have passed, nothing is sent and headerState stays 0.
							long answeredAt = Long.parseLong(this.answeredValue.split(":")[1]);
							long elapsed = System.currentTimeMillis() - answeredAt;
							if(elapsed < (long)(this.node.getPressedAnswer() * 1000 * 60)) {
								long remaining = (long)(this.node.getPressedAnswer() * 1000 * 60) - elapsed;
								((QuestionsActivity)context).showHeaderInfo(3, remaining / 1000L / 60L + 1L);
								headerState = 3;
							}
						}
					} else if(hasWrongAnswer && this.node.getPressedAnswer() == 0) {
						if(this.answeredValue != null) {
							((QuestionsActivity)context).showHeaderInfo(4, 0L);
							headerState = 4;
						}
					} else if(!hasWrongAnswer && this.answeredValue != null) {
						((QuestionsActivity)context).showHeaderInfo(5, 0L);
						headerState = 5;
					}
				}
			} else if(this.node == null) {
				// Without a node no code is sent and headerState stays 0.
				checkAnswers = false;
			} else {
				// Reached while no valid answer has been seen or answerStates is null. The skip
				// checks match the branch above, but codes follow getPressedAnswer() alone: 6
				// replaces 4, and values below -1 record 7 without calling showHeaderInfo.
				checkAnswers = true;
				if(this.skippedValue != null && this.skippedValue.startsWith("passed") && this.answeredValue == null) {
					headerState = 1;
					((QuestionsActivity)context).showHeaderInfo(1, 0L);
					checkAnswers = false;
				}

				if(this.skippedValue != null && this.skippedValue.startsWith("passed") && this.answeredValue != null) {
					try {
						String[] skippedParts = this.skippedValue.split(":");
						String[] answeredParts = this.answeredValue.split(":");
						if(Long.parseLong(skippedParts[1]) > Long.parseLong(answeredParts[1])) {
							headerState = 1;
							((QuestionsActivity)context).showHeaderInfo(1, 0L);
							checkAnswers = false;
						}
					} catch (Exception e) {
						AppLog.error("QuestionsRecyclerAdapter", "Exception!!!", e);
					}
				}

				if(checkAnswers) {
					if(this.node.getPressedAnswer() == -1) {
						((QuestionsActivity)context).showHeaderInfo(2, 0L);
						headerState = 2;
					} else if(this.node.getPressedAnswer() > 0) {
						if(this.answeredValue != null) {
							long answeredAt = Long.parseLong(this.answeredValue.split(":")[1]);
							long elapsed = System.currentTimeMillis() - answeredAt;
							if(elapsed < (long)(this.node.getPressedAnswer() * 1000 * 60)) {
								long remaining = (long)(this.node.getPressedAnswer() * 1000 * 60) - elapsed;
								((QuestionsActivity)context).showHeaderInfo(3, remaining / 1000L / 60L + 1L);
								headerState = 3;
							}
						}
					} else if(this.node.getPressedAnswer() == 0) {
						if(this.answeredValue != null) {
							((QuestionsActivity)context).showHeaderInfo(6, 0L);
							headerState = 6;
						}
					} else {
						headerState = 7;
					}
				}
			}

			// With valid answers, save shows for codes 0, 1 and 4, and skip for any code below 5
			// except 2; for example, code 3 keeps skip and hides save.
			if(this.node != null && !this.answerPending) {
				if(holder.saveButton != null && (headerState == 0 || headerState == 1 || headerState == 4)) {
					holder.saveButton.setVisibility(View.VISIBLE);
				}

				if(holder.skipButton != null && headerState < 5 && headerState != 2) {
					holder.skipButton.setVisibility(View.VISIBLE);
				}
			} else if(this.node != null) {
				// Here save shows for 0, 1 and 6, and skip for any code below 7 except 2, so code
				// 7 hides both.
				if(holder.saveButton != null && (headerState == 0 || headerState == 1 || headerState == 6)) {
					holder.saveButton.setVisibility(View.VISIBLE);
				}

				if(holder.skipButton != null && headerState < 7 && headerState != 2) {
					holder.skipButton.setVisibility(View.VISIBLE);
				}
			}

			if(this.node != null) {
				if(holder.buttonsLayout != null) {
					holder.buttonsLayout.setVisibility(View.VISIBLE);
					if(this.node != null && holder.onlyOneText != null && this.node.getPressedAnswer() == -1) {
						holder.onlyOneText.setVisibility(View.VISIBLE);
					}
				}

				// 8 is View.GONE. With neither button visible the divider image becomes INVISIBLE,
				// which still keeps its space in the layout.
				if(holder.saveButton != null && holder.saveButton.getVisibility() == 8 && holder.skipButton != null && holder.skipButton.getVisibility() == 8) {
					ImageView lineImage = (ImageView)holder.itemView.findViewById(R.id.line_IV);
					if(lineImage != null) {
						lineImage.setVisibility(View.INVISIBLE);
					}
				}

				// With save hidden, every tracked check box and radio button is made unclickable,
				// locking selections on all bound rows.
				if(holder.saveButton != null && holder.saveButton.getVisibility() == 8) {
					if(this.checkBoxes != null) {
						for(CheckBox checkBox : this.checkBoxes) {
							checkBox.setFocusable(false);
							checkBox.setClickable(false);
						}
					}

					if(this.radioButtons != null) {
						for(RadioButton radioButton : this.radioButtons) {
							radioButton.setFocusable(false);
							radioButton.setClickable(false);
						}
					}
				}
			} else if(holder.buttonsLayout != null) {
				// Without a node the button row and save are shown and no header code is sent.
				holder.buttonsLayout.setVisibility(View.VISIBLE);
				if(holder.saveButton != null) {
					holder.saveButton.setVisibility(View.VISIBLE);
				}
			}
		}

	}

	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.question_item, parent, false);
		return new QuestionsRecyclerAdapter.QuestionViewHolder(view);
	}

	/**
	 * Holds one row's views and its bound question; the check listeners read question when a
	 * change happens, so they follow whatever the holder currently shows.
	 */
	final class QuestionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
		public RelativeLayout questionLayout;
		public TextView questionText;
		public RadioGroup singleAnswerContainer;
		public LinearLayout multipleAnswersContainer;
		public LinearLayout line;
		public CardView saveButton;
		public CardView skipButton;
		public LinearLayout buttonsLayout;
		public TextView onlyOneText;
		public Question question;

		public QuestionViewHolder(View itemView) {
			super(itemView);
			this.questionLayout = (RelativeLayout)itemView.findViewById(R.id.questionLayout);
			this.questionText = (TextView)itemView.findViewById(R.id.questionText);
			this.singleAnswerContainer = (RadioGroup)itemView.findViewById(R.id.singleAnswerContainer);
			this.multipleAnswersContainer = (LinearLayout)itemView.findViewById(R.id.multipleAnswersContainer);
			this.line = (LinearLayout)itemView.findViewById(R.id.line);
			this.saveButton = (CardView)itemView.findViewById(R.id.save_CV);
			this.skipButton = (CardView)itemView.findViewById(R.id.skip_CV);
			this.buttonsLayout = (LinearLayout)itemView.findViewById(R.id.buttons_LL);
			this.onlyOneText = (TextView)itemView.findViewById(R.id.only_one_TV);
		}

		public void onClick(View view) {
			// The view's context must implement ViewStringCallbacks; the id sent belongs to the
			// question currently bound.
			ViewStringCallbacks callbacks = (ViewStringCallbacks)view.getContext();
			callbacks.onViewString(view, this.question.getId());
		}
	}
}
