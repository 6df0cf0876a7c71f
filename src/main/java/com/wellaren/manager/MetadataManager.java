/*
 * Reads the bundled metadata.json once, in the constructor, into a single mutable Metadata object.
 * Other managers hold that object by reference, so later changes to its fields reach them. A
 * missing asset, malformed JSON or a missing key stops start-up with an IllegalStateException.
 */
package com.wellaren.manager;

import android.content.Context;

import org.json.JSONObject;

import java.io.InputStream;
import java.util.Scanner;

/**
 * The app's metadata, read from assets/metadata.json: the theme and the forum module, whose URL points
 * the app at its forum server.
 */
public class MetadataManager {

    public final Metadata metadata = new Metadata();

    public MetadataManager(Context context) {
        try (InputStream in = context.getAssets().open("metadata.json")) {
            JSONObject json = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            JSONObject forumModule = json.getJSONObject("ForumModule");
            metadata.PrimaryBgColor = json.getString("PrimaryBgColor");
            metadata.ActionBarBgColor = json.getString("ActionBarBgColor");
            metadata.ForumModuleId = forumModule.getLong("moduleId");
            metadata.ForumUrl = forumModule.getString("url");
        } catch (Exception ex) {
            // Wrapping the error keeps its cause and names the file that failed.
            throw new IllegalStateException("assets/metadata.json", ex);
        }
    }

    public static final class Metadata {
        public String PrimaryBgColor;
        public String ActionBarBgColor;
        public long ForumModuleId;
        public String ForumUrl;
    }
}
