/*
 * Callback type for handing a single string result back.
 */
package app.util;

public interface StringCallback 
{
	void onResult(String result);
}
