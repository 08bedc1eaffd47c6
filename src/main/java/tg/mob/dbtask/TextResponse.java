package tg.mob.dbtask;

import android.os.Handler;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Reads the reply from the Web service as plain text.
 */
public final class TextResponse extends DbTask {
    
    /**
     * Creates a read response task to read the server reply.
     * 
     * @param handler the user interface handler to send notifications
     */
    public TextResponse(final Handler handler, int notificationId) {
        super (handler, notificationId);
    }


	@Override
	public final boolean readResponse(TaskItem taskItem, InputStream inputStream) {
	  	   try {
		      // The reply is decoded as UTF-8 whatever the server declares.
		      BufferedReader streamReader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"), 8192);
		      StringBuffer responseStrBuilder = new StringBuffer();

		        char[] buffer = new char[8192];
		        int count;
		        // The reply is copied character for character, so line terminators are kept.
		        while ((count = streamReader.read(buffer)) != -1)  { 
		          responseStrBuilder.append(buffer, 0, count); 
		        }
		        taskItem.result = responseStrBuilder.toString();
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		return true;
 	}
}
