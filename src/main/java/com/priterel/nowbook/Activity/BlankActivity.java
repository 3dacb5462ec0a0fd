package com.priterel.nowbook.Activity;

import android.app.Activity;
import android.os.Bundle;

import com.priterel.nowbook.R;
import com.priterel.nowbook.utils.IntentUtil;

/**
 * Opens nothing itself. It forwards the weburl extra and the EXTRA_PARAM3 flag (default false, set
 * when a page opened over the now-playing screen closes) to IntentUtil, then finishes at once.
 */
public class BlankActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blank);
        boolean returnedFromPage = getIntent().getBooleanExtra("EXTRA_PARAM3",false);
        IntentUtil.openMusicNowing(this,getIntent().getStringExtra("weburl"),returnedFromPage);
        finish();
    }
}
