package com.jaldania.buyerapp.widget.dialogs.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.jaldania.buyerapp.R;

/**
 * 确认框：标题、内容、取消和确定按钮。点击任一按钮先关闭对话框再回调
 */
public class ConfirmDialogBuilder {

    private Context context;
    private String title = "提示";
    private String titleColor;
    private boolean titleVisible = true;
    private CharSequence message;
    private String positiveText = "确定";
    private DialogClickListener positiveListener;
    private String negativeText = "取消";
    private NegativeClickListener negativeListener;
    private boolean showNegative = false;
    private boolean cancelable = true;
    private boolean canceledOnTouchOutside = true;

    public ConfirmDialogBuilder(Context context) {
        this.context = context;
    }

    public ConfirmDialogBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    /** 标题颜色，如 "#ff0000" */
    public ConfirmDialogBuilder setTitleColor(String color) {
        this.titleColor = color;
        return this;
    }

    public ConfirmDialogBuilder setTitleVisible(boolean visible) {
        this.titleVisible = visible;
        return this;
    }

    public ConfirmDialogBuilder setMessage(CharSequence message) {
        this.message = message;
        return this;
    }

    public ConfirmDialogBuilder setPositiveButton(String text, DialogClickListener listener) {
        this.positiveText = text;
        this.positiveListener = listener;
        return this;
    }

    /** 设置取消按钮，同时显示它 */
    public ConfirmDialogBuilder setNegativeButton(String text, NegativeClickListener listener) {
        this.negativeText = text;
        this.negativeListener = listener;
        this.showNegative = true;
        return this;
    }

    /** 是否显示取消按钮（没有设置回调时只关闭对话框） */
    public ConfirmDialogBuilder setShowNegativeButton(boolean show) {
        this.showNegative = show;
        return this;
    }

    public ConfirmDialogBuilder setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public ConfirmDialogBuilder setCanceledOnTouchOutside(boolean cancel) {
        this.canceledOnTouchOutside = cancel;
        return this;
    }

    public Dialog create() {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_confirm);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(cancelable && canceledOnTouchOutside);

        TextView titleView = (TextView) dialog.findViewById(R.id.tv_dialog_title);
        titleView.setText(title);
        titleView.setVisibility(titleVisible ? View.VISIBLE : View.GONE);
        if (titleColor != null) {
            titleView.setTextColor(Color.parseColor(titleColor));
        }
        ((TextView) dialog.findViewById(R.id.tv_dialog_message)).setText(message);

        TextView positiveView = (TextView) dialog.findViewById(R.id.btn_dialog_positive);
        positiveView.setText(positiveText);
        positiveView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (positiveListener != null) {
                    positiveListener.onClick(v);
                }
            }
        });

        TextView negativeView = (TextView) dialog.findViewById(R.id.btn_dialog_negative);
        negativeView.setText(negativeText);
        negativeView.setVisibility(showNegative ? View.VISIBLE : View.GONE);
        dialog.findViewById(R.id.v_dialog_button_divider).setVisibility(showNegative ? View.VISIBLE : View.GONE);
        negativeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (negativeListener != null) {
                    negativeListener.onClick(v);
                }
            }
        });
        return dialog;
    }
}
