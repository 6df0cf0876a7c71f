/*
 * Speaks HTTP and JSON to the one forum server whose URL the metadata holds, and keeps a Forum
 * object per module id for the rest of the app to read. Every call goes through request, which
 * sends the stored cookie, parses the answer into an ApiResult and keeps any cookie the server
 * sets; data then turns a refusal into an exception carrying the server's message. loadUser only
 * fetches a member once a cookie is stored, so it belongs after login.
 */
package com.wellaren.manager;

import com.wellaren.api.forum.ApiResult;
import com.wellaren.data.forum.ForumStatistics;
import com.wellaren.model.forum.Forum;
import com.wellaren.util.ExceptionLogger;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

/**
 * The forums of the app's modules and the session with the forum server, spoken to in HTTP and JSON.
 * Every answer is {"success", "message", "data"}.
 */
public class ForumManager {

    /**
     * Holds only the name=value part of the last Set-Cookie header; isLoggedIn treats any non-null
     * value as a session.
     */
    public String sessionCookie;
    public String sessionToken;

    private final MetadataManager.Metadata metadata;
    /**
     * Each Forum is created on demand and then reused, so every caller asking for one id shares
     * the same config and user.
     */
    private final Map<Long, Forum> forums = new HashMap<Long, Forum>();

    public ForumManager(MetadataManager.Metadata metadata) {
        this.metadata = metadata;
    }

    /**
     * Synchronized so that two threads asking for a new id at once cannot create two Forum objects
     * for it.
     */
    public synchronized Forum getForum(long moduleId) {
        Forum forum = forums.get(moduleId);
        if (forum == null) {
            forum = new Forum(moduleId);
            forums.put(moduleId, forum);
        }
        return forum;
    }

    public void loadConfig(long moduleId) throws Exception {
        // The config request names no module; its flags are kept as strings, and absent ones as
        // null.
        JSONObject data = data(request("config", null));
        Forum.Config config = new Forum.Config();
        config.registrationEnabled = data.optString("registrationEnabled", null);
        config.guestPeopleEnabled = data.optString("guestPeopleEnabled", null);
        config.guestSearchEnabled = data.optString("guestSearchEnabled", null);
        config.messagesEnabled = data.optString("messagesEnabled", null);
        config.conversationsEnabled = data.optString("conversationsEnabled", null);
        config.restricted = data.optString("restricted", null);
        getForum(moduleId).config = config;
    }

    public boolean isLoggedIn() {
        return sessionCookie != null;
    }

    /** Starts a session; a guest, with no username stored, has none to start. */
    public void login(String username, String password) throws Exception {
        // A guest makes no request, and the session fields stay as they were.
        if (username != null) {
            JSONObject data = data(request("login", "username=" + URLEncoder.encode(username, "UTF-8")
                    + "&password=" + URLEncoder.encode(password, "UTF-8")));
            // getString throws when the token is missing, so a success answer without one still
            // fails the login.
            sessionToken = data.getString("token");
        }
    }

    /** Loads the signed-in member; without a session the forum stays a guest's. */
    public void loadUser(long moduleId) throws Exception {
        if (isLoggedIn()) {
            JSONObject data = data(request("user", null));
            Forum.User user = new Forum.User();
            user.userId = data.getString("userId");
            user.username = data.getString("username");
            user.avatarUrl = data.optString("avatarUrl", null);
            getForum(moduleId).user = user;
        }
    }

    /** Asks the server to end the session, and returns whether it did. */
    public boolean signOut(long moduleId) {
        try {
            // Any failure, including an unreachable server, is logged and reported as false rather
            // than thrown.
            return request("logout", "token=" + URLEncoder.encode(sessionToken, "UTF-8")).success;
        } catch (Exception ex) {
            ExceptionLogger.log(ex);
            return false;
        }
    }

    public ApiResult<ForumStatistics> getStatistics(long moduleId) throws Exception {
        // Unlike the loads above, a refusal is not thrown here but handed back with its message.
        ApiResult<JSONObject> answer = request("statistics", null);
        ApiResult<ForumStatistics> result = new ApiResult<ForumStatistics>();
        result.success = answer.success;
        result.message = answer.message;
        if (answer.data != null) {
            result.data = new ForumStatistics();
            result.data.totalThreads = count(answer.data, "totalThreads");
            result.data.totalPosts = count(answer.data, "totalPosts");
            result.data.totalMembers = count(answer.data, "totalMembers");
            result.data.activeMembers = count(answer.data, "activeMembers");
            result.data.totalOnline = count(answer.data, "totalOnline");
            result.data.guestOnline = count(answer.data, "guestOnline");
        }
        return result;
    }

    private static Integer count(JSONObject data, String name) throws JSONException {
        // isNull covers both a missing key and JSON null, so {"totalPosts": 12} gives 12 posts and
        // null threads rather than 0.
        return data.isNull(name) ? null : data.getInt(name);
    }

    private static JSONObject data(ApiResult<JSONObject> result) throws Exception {
        if (!result.success) {
            throw new Exception(result.message);
        }
        return result.data;
    }

    /** Calls the forum server: a GET, or a POST of the form when there is one. */
    private ApiResult<JSONObject> request(String path, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(metadata.ForumUrl + path).openConnection();
        try {
            // Headers must be set before the body is written, because writing opens the connection
            // and later header changes throw.
            if (sessionCookie != null) {
                connection.setRequestProperty("Cookie", sessionCookie);
            }
            if (form != null) {
                connection.setDoOutput(true);
                connection.getOutputStream().write(form.getBytes("UTF-8"));
            }
            // The \A delimiter makes next return the whole body as one token; an HTTP error status
            // makes getInputStream throw instead.
            JSONObject json = new JSONObject(new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A").next());
            String cookie = connection.getHeaderField("Set-Cookie");
            if (cookie != null) {
                // Keeps name=value and drops the attributes, so "sid=abc; Path=/" stores sid=abc
                // and replaces any earlier cookie.
                sessionCookie = cookie.split(";")[0];
            }
            ApiResult<JSONObject> result = new ApiResult<JSONObject>();
            result.success = json.getBoolean("success");
            result.message = json.optString("message", null);
            result.data = json.optJSONObject("data");
            return result;
        } finally {
            connection.disconnect();
        }
    }
}
