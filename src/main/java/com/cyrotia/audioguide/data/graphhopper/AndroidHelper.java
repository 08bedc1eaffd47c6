/*
 * Small static Android utilities: trimming a path to its last segment, testing whether an active
 * network is connected, and reading a character stream into a list of lines.
 */
package com.cyrotia.audioguide.data.graphhopper;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

public class AndroidHelper
{
    /**
     * @return a filename related to the path (everything after the last '/').
     */
    public static String getFileName( String path )
    {
        int index = path.lastIndexOf( "/" );
        // Index 0 is not accepted, so a path whose only slash is its first character, such as
        // "/a.txt", comes back unchanged, while "maps/a.txt" gives "a.txt".
        if ( index > 0 )
            return path.substring( index + 1 );

        return path;
    }

    public static boolean isFastDownload( Context context )
    {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService( Context.CONNECTIVITY_SERVICE );

        // True whenever an active network is in the CONNECTED state; the network's type and speed
        // are not examined.
        if ( cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().getState() == NetworkInfo.State.CONNECTED )
            return true;

        return false;
    }

    /**
     * reads line by line from selected file
     */
    public static List<String> readFile( Reader reader ) throws IOException
    {
        BufferedReader br = new BufferedReader( reader );
        try
        {
            List<String> res = new ArrayList<String>();
            String line;
            while ( ( line = br.readLine() ) != null )
            {
                res.add( line );
            }
            return res;
        } finally
        {
            br.close();
        }
    }
}
