/*
 * Deletes a pill's stored data when its delete button is tapped. Only when
 * deleteSelfProtectionData returns 1 does it flag a pending update and remove the row at the
 * position captured at bind time.
 */
package com.cyrotia.audioguide.ui.adapters.hotels;

import android.view.View;

import com.cyrotia.audioguide.AGApplication;

final class PillDeleteListener implements View.OnClickListener {
    final PillsRecyclerAdapter.PillViewHolder holder;
    final int position;

    PillDeleteListener(PillsRecyclerAdapter.PillViewHolder holder, int position) {
        this.holder = holder;
        this.position = position;
    }

    @Override
    public final void onClick(View view) {
        if(PillsRecyclerAdapter.historyDb.deleteSelfProtectionData(this.holder.pill.pillId) == 1) {
        	if(!AGApplication.isUpdatePending()) {
                AGApplication.markUpdatePending();
            }
            this.holder.adapter.pills.remove(this.position);
            // A full refresh rebinds the visible rows, so each gets a new listener carrying its
            // new position.
            this.holder.adapter.notifyDataSetChanged();
        }
    }
}
