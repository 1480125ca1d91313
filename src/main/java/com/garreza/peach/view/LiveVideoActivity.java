package com.garreza.peach.view;

import android.app.Activity;

/**
 * The live screen: the app only ever finishes it.
 */
public class LiveVideoActivity extends Activity
{
}
