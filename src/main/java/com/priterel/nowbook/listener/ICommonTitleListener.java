/*
 * Title bar callbacks: one after its view is created, and one on a right-side click with the
 * clicked View.
 */
package com.priterel.nowbook.listener;

import android.view.View;

public interface ICommonTitleListener {
    void onCommonTitleCreateViewed();

    void onCommonTitleRightClicked(View v);
}
