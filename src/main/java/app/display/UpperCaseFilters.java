/*
 * Adds an all-caps input filter to text fields when the saved settings enable all-caps text,
 * including the field with id search_src_text inside a support SearchView. Settings are loaded on
 * each call, so fields set up before a settings change keep whatever filters they had.
 */
package app.display;

import android.content.Context;
import android.support.v7.widget.SearchView;
import android.text.InputFilter;
import android.widget.EditText;
import android.widget.TextView;

import app.sales.SettingsStore;
import com.maumeesupply.oetouch.R;

public abstract class UpperCaseFilters {

    public static void applyAllCapsToSearchView(Context context, SearchView searchView) {
        EditText editText = searchView.findViewById(R.id.search_src_text);
        if (editText != null) {
            applyAllCaps(context, editText);
        }
    }

    public static void applyAllCaps(Context context, EditText... editTextArr) {
        // A null context, no fields or a disabled setting make the call a no-op.
        if (context == null || editTextArr == null || editTextArr.length == 0) {
            return;
        }

        if (!SettingsStore.loadSettings(context).isAllCapsText()) {
            return;
        }

        for (TextView editText : editTextArr) {
            InputFilter[] filters = editText.getFilters();
            if (filters != null && filters.length != 0) {
                // Existing filters are kept and AllCaps is appended last. Calling again on the
                // same field appends another copy.
                InputFilter[] newFilters = new InputFilter[filters.length + 1];
                System.arraycopy(filters, 0, newFilters, 0, filters.length);
                newFilters[filters.length] = new InputFilter.AllCaps();
                editText.setFilters(newFilters);
            } else {
                editText.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
            }
        }
    }
}
