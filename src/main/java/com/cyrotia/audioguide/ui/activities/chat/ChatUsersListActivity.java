/*
 * Lists chat users and reacts to a selection: onViewString opens ChatUserProfileActivity with the
 * selected user id, and onDestroy records this screen as the last page.
 */
package com.cyrotia.audioguide.ui.activities.chat;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.cyrotia.audioguide.AppPreferences;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.audioguide.ui.activities.hotels.ViewStringCallbacks;

public class ChatUsersListActivity extends AGActionBarActivity implements ViewStringCallbacks {



    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after super so the back animations replace the default transition.
        overridePendingTransition(com.cyrotia.audioguide.nidwalden.R.anim.move_back_in, com.cyrotia.audioguide.nidwalden.R.anim.move_back_out);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Saves this screen's identifier as the last page.
        AppPreferences.getInstance().setLastPageId("class:.chat.ChatUsersListActivity");
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public final void onViewString(View view, String data) {
        if (view != null && data != null) {
            //profile selected
            //data is chatUserId
            Intent intent = new Intent(this, ChatUserProfileActivity.class);
            // data is the selected user's id, passed to the profile screen as chatUserId.
            intent.putExtra("chatUserId", data);
            startActivity(intent);
        }
    }
}
