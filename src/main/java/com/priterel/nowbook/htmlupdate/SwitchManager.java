/*
 * Holds one process-wide on/off flag in a lazily created, synchronized singleton; the flag starts
 * false and is kept only in memory.
 */
package com.priterel.nowbook.htmlupdate;

public class SwitchManager {

	private static SwitchManager instance;

	private SwitchManager() {

	}

	public static synchronized SwitchManager getInstance() {
		if (instance == null) {
			instance = new SwitchManager();
		}
		return instance;
	}

	private boolean enabled;

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

}
