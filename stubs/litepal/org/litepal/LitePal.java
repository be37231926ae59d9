// Stand-in for LitePal (org.litepal.LitePal); the app initialises it and never uses the database.
package org.litepal;

import android.content.Context;

public class LitePal {
    /**
     * Empty here; LitePal's initialize keeps the context its database calls use.
     */
    public static void initialize(Context context) {
    }
}
