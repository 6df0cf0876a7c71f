/*
 * Hosts one statistics fragment under the content view and passes the launching intent's extras to
 * it unchanged as its arguments.
 */
package com.wellaren.activity.forum;

import android.app.Activity;
import android.os.Bundle;

import com.wellaren.forum.account.ForumStatisticsFragment;

/** Hosts the statistics fragment, with the intent's extras as its arguments. */
public class ForumStatisticsActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This is skipped after a recreation, when the fragment manager restores the earlier
        // fragment; adding another one would stack two.
        if (savedInstanceState == null) {
            ForumStatisticsFragment fragment = new ForumStatisticsFragment();
            fragment.setArguments(getIntent().getExtras());
            getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        }
    }
}
