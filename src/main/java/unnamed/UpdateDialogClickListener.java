package unnamed;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import quarerel.arfat.vpn.Main;

/** The required-update dialog's button: opens the app's store page and closes the main screen. */
public class UpdateDialogClickListener implements DialogInterface.OnClickListener {
    private final Main main;

    public UpdateDialogClickListener(Main main) {
        this.main = main;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        main.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + main.getPackageName())));
        main.finish();
    }
}
