package com.wellaren.activity.forum;

import android.app.Activity;

/** The forum's message screen: it lies outside these files. */
public class ForumMessageActivity extends Activity {
}
