package com.jaldania.buyerapp.widget.dialogs.dialog;

import android.view.View;

/**
 * 确认框确定按钮的点击
 */
public interface DialogClickListener {
    void onClick(View view);
}
