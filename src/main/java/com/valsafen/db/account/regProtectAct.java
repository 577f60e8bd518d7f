/*
 * Shows the reg_protect_act layout with up navigation. It implements OnClickListener, but its
 * onClick is empty and it registers no listener.
 */
package com.valsafen.db.account;

import android.os.Bundle;
import android.view.View;

import com.valsafen.db.BaseActivity;
import com.valsafen.db.R;

public class regProtectAct extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBarSupportNavigateUp();
        setContentView(R.layout.reg_protect_act);

    }
    @Override
    public void onClick(View v) {
    }
}
