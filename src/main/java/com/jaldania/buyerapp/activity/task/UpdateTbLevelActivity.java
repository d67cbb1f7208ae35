/*
 * Shows the screen defined by the activity_update_tb_data_web layout, with no further setup or
 * behavior of its own.
 */
package com.jaldania.buyerapp.activity.task;

import android.os.Bundle;

import com.jaldania.buyerapp.R;
import com.jaldania.buyerapp.activity.main.BaseActivity;

public class UpdateTbLevelActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_tb_data_web);
    }
}
