package com.wellaren.activity.forum;

import android.app.Activity;

/** The forum's sign-in screen: it lies outside these files. */
public class ForumSignInActivity extends Activity {
}
