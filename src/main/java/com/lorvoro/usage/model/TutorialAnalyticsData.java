package com.lorvoro.usage.model;

import java.util.HashMap;
import java.util.Map;

public class TutorialAnalyticsData {
	/*
	 * DATA TO BE SENT:
	 * percentage completed
	 * each scene's achieved, if can be achieved in a single dismiss call, only store the farthest one reached
	 * active component(active tab)
	 * no. of views the user was met before tutorial is invoked
	 * which tutorial
	 */
	
	public int mViewOpportunity = 1;
	public int mLastScene = -1;
	public float mMaxScene = 5;
	public String mName;
	private String mActiveTab = "NA";
	
	public TutorialAnalyticsData(String name) {
		mName = name;
	}
	
	public Map genData() {
		Map<String, String> data = new HashMap<String, String>();
		data.put("Active Component", mActiveTab);
		data.put("Percentage completed", Integer.toString((int) ((mLastScene+1)/mMaxScene*100.0f)));
		data.put("Screen count achieved", Integer.toString(mLastScene+1));
		data.put("Tutorial name", mName);
		data.put("View opportunity", Integer.toString(mViewOpportunity));
		return data;
	}
	
	public void setViewOpportunity(int opportunity) {
		mViewOpportunity = opportunity;
	}
	
	public void setLastScreen(int scene) {
		if (scene > mLastScene) {
			mLastScene = scene;
		}
	}
	
	public void setMaxScene(float max) {
		mMaxScene = max;
	}
	
	public void setActiveTab(String active) {
		mActiveTab = (active == null) ? "NA":active;
	}
	
}
