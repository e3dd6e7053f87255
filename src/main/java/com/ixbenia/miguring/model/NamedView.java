package com.ixbenia.miguring.model;

import android.view.View;

/**
 * 命名对象类，用于提供一个容器对某个命名对象
 */
public final class NamedView {
    private String name;
    private View view;

    /**
     * Both values are fixed at construction, and there are no setters.
     */
    public NamedView(String name, View view) {
        this.name = name;
        this.view = view;
    }

    public final String getName() {
        return name;
    }

    /**
     * The name is the id the child activity was started under.
     */
    public final String getActivityId() {
        return name;
    }

    public final View getView() {
        return view;
    }
}
