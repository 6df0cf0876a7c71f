package com.wellaren.activity.forum;

import android.app.Activity;

/** The forum's member profile: it lies outside these files. */
public class ForumProfileActivity extends Activity {
}
