/*
 * Reads a whole stream into one string, line by line, and closes it even if reading fails.
 */
package app.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public final class StreamUtils 
{
	public static String readString(InputStream inputStream) throws IOException
	{
		BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
		StringBuilder builder = new StringBuilder();
		try
		{
			boolean eof = false;
			while ( ! eof)
			{
				String line = reader.readLine();
				eof = line == null;
				if (line != null)
				{
					builder.append(line);
					// Each line ends with "\n" here, the last one included, so "a\r\nb" becomes
					// "a\nb\n".
					builder.append("\n");
				}
			}
		}
		finally
		{
			reader.close();
			inputStream.close();
		}
		return builder.toString();
	}
}
