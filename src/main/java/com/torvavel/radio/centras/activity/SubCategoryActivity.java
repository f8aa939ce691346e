/*
 * Sets the screen title from the intent's title extra, which is null when that extra is absent.
 */
package com.torvavel.radio.centras.activity;

import android.app.Activity;
import android.os.Bundle;

public class SubCategoryActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getIntent().getStringExtra("title"));
	}
}
