package com.wellaren.activity.forum;

import android.app.Activity;

/** The forum's member list: it lies outside these files. */
public class ForumPeopleActivity extends Activity {
}
