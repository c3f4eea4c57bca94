/*
 * Wraps one FeedbackAgent in a lazy singleton, used to open the feedback screen and sync replies.
 * The context is used only on the first getInstance call; later calls return the same agent
 * whatever context they pass.
 */
package com.miridor.promo;

import android.content.Context;

import com.umeng.fb.FeedbackAgent;

public class FeedbackManager {
	private static FeedbackManager instance = null;
	FeedbackAgent agent;
	public static FeedbackManager getInstance(Context context){
		if(instance == null) {
			instance = new FeedbackManager();
			instance.initAgent(context);
		}
		return instance;
	}
	private void initAgent(Context context){
		agent = new FeedbackAgent(context);
	}
	public void openFeedback(){
		agent.startFeedbackActivity();
	}
	public void syncFeedback(){
		agent.sync();
	}
}
