/*
 * Uploads a batch of comment DataBoxes belonging to one comment header, then records the outcome
 * in the local comment database. onPreExecute works out from the header key whether the header's
 * day is today and creates the list of confirmed keys. doInBackground sends each box and adds its
 * key to that list when the server response confirms a pushed Comment. onPostExecute then deletes
 * local items or marks them as synced, possibly together with the whole header. For a header dated
 * today, that database work runs while UserDb's semaphore is held, and the REST running flag is
 * cleared at the end when pushViaRest was set.
 */
package com.cyrotia.audioguide.ui.components.tasks;

import android.os.AsyncTask;

import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.couch.UserDb;
import com.cyrotia.audioguide.data.hotels.HotelInfoPreferences;
import com.cyrotia.audioguide.data.hotels.ResponseData;
import com.cyrotia.audioguide.data.sqllite.CommentDB;
import com.cyrotia.audioguide.hardware.DeviceUtils;
import com.cyrotia.model.Comment;
import com.cyrotia.model.DataBox;
import com.cyrotia.model.ObjBox;
import com.cyrotia.model.ObjRq;
import com.cyrotia.utils.hotels.HttpRequestHelper;

import crash.log.AppLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.io.IOUtils;

public final class SendCommentsTask extends AsyncTask<Void, Void, String> {

	private static String logTag = "TaskSendCommentsToSQLServer";
	private Map<String, DataBox> dataBoxes;
	private String headerKey;
	private int itemsCount;
	private boolean needsSemaphore = false;
	private List<String> pendingKeys;
	private boolean pushViaRest;
	/**
	 * Media for a comment is looked up here by key: key-tablet.jpg for photos and key.mp4 for
	 * audio and video.
	 */
	private static String commentsDir = DeviceUtils.getStoragePath() + File.separator + "comments" + File.separator;

	public SendCommentsTask(Map<String, DataBox> _dataBoxes, String _headerKey, int _itemsCount, boolean _pushViaRest) {
		dataBoxes = _dataBoxes;
		headerKey = _headerKey;
		itemsCount = _itemsCount;
		pushViaRest = _pushViaRest;  
	}

	@Override
	protected void onPreExecute() {
		try {
	        // The header key needs a numeric second part between underscores, e.g. "h_12345" gives
	        // 12345. Any failure here leaves pendingKeys null and needsSemaphore false, so every
	        // upload and all database work are skipped.
	        long timestamp = Long.parseLong(headerKey.split("_")[1]);
	        // needs semaphore because the day is today
	        needsSemaphore = UserDb.getInstance(AGApplication.getAppContext()).isDayToday(timestamp);
	        this.pendingKeys = new ArrayList<String>();
		} catch(Exception exception) {
			AppLog.error(logTag, "Exception!!!", exception);
		}
	}

	@Override
	protected String doInBackground(Void... params) {
		return sendComments();
	}

	private String sendComments() {
		if (this.pendingKeys != null) {
			DataBox currentDataBox;
            ResponseData responseData;
            Map<String, Object> responseDataBody;
			try {
				Iterator<Map.Entry<String, DataBox>> it = dataBoxes.entrySet().iterator();
				
				while (it.hasNext()) {
					final Map.Entry<String, DataBox> pair = it.next();
					// Each entry has its own try, so a failure is logged and the loop moves on to
					// the next entry without confirming this one.
					try{
						String key = pair.getKey();
						currentDataBox = pair.getValue(); 
						// The token is read again before every request.
						HttpRequestHelper.setToken(HotelInfoPreferences.getToken());
						// Delete requests are sent as a single large object; every other command
						// tries a multipart upload first.
						if (currentDataBox.getObjRequest().getCmd().name().equals("del")) {
				            responseData = HttpRequestHelper.sendPostRequestWithLargeObjectViaFile("https://tours.example/rest/ds/putdata", currentDataBox);
				        } else {
				        	responseData = HttpRequestHelper.sendPostRequestWithMultipart(currentDataBox, key);
							// Multipart upload failed, retry with the media file embedded
							if (responseData == null) {
								// The media file saved under commentsDir for this key is read
								// fully and embedded into the first object's comment, and the box
								// is resent as a large object; a comment of any other type is
								// resent unchanged. If reading or sending throws, the stream is
								// closed and the entry is skipped.
								InputStream is = null;
								try {
									Comment comment = currentDataBox.getObjects().get(0).getComment();
									if (comment.getType() == Comment.TYPE.photo) {
										String fullPhotoUrl = commentsDir + key + "-tablet.jpg";
										is = new FileInputStream(fullPhotoUrl);
										byte[] data = IOUtils.toByteArray(is);
										comment.setPhoto(UserDb.makeImageFile(key, data, data.length));
									} else if (comment.getType() == Comment.TYPE.audio) {
										String fullPhotoUrl = commentsDir + key + ".mp4";
										is = new FileInputStream(fullPhotoUrl);
										byte[] data = IOUtils.toByteArray(is);
										comment.setAudio(UserDb.makeAudioFile(key, data, data.length));	
									} else if (comment.getType() == Comment.TYPE.video) {
										String fullPhotoUrl = commentsDir + key + ".mp4";
										is = new FileInputStream(fullPhotoUrl);
										byte[] data = IOUtils.toByteArray(is);
										comment.setVideo(UserDb.makeVideoFile(key, data, data.length));
									}
									responseData  = HttpRequestHelper.sendPostRequestWithLargeObjectViaFile("https://tours.example/rest/ds/putdata", currentDataBox);
									if (is != null) {
										is.close();
									}
								} catch (Exception exce) {
									AppLog.error(logTag, "Exception!!!", exce);
									if (is != null) {
										is.close();
									}
									continue;
								}
							}
				        }
						// A key counts as confirmed only when some object in the response's
						// dataBox.objects is a Comment with a status, cmd push and no error. The
						// first such object adds the key once and ends the scan; a null or missing
						// part of the response leaves the key unconfirmed.
						if (responseData != null) {
				            responseDataBody = responseData.getBody();
				            if (responseDataBody != null) {
				            	if (responseDataBody.get("dataBox") != null) {
				                List<Map<String,Object>> outputObjects = (List<Map<String,Object>>)((Map<String, Object>)responseDataBody.get("dataBox")).get("objects");
				                if (outputObjects == null) {
				                	continue;
				                }
				                for (int i = 0; i < outputObjects.size(); i++) {
				                    Map<String, Object> object = outputObjects.get(i);
				                    String objType = (String)object.get("type");
				                    if (object.get("status") != null && objType != null && objType.equals("Comment")) {
				                        String cmd = (String)object.get("cmd");
				                        if (cmd != null && cmd.equals("push")) {
				                            if (object.get("error") == null) {
				                            	pendingKeys.add(key);
						                        break;
				                            }
				                        }
				                    }
				                }
				            }
				            }
						}						
					} catch(Exception exce) {
						AppLog.error(logTag, "Exception!!!", exce);	
					}
				}
			} catch (Exception exce) {
				AppLog.error(logTag, "Exception!!!", exce);
			}
			// onPostExecute does not read this message, so both branches return the same text.
			return "Executed TaskSendCommentsToSQLServer";
		} else {
			return "Executed TaskSendCommentsToSQLServer";
		}
	}

