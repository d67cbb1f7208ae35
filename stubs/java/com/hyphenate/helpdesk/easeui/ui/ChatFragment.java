// Stand-in for the Easemob kefu chat screen (com.hyphenate.helpdesk.easeui.ui.ChatFragment), which is not
// served here. It shows a plain chat view: the list of messages and an input menu (text box, send button and
// the extend items registered by registerExtendMenuItem()). No chat server is reached: a sent message and a
// clicked extend item are echoed into the local list.
package com.hyphenate.helpdesk.easeui.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

public class ChatFragment extends Fragment {

    protected InputMenu inputMenu;
    protected ListView messageList;
    protected ArrayAdapter<String> messages;

    /** Handles clicks on the extend items: the stand-in puts the item's name into the list. */
    protected ExtendMenuItemClickListener extendMenuItemClickListener = new ExtendMenuItemClickListener() {
        @Override
        public void onClick(int itemId, View view) {
            addMessage("[" + view.getContentDescription() + "]");
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        messages = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1);
        messageList = new ListView(context);
        messageList.setAdapter(messages);
        root.addView(messageList, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        inputMenu = new InputMenu(context);
        root.addView(inputMenu, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        registerExtendMenuItem();
    }

    /** Subclasses register their extend items here; the stand-in has no default items. */
    protected void registerExtendMenuItem() {
    }

    protected void addMessage(String text) {
        messages.add(text);
        messageList.setSelection(messages.getCount() - 1);
    }

    /** Closes the soft keyboard before the screen goes back. */
    public void onBackPressed() {
        if (inputMenu != null) {
            InputMethodManager imm = (InputMethodManager) inputMenu.getContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(inputMenu.getWindowToken(), 0);
        }
    }

    public interface ExtendMenuItemClickListener {
        void onClick(int itemId, View view);
    }

    /** The input row (text box and send button) and the row of extend items below it. */
    public class InputMenu extends LinearLayout {

        final EditText input;
        final LinearLayout extendItems;

        InputMenu(Context context) {
            super(context);
            setOrientation(VERTICAL);
            LinearLayout row = new LinearLayout(context);
            input = new EditText(context);
            row.addView(input, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            Button send = new Button(context);
            send.setText("发送");
            send.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    String text = input.getText().toString().trim();
                    if (text.length() > 0) {
                        addMessage(text);
                        input.setText("");
                    }
                }
            });
            row.addView(send);
            addView(row);
            extendItems = new LinearLayout(context);
            addView(extendItems);
        }

        public void registerExtendMenuItem(int nameRes, int drawableRes, final int itemId, int viewId,
                                           final ExtendMenuItemClickListener listener) {
            ImageView item = new ImageView(getContext());
            item.setId(viewId);
            item.setImageResource(drawableRes);
            item.setContentDescription(getContext().getString(nameRes));
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onClick(itemId, v);
                    }
                }
            });
            extendItems.addView(item);
        }
    }
}
