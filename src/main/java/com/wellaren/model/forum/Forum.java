/*
 * Holds one module's forum state as the forum manager fills it in; config and user stay null until
 * they are loaded. Every feature check reads false while config is null, and only the exact string
 * "1" turns a flag on, so "true", "0" or a missing flag all read as off.
 */
package com.wellaren.model.forum;

/** A module's forum: its config, once loaded, and its signed-in member, once loaded. */
public class Forum {

    public final long moduleId;
    public Config config;
    public User user;

    public Forum(long moduleId) {
        this.moduleId = moduleId;
    }

    /**
     * Signed in means a member was loaded, not merely that a session cookie exists.
     */
    public boolean isSignedIn() {
        return user != null;
    }

    public boolean canGuestSearch() {
        return config != null && "1".equals(config.guestSearchEnabled);
    }

    public boolean supportsMessages() {
        return config != null && "1".equals(config.messagesEnabled);
    }

    public boolean supportsConversations() {
        return config != null && "1".equals(config.conversationsEnabled);
    }

    public boolean isRestricted() {
        return config != null && "1".equals(config.restricted);
    }

    /** The forum's flags as the server gives them: strings, "1" meaning on. */
    public static final class Config {
        public String registrationEnabled;
        public String guestPeopleEnabled;
        public String guestSearchEnabled;
        public String messagesEnabled;
        public String conversationsEnabled;
        public String restricted;
    }

    public static final class User {
        public String userId;
        public String username;
        public String avatarUrl;
    }
}
