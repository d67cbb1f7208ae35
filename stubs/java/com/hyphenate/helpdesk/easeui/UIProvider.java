// Stand-in for the Easemob kefu UI helper (com.hyphenate.helpdesk.easeui.UIProvider): init(..) keeps the
// application context for the chat screens.
package com.hyphenate.helpdesk.easeui;

import android.content.Context;

public class UIProvider {

    private static final UIProvider instance = new UIProvider();
    private Context context;

    public static UIProvider getInstance() {
        return instance;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    public Context getContext() {
        return context;
    }
}
