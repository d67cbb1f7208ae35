/*
 * Shows a chat screen by adding a ChatCustomFragment to the layout's container, giving it the
 * launching intent's extras as its arguments. Back presses go to the fragment first and then to
 * the activity.
 */
package com.jaldania.buyerapp.activity;

import android.content.res.Configuration;
import android.os.Bundle;

import com.hyphenate.helpdesk.easeui.ui.ChatFragment;
import com.jaldania.buyerapp.R;
import com.jaldania.buyerapp.activity.main.BaseActivity;
import com.jaldania.buyerapp.fragment.ChatCustomFragment;

/**
 * 客服中心聊天页面Activity
 *
 */
public class CustomChatActivity extends BaseActivity {

    ChatFragment chatFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hd_activity_chat);
        //聊天页面
        chatFragment = new ChatCustomFragment();
        chatFragment.setArguments(getIntent().getExtras());
        getSupportFragmentManager().beginTransaction().add(R.id.container, chatFragment).commit();
    }

    @Override
    public void onBackPressed() {
        // The fragment sees the back event first; the activity's own back handling then runs every
        // time, whatever the fragment did.
        if (chatFragment != null) {
            chatFragment.onBackPressed();
        }
        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

}
