package com.jaldania.buyerapp.widget.dialogs.dialog;

import android.view.View;

/**
 * 确认框取消按钮的点击
 */
public interface NegativeClickListener {
    void onClick(View view);
}
