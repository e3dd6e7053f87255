package com.ixbenia.miguring.activity;

import android.view.View;
import android.widget.AdapterView;

import com.ixbenia.miguring.model.CRBTSettingsModel;

final class CrbtSetTimeItemClickListener implements AdapterView.OnItemClickListener {

    private CRBTListSetTimeActivity activity;

    CrbtSetTimeItemClickListener(CRBTListSetTimeActivity crbtListSetTimeActivity) {
        activity = crbtListSetTimeActivity;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The setting comes from activity.selectedIndex, because position is the menu row. Row 0
        // deletes the time range; row 1 opens the time range dialog.
        if (position == 0) {
            activity.deleteSettings();
        } else if (position == 1) {
            activity.showTimeRangeDialog(((CRBTSettingsModel) activity.settingsList
                    .get(activity.selectedIndex)).getStartTime(), ((CRBTSettingsModel) activity.settingsList
                    .get(activity.selectedIndex)).getEndTime());
        }
        // The menu closes after any row, including rows that do nothing.
        activity.optionMenu.dismiss();

    }

}
