package com.wellaren.activity.forum;

import android.app.Activity;

/** The forum's search results: it lies outside these files. */
public class ForumSearchActivity extends Activity {
}
