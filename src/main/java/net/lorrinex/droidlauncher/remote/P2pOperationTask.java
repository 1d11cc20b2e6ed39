/*
 * Runs one Wi-Fi P2P manager operation on a background thread and waits until its ActionListener
 * reports back or about five seconds pass. The integer given to execute picks the call. The
 * listener sets the shared done and succeeded flags, a loop polls them, and onPostExecute then
 * notifies the Callback.
 */
package net.lorrinex.droidlauncher.remote;

import android.net.wifi.p2p.WifiP2pConfig;
import android.net.wifi.p2p.WifiP2pManager;
import android.net.wifi.p2p.WifiP2pManager.ActionListener;
import android.net.wifi.p2p.WifiP2pManager.Channel;
import android.os.AsyncTask;

public class P2pOperationTask extends AsyncTask<Integer, Void, Boolean> {

	public interface Callback
	{
		public void onComplete();
	}
		
    public static String TAG = P2pOperationTask.class.getSimpleName();
	
	public WifiP2pManager manager;
	public Channel channel;
	public Callback callback;
	
	public ActionListener actionListener;
	/**
	 * Read only by action 6 (connect), so callers must fill it in before execute.
	 */
	public WifiP2pConfig config = new WifiP2pConfig();
	
	public int action = 0;
	/**
	 * Written by the listener callback and read by the polling thread, hence volatile.
	 */
	public volatile boolean done = false;
	public volatile boolean succeeded = false;
	public int failureReason;
	
	public int waitedMillis = 0;
	
    public P2pOperationTask(WifiP2pManager manager, Channel channel, Callback callback) {        
        this.manager = manager;
        this.channel = channel;
        this.callback = callback;
    }
	
	@Override
	public void onPostExecute(Boolean result) {
		callback.onComplete();
		super.onPostExecute(result);
	}
	
	@Override
	public Boolean doInBackground(Integer... params) {
		if( manager != null && channel != null ){
			
			actionListener = new ActionListener() {
				public void onFailure(int reason) {
					failureReason = reason;
					succeeded = false;
					done = true;
				}
				public void onSuccess() {
					succeeded = true;
					done = true;
				}
			};
	    	
	    	// Only the first parameter is read. A code matching no case makes no call, so the loop
	    	// waits out the timeout and false is returned.
	    	action = params[0];
	    	
	    	switch(action) {
	    		case 5:
	    			manager.discoverServices(channel, actionListener);
	    			break;
	    		case 6:
	    			manager.connect(channel, config, actionListener);
	    			break;
	    		case 7:
	    			manager.cancelConnect(channel, actionListener);
	    			break;
	    		case 3:
	    			manager.discoverPeers(channel, actionListener);
	    			break;
	    		case 4:
	    			manager.stopPeerDiscovery(channel, actionListener);
	    			break;
	    		case 1:
	    			manager.createGroup(channel, actionListener);
	    			break;
	    		case 2:
	    			manager.removeGroup(channel, actionListener);
	    			break;
	    	}

	    	// Poll until the listener reports back or about five seconds have passed.
	    	while(!done && waitedMillis<=5000) {
				// The counter rises before each sleep, so after 101 rounds it reaches 5050 and the
				// wait ends.
				waitedMillis+=50;
				try {
					Thread.sleep(50);
				} catch(Exception e) {}
			}
	    	
	    	// On timeout this stays false, because only onSuccess sets it true.
	    	return succeeded;
	    }
		
		return null;
	}

}
