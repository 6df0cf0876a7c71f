package com.wellaren.activity.forum;

import android.app.Activity;

/** The forum's sign-up screen: it lies outside these files. */
public class ForumSignUpActivity extends Activity {
}
