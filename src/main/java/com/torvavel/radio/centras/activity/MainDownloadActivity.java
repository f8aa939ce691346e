/*
 * Empty Activity subclass that the second bottom button starts; it adds no behavior.
 */
package com.torvavel.radio.centras.activity;

import android.app.Activity;

public class MainDownloadActivity extends Activity {
}
