// Stand-in for the Alibaba auth result hand-over (com.ali.auth.third.ui.context.CallbackContext). The stand-in
// login (AlibcLogin) opens no screen of its own, so there is never a result of its to take: it answers false
// (not handled) for every result.
package com.ali.auth.third.ui.context;

import android.content.Intent;

public class CallbackContext {

    public static boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
