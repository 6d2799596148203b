/*
 * An ArrayAdapter over config JSON objects that uses the platform's simple spinner layouts and
 * sets each row's text from one field of its object. The public constructor fixes that field, and
 * subclasses can choose another through the package-level constructor.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONObject;

/** Shows each network of the config by its name. */
public class NetworkSpinnerAdapter extends ArrayAdapter<JSONObject> {
    private final String nameKey;

    public NetworkSpinnerAdapter(Context context, ArrayList<JSONObject> items) {
        this(context, items, StringDecoder.decode(-20077530306188L));
    }

    NetworkSpinnerAdapter(Context context, ArrayList<JSONObject> items, String nameKey) {
        super(context, android.R.layout.simple_spinner_item, items);
        // The closed spinner and its drop-down use different platform layouts; both are single
        // TextViews, which label's cast relies on.
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.nameKey = nameKey;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // super builds or reuses the row with the object's toString; label then overwrites that
        // text.
        return label(super.getView(position, convertView, parent), position);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return label(super.getDropDownView(position, convertView, parent), position);
    }

    /**
     * optString gives an empty label for an object without the field, instead of throwing.
     */
    private View label(View view, int position) {
        ((TextView) view).setText(getItem(position).optString(nameKey));
        return view;
    }
}
