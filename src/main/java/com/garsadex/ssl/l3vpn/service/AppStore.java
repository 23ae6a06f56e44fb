/*
 * Holds the app whitelist in one process-wide instance, which the holder class creates on the
 * first getInstance call.
 */
package com.garsadex.ssl.l3vpn.service;

import java.util.ArrayList;
import java.util.List;

public class AppStore {

	public static class InstanceHolder {
		public static final AppStore INSTANCE = new AppStore();
	}

	public static AppStore getInstance() {
		return InstanceHolder.INSTANCE;
	}

	public static final String TAG = "AppStore";

	public List<String> mL3VPNWhiteAppList = null;

	private AppStore() {
		mL3VPNWhiteAppList = new ArrayList<String>();
	}

	public void addWhiteAppList(List<String> whiteList) {
		// The list is cleared first, so null or empty input empties it; duplicates keep their
		// first-seen order, so [a, b, a] gives [a, b].
		mL3VPNWhiteAppList.clear();

		if ((null == whiteList) || (0 == whiteList.size())) {
			return;
		}

		for (int i = 0; i < whiteList.size(); i++) {
			if (!mL3VPNWhiteAppList.contains(whiteList.get(i))) {
				mL3VPNWhiteAppList.add(whiteList.get(i));
			}
		}
	}

	public List<String> getWhiteAppList() {
		// Returns the internal list itself, not a copy.
		return mL3VPNWhiteAppList;
	}

}
