/*
 * A mode picker used by both radio buttons. A click checks own, unchecks other, stores mode under
 * the key AppSettings.getMode reads, and has Main reload its servers. The public constructor makes
 * the HTTP button own with mode 0; SslModeClickListener swaps the buttons and uses mode 1.
 */
package unnamed;

import android.view.View;
import android.widget.RadioButton;

import quarerel.arfat.vpn.Main;

/** Picks the HTTP mode (0): checks its own button, clears the other and reloads the network list. */
public class HttpModeClickListener implements View.OnClickListener {
    private final Main main;
    private final RadioButton own;
    private final RadioButton other;
    private final int mode;

    public HttpModeClickListener(Main main, RadioButton http, RadioButton ssl) {
        this(main, http, ssl, 0);
    }

    HttpModeClickListener(Main main, RadioButton own, RadioButton other, int mode) {
        this.main = main;
        this.own = own;
        this.other = other;
        this.mode = mode;
    }

    @Override
    public void onClick(View view) {
        own.setChecked(true);
        other.setChecked(false);
        // Written through Main's settings editor, into the same store InjectorService reads the
        // mode from at connect time.
        main.settings.editor.putInt(StringDecoder.decode(-19587904034444L), mode).apply();
        main.loadServers();
    }
}
