/*
 * The same adapter, labelling each profile object by a different field passed through the
 * package-level constructor.
 */
package unnamed;

import android.content.Context;

import java.util.ArrayList;

import org.json.JSONObject;

/** Shows each profile (the default entry, then the config's servers) by its name. */
public class ProfileSpinnerAdapter extends NetworkSpinnerAdapter {

    public ProfileSpinnerAdapter(Context context, ArrayList<JSONObject> items) {
        super(context, items, StringDecoder.decode(-19416105342604L));
    }
}
