package com.example.main;

import android.app.Activity;

/**
 * Plain base of the demo's activities.
 */
public class BaseActivity extends Activity {
}
