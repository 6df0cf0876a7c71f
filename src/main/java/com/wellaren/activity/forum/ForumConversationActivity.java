package com.wellaren.activity.forum;

import android.app.Activity;

/** The forum's conversation screen: it lies outside these files. */
public class ForumConversationActivity extends Activity {
}
