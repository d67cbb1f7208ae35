/*
 * Keeps the helpdesk chat screen's view, lifecycle and back handling as the parent class defines
 * them and changes only the input menu's extension items. Its lifecycle overrides only call the
 * parent.
 */
package com.jaldania.buyerapp.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.hyphenate.helpdesk.easeui.ui.ChatFragment;
import com.jaldania.buyerapp.R;

/**
 * chat页面的fragment
 */
public class ChatCustomFragment extends ChatFragment{

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View convertView = super.onCreateView(inflater, container, savedInstanceState);
        return convertView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Registers take-picture at order 1 and album at order 2. Clicks go to the inherited
     * extendMenuItemClickListener, which receives the ids chat_menu_take_pic and chat_menu_pic to
     * tell them apart.
     */
    @Override
    protected void registerExtendMenuItem() {
        // 拍照和相册两个扩展菜单项
        inputMenu.registerExtendMenuItem(R.string.attach_take_pic, R.drawable.hd_chat_takepic_selector,
                1, R.id.chat_menu_take_pic,extendMenuItemClickListener);
        inputMenu.registerExtendMenuItem(R.string.attach_picture, R.drawable.hd_chat_image_selector,
                2,R.id.chat_menu_pic,extendMenuItemClickListener);

    }
}
