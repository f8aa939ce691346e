/*
 * Empty Activity subclass that the fourth bottom button starts; it adds no behavior.
 */
package com.torvavel.radio.centras.activity;

import android.app.Activity;

public class SearchActivity extends Activity {
}
