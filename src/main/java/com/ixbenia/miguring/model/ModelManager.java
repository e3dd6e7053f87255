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

    public final void setSession(UserSession session) {
        this.session = session;
    }

    public final void setLoggedIn(boolean loggedIn) {
        session.setLoggedIn(loggedIn);
    }

    public final UserSession getSession() {
        return session;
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
        if (session.items == null) {
            session.items = new ArrayList();
        }
        return session.items;
    }

    public final ArrayList getSelectedItems() {
        if (session.selectedItems == null) {
            session.selectedItems = new ArrayList();
        }
        return session.selectedItems;
    }
}
