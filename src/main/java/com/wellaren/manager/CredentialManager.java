/*
 * Keeps each forum's username and password in a private preferences file, under keys built from
 * the forum's module id, so forums of different modules never share credentials.
 */
package com.wellaren.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.wellaren.model.forum.Forum;

/** The username and password stored for each forum; null clears one. */
public class CredentialManager {

    private final SharedPreferences preferences;

    public CredentialManager(Context context) {
        preferences = context.getSharedPreferences("forum_credentials", Context.MODE_PRIVATE);
    }

    public String getUsername(Forum forum) {
        // Returns null when nothing is stored for this module, as for a guest or after sign-out.
        return preferences.getString("username_" + forum.moduleId, null);
    }

    public String getPassword(Forum forum) {
        return preferences.getString("password_" + forum.moduleId, null);
    }

    public void setUsername(Forum forum, String username) {
        // apply writes to disk later, but reads through this same preferences object already see
        // the new value.
        preferences.edit().putString("username_" + forum.moduleId, username).apply();
    }

    public void setPassword(Forum forum, String password) {
        preferences.edit().putString("password_" + forum.moduleId, password).apply();
    }
}
