/*
 * A click handler bound to Main; a click calls ActivityManager.clearApplicationUserData, which
 * removes the app's files and preferences and ends its process.
 */
package unnamed;

import android.app.ActivityManager;
import android.view.View;

import quarerel.arfat.vpn.Main;

/** The side menu's clear-data entry: asks the platform to clear all of the app's data. */
public class ClearDataMenuClickListener implements View.OnClickListener {
    private final Main main;

    public ClearDataMenuClickListener(Main main) {
        this.main = main;
    }

    @Override
    public void onClick(View view) {
        main.getSystemService(ActivityManager.class).clearApplicationUserData();
    }
}
