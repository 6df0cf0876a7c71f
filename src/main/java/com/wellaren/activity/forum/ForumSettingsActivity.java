package com.wellaren.activity.forum;

import android.app.Activity;

/** The forum's settings: it lies outside these files. */
public class ForumSettingsActivity extends Activity {
}
