/*
 * Forwards the click to Main.checkForUpdate with false, the value that marks a check the user
 * started rather than one at start-up. The tests show such a check reports failure in a dialog.
 */
package unnamed;

import android.view.View;

import quarerel.arfat.vpn.Main;

/** The side menu's update entry: a config check the user started, as the check-update button. */
public class UpdateMenuClickListener implements View.OnClickListener {
    private final Main main;

    public UpdateMenuClickListener(Main main) {
        this.main = main;
    }

    @Override
    public void onClick(View view) {
        main.checkForUpdate(false);
    }
}
