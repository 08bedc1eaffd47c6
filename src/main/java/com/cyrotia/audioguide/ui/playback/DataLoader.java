package com.cyrotia.audioguide.ui.playback;

public class DataLoader 
{

	public interface LoadListener {
		public void onLoad(String data);
	}
	
	private static DataLoader  instance = null;

	/**
	 * Lazily creates the single shared instance on first call.
	 */
	public
	static DataLoader getInstance() {

		if (instance == null)
		{
		    // To make thread safe
		    synchronized (DataLoader.class)
		    {
		        // check again as multiple threads
		        // can reach above step
		        if (instance==null)
		            instance = new DataLoader ();
		    }
		}
		return instance;
	}
	
	private DataLoader() {
		
	}
	
	/**
	 * Stays null until a caller assigns it.
	 */
	public LoadListener listener;
	
	 
}