	@Override
	protected void onPostExecute(final String result) {
		try {
			// This runs on the UI thread. For a header dated today the semaphore is taken before
			// the comment database is touched, and it is released in finally.
			if (needsSemaphore) {
				UserDb.getInstance(AGApplication.getAppContext()).semaphore.acquire();
			}
			if (this.pendingKeys != null && !this.pendingKeys.isEmpty()) {
				CommentDB commentsDb = CommentDB.getInstance();
				Set<String> pendingCommentIds = new HashSet<String>();
				Set<String> pendingDummyIds = new HashSet<String>();
				boolean someWereDeletedByUser = false;
				boolean dbError = false;
				// Confirmed pushes whose local comment was deleted by the user only set a flag,
				// confirmed deletes are collected by key, and the remaining keys are collected by
				// comment id. Keys with no local comment go into neither set.
				for (final String key : this.pendingKeys) {
					try{
						DataBox databox = dataBoxes.get(key);
						com.cyrotia.audioguide.data.couch.data.Comment comment = commentsDb.getComment(key);
						if (comment != null) {
							if (databox.getObjRequest().getCmd() == ObjRq.CMD.push && comment.isDeletedByUser()) {
								someWereDeletedByUser = true;
							} else if (databox.getObjRequest().getCmd() == ObjRq.CMD.del) {
								pendingDummyIds.add(key);
							} else {
								pendingCommentIds.add(comment.getId());
							}
						}
					} catch(Exception exce) {
						AppLog.error(logTag, "Exception!!!", exce);
						dbError = true;
					}
				}
				long itemsInPast = commentsDb.getItemsNbrForHeader(headerKey);
				// delete itself and everyting
				if ((itemsInPast == pendingDummyIds.size()) && (itemsInPast == itemsCount)) {
					commentsDb.deleteCommentHeaderAndAllItsItems(headerKey);
				} else {
					// When the header is not removed, confirmed deletes are removed one by one and
					// confirmed pushes are marked as synced.
					commentsDb.deleteCommentItems(pendingDummyIds);
					commentsDb.syncCommentItems(pendingCommentIds, "true");
					// The header is marked as synced only when every stored item is accounted for,
					// the count still matches itemsCount, every box was confirmed, none was
					// deleted by the user and no database error occurred. For example, two synced
					// pushes plus one delete out of three qualify.
					if ((itemsInPast == (pendingCommentIds.size() + pendingDummyIds.size())) 
							&& (itemsInPast == itemsCount) && (this.pendingKeys.size() == this.dataBoxes.size())
							&& (someWereDeletedByUser == false) && (dbError == false)) {
						commentsDb.syncCommentHeader(headerKey, "true");
					}
				}
			}
		} catch(Exception exception) {
			AppLog.error(logTag, "Exception!!!", exception);
		} finally {
			if (needsSemaphore) {
				UserDb.getInstance(AGApplication.getAppContext()).semaphore.release();
			}
			// The flag is cleared even when the database work failed, so another REST push or pull
			// can start.
			if (pushViaRest) {
				AppData.getInstance().setUserPushPullViaRestRunning(false);
			}
		}
	}

	@Override
	protected void onProgressUpdate(Void... values) {

	}
}
