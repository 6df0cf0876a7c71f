/*
 * Builds the app's three managers once at start-up and keeps them in public fields that other code
 * reaches by casting the application.
 */
package com.wellaren.context;

import android.app.Application;

import com.wellaren.manager.CredentialManager;
import com.wellaren.manager.ForumManager;
import com.wellaren.manager.MetadataManager;

public class ApplicationContext extends Application {

    public MetadataManager metadataManager;
    public ForumManager forumManager;
    public CredentialManager credentialManager;

    @Override
    public void onCreate() {
        super.onCreate();
        // Metadata has to come first, because the forum manager keeps this metadata object and
        // reads the forum URL from it.
        metadataManager = new MetadataManager(this);
        forumManager = new ForumManager(metadataManager.metadata);
        credentialManager = new CredentialManager(this);
    }
}
