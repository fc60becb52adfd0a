/*
 * Shows a searchable list of device contacts, grouped into sections by first letter, and reports
 * the tapped contact to the host. After the activity is created it checks READ_CONTACTS: if
 * granted it starts loader 0, otherwise it asks for the permission or shows a denial. Loader 0
 * queries with the current search text, and each edit to the search field restarts it. Finished
 * cursors are swapped into the adapter. The adapter builds sections from column 4 and draws each
 * row's photo and column 2 name, highlighting the first match of the search text. A tap passes the
 * row's name, id and photo URI to the host's ContactPickListener, if the host has one.
 */
package contacts;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.LoaderManager;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.TextAppearanceSpan;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import android.support.v4.content.ContextCompat;
import android.support.v4.content.Loader;
import app.display.UpperCaseFilters;
import app.holders.BaseHolder;
import app.holders.SimpleHolder;
import list.SectionedCursorAdapter;
import list.SectionedListAdapter;
import permissions.PermissionGate;
import app.sales.ContactQueries;

import com.welviro.oetouch.ui.BaseFragment;
import com.welviro.sdk.util.UIOutlet;
import com.welviro.sdk.util.UIUtils;
import com.maumeesupply.oetouch.R;

import imageloader.ImageDisplayer;

import java.util.ArrayList;
import java.util.List;

public class ContactsFragment extends BaseFragment implements AdapterView.OnItemClickListener, LoaderManager.LoaderCallbacks<Cursor>, TextWatcher, TextView.OnEditorActionListener {

    @UIOutlet(R.id.list_view)
    private ListView resultList;
    @UIOutlet(R.id.search_text_input)
    private EditText searchInput;

    private ContactsAdapter adapter;
    private ContactPickListener listener;

    /**
     * Row holder cached in the view's tag; fromView creates and tags one on first use, so recycled
     * row views reuse their bound subviews.
     */
    private static class ContactViewHolder extends BaseHolder {
        @UIOutlet(R.id.picture)
        public ImageView picture;
        @UIOutlet(R.id.displayname)
        public TextView displayName;
        @UIOutlet(R.id.divider)
        public View divider;

        public static ContactViewHolder fromView(View v) {
            Object tag = v.getTag();
            ContactViewHolder holder = null;
            if (tag == null) {
                holder = new ContactViewHolder(v);
                v.setTag(holder);
            } else
                holder = (ContactViewHolder) tag;
            return holder;
        }

        public ContactViewHolder(View root) {
            super(root);
        }
    }

    private class ContactsAdapter extends SectionedCursorAdapter {

        private TextAppearanceSpan highlightSpan;

        /**
         * Finds the first case-insensitive match of the current search text in dsp and returns its
         * [start, end) range, or null when the search field is empty or there is no match; for the
         * term "an" and the name "Dana", lowercasing gives index 1, so the result is (1, 3).
         */
        @SuppressLint("DefaultLocale")
        private Pair<Integer, Integer> findHighlight(String dsp) {
            Pair<Integer, Integer> pair = null;
            CharSequence term = searchInput.getText();
            if (term != null && term.length() > 0) {
                String lterm = term.toString().toLowerCase();
                dsp = dsp.toLowerCase();
                int idx = dsp.indexOf(lterm);
                if (idx >= 0) {
                    pair = Pair.create(idx, idx + lterm.length());
                }
            }
            return pair;
        }

        public ContactsAdapter() {
            highlightSpan = new TextAppearanceSpan(getActivity(), R.style.textSearchHighlight);
        }

        @Override
        public View getSectionView(int sectionIndex, View convertView, ViewGroup parent) {
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(getContext());
                convertView = inflater.inflate(R.layout.list_item_people_hdr, parent, false);
            }
            // Section rows come from a separate header layout, so they use SimpleHolder rather
            // than ContactViewHolder.
            SimpleHolder holder = SimpleHolder.getOrCreate(convertView);
            holder.textView.setText((String) getSectionAt(sectionIndex));
            return convertView;
        }

        // Groups consecutive rows into sections by the first letter of the sort name.
        @SuppressLint("DefaultLocale")
        @Override
        protected List<Section> buildSections(Cursor c) {
            // For column 4 values Adam, Alice, Bob: the first row changes lastch from ' ' while
            // count is 0, so nothing is added; Bob then closes A(start 0, count 2), and the code
            // after the loop adds B(2, 1).
            List<Section> list = new ArrayList<>();
            int count = 0;
            int startAt = 0;
            char lastch = ' ';

            int index = 0;
            // Rewinds to before the first row so the scan covers the whole cursor, wherever its
            // position was left.
            c.moveToPosition(-1);
            while (c.moveToNext()) {
                char thisch = lastch;
                // A null or empty value keeps thisch equal to lastch, so the row joins the current
                // section, or a ' ' section if it comes before any letter.
                String displayName = c.getString(4);
                if (displayName != null && displayName.length() > 0)
                    thisch = displayName.toUpperCase().charAt(0);

                if (thisch != lastch) {
                    // A run with no rows yet (before the first row) is not emitted.
                    if (count > 0) {
                        list.add(new Section(Character.toString(lastch), startAt, count));
                    }
                    startAt = index;
                    lastch = thisch;
                    count = 0;
                }
                count++;
                index++;
            }

            // Emits the final run, which the loop only closes when the letter changes.
            if (count > 0 && startAt >= 0)
                list.add(new Section(Character.toString(lastch), startAt, count));

            return list;
        }

