/*
 * Fans out interstitial lifecycle events, named by string, to each registered InterstitalListener
 * in the order they were added.
 */
package com.selrivan.adsdk.dispatch;

import com.selrivan.adsdk.listener.InterstitalListener;

import java.util.ArrayList;
import java.util.List;

public class InterstitalDispatcher {
	public List<InterstitalListener> listeners = new ArrayList<InterstitalListener>();
	
	public void addListener(InterstitalListener listener){
		// Duplicates are kept, so a listener added twice is called twice for each event. This
		// class offers no removal.
		this.listeners.add(listener);
	}
	
	/**
	 * 广告状态分发器，通过传入的广告状态名来调用listener对应名字的方法
	 * @param name 广告状态
	 */
	public void dispatchEvent(String name){
		// Names must match exactly. Both spellings of the impression failure map to
		// onImpressionFailed, and unrecognised names are ignored. A null name throws
		// NullPointerException at the first equals.
		if(name.equals("onRequestAd")){
			for (InterstitalListener listener : this.listeners) {
				listener.onRequestAd();
			}
		}else if(name.equals("onImpressionAd")){
			for (InterstitalListener listener : this.listeners) {
				listener.onImpressionAd();
			}
		}else if(name.equals("onClickAd")){
			for (InterstitalListener listener : this.listeners) {
				listener.onClickAd();
			}
		}else if(name.equals("onImpressioinFailed") || name.equals("onImpressionFailed")){
			for (InterstitalListener listener : this.listeners) {
				listener.onImpressionFailed();
			}
		}else if(name.equals("onRequestAdFailed")){
			for (InterstitalListener listener : this.listeners) {
				listener.onRequestAdFailed();
			}
		}else if(name.equals("onDismissed")){
			for (InterstitalListener listener : this.listeners) {
				listener.onDismissed();
			}
		}else if(name.equals("onAdReady")){
			for (InterstitalListener listener : this.listeners) {
				listener.onAdReady();
			}
		}
	}
}
