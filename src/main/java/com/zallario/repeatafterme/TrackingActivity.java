package com.zallario.repeatafterme;

import android.app.Activity;

/**
 * Base class of the app's screens.
 */
public class TrackingActivity extends Activity {
}
