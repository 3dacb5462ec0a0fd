package com.priterel.nowbook.Activity;

import android.app.Activity;
import android.os.Bundle;

import com.priterel.nowbook.R;
import com.priterel.nowbook.utils.IntentUtil;

/**
 * Opens nothing itself. It forwards the weburl extra and the EXTRA_PARAM3 pause flag (default
 * false) to IntentUtil, then finishes at once.
 */
public class BlankActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blank);
        boolean pause = getIntent().getBooleanExtra("EXTRA_PARAM3",false);
        IntentUtil.openMusicNowing(this,getIntent().getStringExtra("weburl"),pause);
        finish();
    }
}
