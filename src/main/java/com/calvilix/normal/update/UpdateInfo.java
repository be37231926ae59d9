/*
 * Public fields filled from the reply; only len and show_ver have getters, and both return their
 * field unchanged.
 */
package com.calvilix.normal.update;

/**
 * The app/up reply. status: 1 latest, 2 recommended update, 3 forced update. len is in KB.
 */
public class UpdateInfo {
    public String url;
    public String ver;
    public int len;
    public String show_ver;
    public String info;
    public int status;

    public int getLen() {
        return len;
    }

    public String getShow_ver() {
        return show_ver;
    }
}
