package com.ixbenia.miguring.model;

import com.ixbenia.miguring.AppConfig;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 模型管理类，供公共使用。
 */
public final class ModelManager {
    /**
     * Created lazily by getInstance, which also gives it a fresh UserSession.
     */
    private static ModelManager instance;
    private UserSession session;

    private ModelManager() {
    }

    public static ModelManager getInstance() {
        if (instance == null) {
            instance = new ModelManager();
            instance.session = new UserSession();
        }
        return instance;
    }

    /**
     * Clears AppConfig.userId and swaps in a new empty session, dropping the login flags and all
     * lists. It uses instance directly, so getInstance must have run first.
     */
    public static void reset() {
        AppConfig.userId = "";
        instance.session = null;
        instance.session = new UserSession();
    }

    /**
     * The callers' name for reset; they call getInstance first.
     */
    public static void clearData() {
        reset();
    }

    public final void setSession(UserSession session) {
        this.session = session;
    }

    public final void setLoggedIn(boolean loggedIn) {
        session.setLoggedIn(loggedIn);
    }

    public final UserSession getSession() {
        return session;
    }

    public final UserSession getUserSession() {
        return session;
    }

    public final UserSession getUser() {
        return session;
    }

    public final UserSession getUserInfo() {
        return session;
    }

    public final void saveUserSession(UserSession session) {
        this.session = session;
    }

    public final void setFirstLogin(boolean firstLogin) {
        session.setFirstLogin(firstLogin);
    }

    public final boolean isLoggedIn() {
        return session.isLoggedIn();
    }

    public final boolean isFirstLogin() {
        return session.isFirstLogin();
    }

    /**
     * The flag isLoggedIn reads is true while the user still has to log in: a guest, a login
     * that is still required, or an expired token. Each caller's name sets that one flag.
     */
    public final void setGuest(boolean guest) {
        session.setLoggedIn(guest);
    }

    public final void setLoginRequired(boolean loginRequired) {
        session.setLoggedIn(loginRequired);
    }

    public final void setTokenExpired(boolean tokenExpired) {
        session.setLoggedIn(tokenExpired);
    }

    /**
     * Whether the user's tone list came back empty; a new session starts with false.
     */
    public final boolean isCrbtEmpty() {
        return session.isCrbtEmpty();
    }

    public final void setCrbtEmpty(boolean crbtEmpty) {
        session.setCrbtEmpty(crbtEmpty);
    }

    public final void setRingListEmpty(boolean ringListEmpty) {
        session.setCrbtEmpty(ringListEmpty);
    }

    /**
     * Creates the session's map on first use. Callers get the session's own object, so their
     * changes last until the session is replaced.
     */
    public final HashMap getMap() {
        if (session.map == null) {
            session.map = new HashMap();
        }
        return session.map;
    }

    /**
     * Same lazy creation as getMap, for the session's item list.
     */
    public final ArrayList getItems() {
        if (session.playlistNames == null) {
            session.playlistNames = new ArrayList();
        }
        return session.playlistNames;
    }

    public final ArrayList getSelectedItems() {
        if (session.otherNames == null) {
            session.otherNames = new ArrayList();
        }
        return session.otherNames;
    }

    /**
     * The screens name the session's one tone map and its two id lists in several ways: a tone
     * whose flag is "true" (in the play list, flagged, VRBT, usable in time ranges) goes to
     * getItems, the others to getSelectedItems.
     */
    public final HashMap<String, ColorRingModel> getToneMap() {
        return getMap();
    }

    public final HashMap<String, ColorRingModel> getCrbtMap() {
        return getMap();
    }

    public final HashMap<String, ColorRingModel> getRingMap() {
        return getMap();
    }

    public final ArrayList<String> getFavoriteIds() {
        return getItems();
    }

    public final ArrayList<String> getPlaylistIds() {
        return getItems();
    }

    public final ArrayList<String> getFlaggedRingIds() {
        return getItems();
    }

    public final ArrayList<String> getVrbtRingIds() {
        return getItems();
    }

    public final ArrayList<String> getTimeEnabledIds() {
        return getItems();
    }

    public final ArrayList<String> getOtherIds() {
        return getSelectedItems();
    }

    public final ArrayList<String> getUnflaggedRingIds() {
        return getSelectedItems();
    }

    public final ArrayList<String> getCrbtRingIds() {
        return getSelectedItems();
    }

    public final ArrayList<String> getTimeDisabledIds() {
        return getSelectedItems();
    }
}
