/*
 * Stand-in for the Unity player's activity (host program, not rebuilt here): a plain Activity
 * whose content is a blank view, where the Unity player's surface would be.
 */
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

public class UnityPlayerActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(new View(this));
	}
}
