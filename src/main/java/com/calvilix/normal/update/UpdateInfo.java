package com.calvilix.normal.update;

/** Reply of cloud/common/v5.0/app/up. status: 1 latest, 2 recommended, 3 forced; len in KB. */
public class UpdateInfo {
    public String url;
    public String ver;
    public int len;
    public String show_ver;
    public String info;
    public int status;

    public int getLen() { return len; }

    public String getShow_ver() { return show_ver; }
}
