package com.wellaren.activity;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;

import com.wellaren.context.ApplicationContext;
import com.wellaren.forum.account.ForumAccountFragment;

/** The launcher: the account screen of the app's forum module. */
public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            refresh();
        }
    }

    /** Puts a new account fragment in place of the old one and rebuilds the options menu. */
    public void refresh() {
        Fragment old = getFragmentManager().findFragmentById(android.R.id.content);
        if (old != null) {
            // The new fragment looks its cards up through the activity, so the old views go first.
            getFragmentManager().beginTransaction().remove(old).commitNow();
        }
        Bundle arguments = new Bundle();
        arguments.putLong("ARG_MODULE_ID", ((ApplicationContext) getApplication()).metadataManager.metadata.ForumModuleId);
        ForumAccountFragment fragment = new ForumAccountFragment();
        fragment.setArguments(arguments);
        getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        invalidateOptionsMenu();
    }
}
