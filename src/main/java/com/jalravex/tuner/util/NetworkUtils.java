package com.jalravex.tuner.util;

import android.content.Context;
import android.net.ConnectivityManager;

public class NetworkUtils { 
	Context mContext;
	
	/**
	 * Initializes a new instance of the NetworkUtils class.
	 * @param context The associated application context.
	 */
	public NetworkUtils(Context context) {
		mContext = context;
	}
	
	/** 
	 * Returns a value indicating whether the application is online and connected 
	 * to the network.
	 * @return true if a network connection is available or being established.
	 */
	public boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network counts as offline; a connection that is still being established
		// counts as online.
		return (cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnectedOrConnecting()); 
	}
}
