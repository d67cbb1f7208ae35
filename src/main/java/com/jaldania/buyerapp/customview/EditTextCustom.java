/*
 * Plain EditText subclass that adds no behaviour and offers only the XML-inflation constructor.
 */
package com.jaldania.buyerapp.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 布局里使用的输入框
 */
public class EditTextCustom extends EditText {

    public EditTextCustom(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
