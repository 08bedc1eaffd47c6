/*
 * Lists Visitor entries with name, surname and phone, plus either a checkbox or a delete icon
 * depending on the editable flag given to the constructor. Checkbox changes and delete taps are
 * passed with the visitor to the VisitorCallback, and taps on the cell pass the visitor's id to
 * the ViewStringCallbacks listener. Either callback may be null, in which case its events are
 * ignored. The last position gets a larger bottom margin, and every other position gets back the
 * margin recorded when its holder was created.
 */
package com.cyrotia.audioguide.ui.adapters.hotels;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyrotia.audioguide.nidwalden.R;
import com.cyrotia.audioguide.ui.activities.hotels.ViewStringCallbacks;
import com.cyrotia.audioguide.ui.animation.VisitorCallback;
import com.cyrotia.model.Visitor;

import java.util.List;

public final class VisitorAdapter extends RecyclerView.Adapter {
    private Context context;
    List<Visitor> visitors;
    /**
     * Read only in the holder constructor, so it decides the checkbox and delete icon visibility
     * once per holder.
     */
    boolean editable = false;
    ViewStringCallbacks listener = null;
    VisitorCallback checkListener;
    private Integer layoutId = null;

    public VisitorAdapter(Context context, List<Visitor> visitors, ViewStringCallbacks visitorListener, VisitorCallback checkListener, boolean editable) {
        this.context = context;
        this.visitors = visitors;
        this.listener = visitorListener;
        this.checkListener = checkListener;
        this.editable = editable;
    }

    public final int getItemCount() {
        return this.visitors.size();
    }

    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        final VisitorViewHolder visitorViewHolder = (VisitorViewHolder) viewHolder;
        visitorViewHolder.visitor = this.visitors.get(i);
        visitorViewHolder.nameText.setText(visitorViewHolder.visitor.getName());
        visitorViewHolder.surnameText.setText(visitorViewHolder.visitor.getSurname());
        visitorViewHolder.phoneText.setText(visitorViewHolder.visitor.getPhone());
        visitorViewHolder.checkBox.setChecked(visitorViewHolder.visitor.isChecked());
        // These listeners read visitorViewHolder.visitor when they fire, so they report whichever
        // visitor the holder is bound to at that moment, not necessarily the one bound when the
        // listener was created.
        visitorViewHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public final void onCheckedChanged(CompoundButton compoundButton, boolean z) {
                if (checkListener != null) {
                    // z is the new checked state, passed along with the visitor.
                    checkListener.acceptVisitorWithFlag(visitorViewHolder.visitor, z);
                }
            }
        });
        visitorViewHolder.deleteIcon.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                if (checkListener != null) {
                    checkListener.acceptVisitor(visitorViewHolder.visitor);
                }
            }
        });
        // The holder itself handles cell taps and sends the id of its current visitor.
        visitorViewHolder.cellView.setOnClickListener(visitorViewHolder);
        // Extra bottom margin for the last item
        ViewGroup.LayoutParams layoutParams = visitorViewHolder.cellView.getLayoutParams();
        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) layoutParams;
            // For example, with 5 visitors only position 4 gets the 150 px margin, and positions 0
            // to 3 get the margin recorded when their holder was created.
            marginLayoutParams.bottomMargin = i == getItemCount() - 1 ? 150 : visitorViewHolder.defaultBottomMargin;
            visitorViewHolder.cellView.requestLayout();
        }
    }

    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new VisitorViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.my_footprint_visitor_item, viewGroup, false));
    }

    final class VisitorViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView surnameText;
        public CheckBox checkBox;
        public ImageView deleteIcon;
        public TextView nameText;
        public View cellView;
        public TextView phoneText;
        Visitor visitor;
        /**
         * Bottom margin from the inflated layout, captured before any bind changes it; it stays 0
         * when the params are not margin params.
         */
        int defaultBottomMargin;

        public VisitorViewHolder(View itemView) {
            super(itemView);
            this.cellView = itemView.findViewById(R.id.cell);
            this.nameText = (TextView) itemView.findViewById(R.id.name);
            this.surnameText = (TextView) itemView.findViewById(R.id.surname);
            this.phoneText = (TextView) itemView.findViewById(R.id.telephone);
            this.checkBox = (CheckBox) itemView.findViewById(R.id.checkbox);
            this.deleteIcon = (ImageView) itemView.findViewById(R.id.delete);
            ViewGroup.LayoutParams params = this.cellView.getLayoutParams();
            if (params instanceof ViewGroup.MarginLayoutParams) {
                this.defaultBottomMargin = ((ViewGroup.MarginLayoutParams) params).bottomMargin;
            }
            // Editable rows show the checkbox and hide the delete icon, and non-editable rows do
            // the reverse, so exactly one of the two controls is visible.
            this.checkBox.setVisibility(VisitorAdapter.this.editable ? View.VISIBLE : View.GONE);
            this.deleteIcon.setVisibility(VisitorAdapter.this.editable ? View.GONE : View.VISIBLE);
        }

        /**
         * visitor is reassigned on every bind, so a tap reports the current row's id; with no
         * listener the tap does nothing.
         */
        public final void onClick(View view) {
            if (listener != null) {
                listener.onViewString(view, this.visitor.getId());
            }
        }
    }
}
