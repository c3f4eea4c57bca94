/*
 * Maps clicks on the three tab layouts to pager pages 0, 1 and 2, matching the order fixed in
 * initPager, and ignores any other id. A resulting page change reaches the activity's
 * PageChangeListener.
 */
package com.lannedor.app.adawallpaper;

import android.view.View;

class TabClickListener implements View.OnClickListener {
    final MainActivity activity;

    TabClickListener(MainActivity activity) { this.activity = activity; }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pager_tab_goods_lay:
                activity.viewPager.setCurrentItem(0);
                break;
            case R.id.pager_tab_local_lay:
                activity.viewPager.setCurrentItem(1);
                break;
            case R.id.pager_tab_set_lay:
                activity.viewPager.setCurrentItem(2);
                break;
        }
    }
}
