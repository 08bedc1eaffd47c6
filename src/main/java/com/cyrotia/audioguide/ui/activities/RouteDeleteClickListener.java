/*
 * Asks for confirmation before deleting the route being edited. A click refreshes the editor and
 * then shows a yes/no dialog with an empty title. Its message is the delete question followed by
 * the edited route's name. Yes removes that route from favourites, dismisses the dialog and clears
 * the editor; no is given a null listener.
 */
package com.cyrotia.audioguide.ui.activities;

import android.content.DialogInterface;
import android.view.View;

import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.favorites.FavoritesHelper;
import com.cyrotia.audioguide.nidwalden.R;
import com.cyrotia.audioguide.ui.dialogs.AlertDialogBuilder;

final class RouteDeleteClickListener implements View.OnClickListener {

	final FastMapActivity activity;
	RouteDeleteClickListener(FastMapActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		activity.routeEditorPanel.refreshRoute();
		// AppData must hold an edited route at click time, because its name is read here while the
		// message is built.
		AlertDialogBuilder.getInstance().createTwoButtonDialog(v.getContext(), "",
		        activity.getResources().getString(R.string.is_delete) + " " + AppData.getInstance()
		                .getEditedUserRoute().getName(), v.getContext().getString(R.string.answer_yes),
		        v.getContext().getString(R.string.answer_no), new DialogInterface.OnClickListener() {
			        @Override
			        public void onClick(DialogInterface dialog, int which) {
				        // The edited route is looked up again when yes is pressed, not captured
				        // when the dialog was built.
				        FavoritesHelper.removeFavoriteRoute(AppData.getInstance()
				                .getEditedUserRoute());
				        dialog.dismiss();
				        activity.routeEditorPanel.clearEditor();
			        }
		        }, null, R.layout.alert_dialog_planning).show();

	}
}
