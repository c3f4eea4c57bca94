/*
 * Broadcasts only request success and request failure to registered NoTypeListener instances. Any
 * other event name passed to dispatchEvent is ignored.
 */
package com.selrivan.adsdk.dispatch;

import com.selrivan.adsdk.listener.NoTypeListener;

import java.util.ArrayList;
import java.util.List;

public class NoTypeDispatcher {
	public List<NoTypeListener> listeners = new ArrayList<NoTypeListener>();
	
	public void addListener(NoTypeListener listener){
		this.listeners.add(listener);
	}
	public void removeListener(NoTypeListener listener){
		// Removes only the first equal entry, so a listener added twice needs two removals.
		this.listeners.remove(listener);
	}
	
	public void dispatchEvent(String name){
		if(name.equals("onRequestAd")){
			for (NoTypeListener listener : this.listeners) {
				listener.onRequestAd();
			}
		}else if(name.equals("onRequestAdFailed")){
			for (NoTypeListener listener : this.listeners) {
				listener.onRequestAdFailed();
			}
		}
	}
}
