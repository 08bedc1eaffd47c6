/*
 * Screen with buttons that start data sync tasks and a database upload, with each result delivered
 * to one main-thread handler. The pull, push and clone buttons share one listener. It picks a CMD
 * from the clicked view's id and runs an update task tagged with the UPDATEALL id. The upload
 * button builds a POST task to the configured base URL, tagged with DBTOSRV, and attaches the
 * local test database file when it exists. The handler tells results apart by Message.what and
 * only logs them; the tab buttons only log.
 */
package com.cyrotia.audioguide.ui.activities;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.AppPreferences;
import com.cyrotia.audioguide.data.hotels.HotelInfoPreferences;
import com.cyrotia.audioguide.nidwalden.R;
import com.cyrotia.model.DataBox;
import com.cyrotia.model.ObjRq.CMD;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import tg.mob.dbtask.DbTasks;
import tg.mob.dbtask.HttpWorker;
import tg.mob.dbtask.JsonResponse;
import tg.mob.dbtask.KeyValue;
import tg.mob.dbtask.TaskItem;

public class ManageData extends AGActionBarActivity {

	JournalRecordAdapter controller;
	Button pushButton;
	Button pullButton;
	Button packsTabButton;
	Button toolsTabButton;
	Button cloneButton;
	Button sqlDbSendButton;

	/**
	 * Each id is passed as a task id and comes back as Message.what in taskResultHandler.
	 */
	public enum ManageOperation {
		UPDATEALL(1),
		DBTOSRV(2);

		public final int id;

		ManageOperation(int id){
			this.id = id;
		}
	}

	private Handler taskResultHandler;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{

		super.onCreate(savedInstanceState);
		setContentView(R.layout.manage_data);

		// The tab listener only writes the clicked view id and a fixed text to the debug log.
		View.OnClickListener onRefresh = new View.OnClickListener() {


			@Override
			public void onClick(View v) {
				logDebug("SWT : " + v.getId());
				logDebug("refresh()");
			}};

			View.OnClickListener onSync = new View.OnClickListener() {


				@Override
				public void onClick(View v) {
					logDebug("dmj_bt_updateall");
					String userId = HotelInfoPreferences.getUserId();
					String destid = AppPreferences.getInstance().getDestinationId();
					String hotelid = AppPreferences.getInstance().getHotelId();

					// pull is the default; only the clone and push view ids override it, so any
					// other view wired to this listener syncs with pull.
					CMD cmd = CMD.pull;

					int id = v.getId();
					if(id == R.id.dmj_bt_clone)
						cmd = CMD.clone;
					if(id == R.id.dmj_bt_push)
						cmd = CMD.push;

					// taskResultHandler is assigned later in onCreate. Clicks arrive only after onCreate
					// returns, so the task always gets the assigned handler.
					JsonResponse syncTask = DbTasks.getTaskUpdate(
							taskResultHandler, 
							cmd,
							ManageOperation.UPDATEALL.id,

							userId,
							destid,
							hotelid,
							destid, 
							true);
					

					// The flag is set before DbTasks.execute, so the task already carries it when
					// it is handed over.
					syncTask.cacheResults = true;
					DbTasks.execute(syncTask);
				}};





				packsTabButton = (Button) findViewById(R.id.dmj_tab_packs);
				packsTabButton.setOnClickListener(onRefresh);

				toolsTabButton = (Button) findViewById(R.id.dmj_tab_tools);
				toolsTabButton.setOnClickListener(onRefresh);

				pullButton = (Button) findViewById(R.id.dmj_bt_pull);
				pullButton.setOnClickListener(onSync);

				pushButton = (Button) findViewById(R.id.dmj_bt_push);
				pushButton.setOnClickListener(onSync);

				cloneButton = (Button) findViewById(R.id.dmj_bt_clone);
				cloneButton.setOnClickListener(onSync);


				View.OnClickListener onTestTask = new View.OnClickListener() {


					@Override
					public void onClick(View v) {
						logDebug("testBtt : " + v.getId());

						// An empty DataBox is passed as the request body object; the database file
						// is added separately through the header list below.
						DataBox outDataBox = new DataBox();

						JsonResponse dbSendTask = DbTasks.fetchUrl(
								taskResultHandler, 
								DbTasks.getConfig().getBaseUrl() + "/rest/ds/putbindata/skip/keep",
								HttpWorker.HttpMethod.POST, 
								outDataBox, 
								ManageOperation.DBTOSRV.id);

						dbSendTask.contentType = "application/octet-stream";

						// On API 17 and later the path comes from the app's dataDir; on older
						// releases it is built from the fixed /data/data/ prefix plus the package
						// name. Both forms end in /databases/.
						String DB_PATH = (Build.VERSION.SDK_INT >=Build.VERSION_CODES.JELLY_BEAN_MR1? AGApplication.getInstance().getApplicationInfo().dataDir : ("/data/data/"+AGApplication.getInstance().getPackageName())) + "/databases/";

						logDebug("DB_PATH : " + DB_PATH);

						String myPath = DB_PATH + "TGDB_test.db";

						File fileDB = new File(myPath);

						logDebug("DB : " + (fileDB.exists() ? (" yes : " + fileDB.length() ) : "no" ));

						// When the file is missing, no header list is set and the task is still
						// executed.
						if(fileDB.exists()){
							List<KeyValue> headers = new ArrayList<KeyValue>();
							KeyValue dbFileHeader = new KeyValue();
							dbFileHeader.key = fileDB.getName();
							dbFileHeader.value = fileDB;
							headers.add(dbFileHeader);
							// Only the first task item of the returned task gets the list, whose
							// single KeyValue holds the file name as key and the File object
							// itself as value.
							dbSendTask.getTaskList().get(0).headers = headers;
						}



						DbTasks.execute(dbSendTask);



					}};



					sqlDbSendButton = (Button) findViewById(R.id.dmj_bt_sqldbsend);
					sqlDbSendButton.setOnClickListener(onTestTask);

					controller = new JournalRecordAdapter(this);

					// The handler is bound to the main looper, so task results are handled on the
					// UI thread. The listeners above read this field when clicked, not when they
					// are built.
					this.taskResultHandler = new Handler(Looper.getMainLooper()){
						@Override
						public void handleMessage(Message msg) {
							logDebug("handleMessage " + msg.what + " , " + msg.arg1);

							// A null msg.obj is tolerated by the checks below, but an object of
							// any other type would throw ClassCastException on this cast.
							TaskItem ti = (TaskItem) msg.obj;

							if(msg.what == ManageOperation.DBTOSRV.id)
							{	
								if(ti != null && ti.dataBox != null ){
									logDebug(" DBTOSRV ");
								}
								return;
							}

							// A message whose what matches neither id falls through and is
							// ignored.
							if(msg.what == ManageOperation.UPDATEALL.id)
							{	
								if(ti != null && ti.dataBox != null )
								{
									logDebug(" UPDATEALL  ");
								}
								return;
							}


						}
					};


	}



	private static void logDebug(String s){
		Log.d(ManageData.class.getSimpleName(), s);
	}


}