        @Override
        public View getItemView(SectionedListAdapter.Item item, Cursor c, View convertView, ViewGroup parent) {
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(getContext());
                convertView = inflater.inflate(R.layout.list_item_people, parent, false);
            }

            Section s = getSection(item);
            ContactViewHolder holder = ContactViewHolder.fromView(convertView);
            // Column 2 supplies the shown name, while sections are built from column 4.
            String displayName = c.getString(2);
            CharSequence dspValue = displayName;
            Pair<Integer, Integer> hints = findHighlight(displayName);
            if (hints != null) {
                SpannableString spanned = new SpannableString(displayName);
                spanned.setSpan(highlightSpan, hints.first, hints.second, 0);
                dspValue = spanned;
            }
            getImageDisplayer().displayDefault(getPhotoUri(c), holder.picture);
            holder.displayName.setText(dspValue);
            // Hides the divider under the last row of each section, where item.position equals
            // s.count - 1.
            holder.divider.setVisibility(item.position == s.count - 1 ? View.INVISIBLE : View.VISIBLE);
            return convertView;
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        // The outlet fields are used just below, so they must be bound by the time inflateLayout
        // returns.
        View content = inflateLayout(inflater, parent, R.layout.fragment_people_list, R.id.content_host);
        ImageDisplayer displayer = getImageDisplayer();
        displayer.setPlaceholder(R.drawable.ic_account_circle_black_36dp);
        displayer.setErrorImage(R.drawable.ic_account_circle_black_36dp);
        // Images are sized to the theme's preferred list item height.
        displayer.setSize(UIUtils.getThemeDimension(getActivity(), android.R.attr.listPreferredItemHeight));
        searchInput.addTextChangedListener(this);
        searchInput.setOnEditorActionListener(this);

        UpperCaseFilters.applyAllCaps(getContext(), searchInput);

        adapter = new ContactsAdapter();
        resultList.setAdapter(adapter);
        resultList.setOnItemClickListener(this);
        return content;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The permission check needs getActivity(), so it runs once the activity has been created.
        requestContactsAccess();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // If the host does not implement ContactPickListener, listener stays null and taps do
        // nothing.
        if (context instanceof ContactPickListener)
            listener = (ContactPickListener) context;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        SectionedListAdapter.Item item = adapter.getItem(position);
        // Items whose position is -1 are skipped before any cursor lookup.
        if (item.position == -1)
            return;

        if (listener != null) {
            Cursor c = adapter.getCursor(item);
            if (c != null) {
                String displayName = c.getString(2);
                // Column 1 holds the contact id passed to the listener, and column 3 holds the
                // photo URI read by getPhotoUri.
                String contactId = c.getString(1);
                listener.onContactPicked(displayName, contactId, getPhotoUri(c));
            }
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent e) {
        // Returning true consumes the editor action after clearing focus from the search field;
        // actions from other views fall through.
        if (v == searchInput) {
            UIUtils.clearFocus(searchInput, getActivity());
            return true;
        }
        return false;
    }

    private String getPhotoUri(Cursor c) {
        return c.getString(3);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            // Request code 1 matches the one sent by requestContactsAccess; only the first result,
            // READ_CONTACTS, decides whether loading starts.
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    getLoaderManager().initLoader(0, null, this);
                } else {
                    showPermissionDenied();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private void showPermissionDenied() {
        getNavigator().showDenied();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Restarting loader 0 drops the old query so that onCreateLoader runs again with the
        // current search text; this happens on every edit, including clearing the field.
        getLoaderManager().restartLoader(0, null, this);
    }

    private void requestContactsAccess() {
        int res = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_CONTACTS);
        if (res == PackageManager.PERMISSION_GRANTED) {
            // initLoader reuses an existing loader 0 instead of creating a new query.
            getLoaderManager().initLoader(0, null, this);
        } else if (PermissionGate.canRequest(1))
            requestPermissions(new String[]{
                    Manifest.permission.READ_CONTACTS,
                    Manifest.permission.WRITE_CONTACTS,
                    Manifest.permission.GET_ACCOUNTS
            }, 1);
        else
            showPermissionDenied();
    }

    @Override
    @NonNull
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The search text is read only when the loader is created, which is why text changes
        // restart the loader instead of reusing it.
        return ContactQueries.contactSearchLoader(getActivity(), searchInput.getText().toString());
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor data) {
        adapter.swapCursor(data);
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {
        // Passing null detaches the cursor the loader is resetting, so the adapter stops reading
        // it.
        adapter.swapCursor(null);
    }
}
