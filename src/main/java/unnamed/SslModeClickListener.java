/*
 * Reuses the HTTP listener with the buttons swapped, so the SSL button is the one checked and mode
 * 1 is stored.
 */
package unnamed;

import android.widget.RadioButton;

import quarerel.arfat.vpn.Main;

/** Picks the SSL mode (1), as HttpModeClickListener does for HTTP. */
public class SslModeClickListener extends HttpModeClickListener {

    public SslModeClickListener(Main main, RadioButton http, RadioButton ssl) {
        super(main, ssl, http, 1);
    }
}
