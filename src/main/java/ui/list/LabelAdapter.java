/*
 * getView inflates a two-line layout holding the title and the label. getDropDownView reuses
 * ArrayAdapter's plain text row and overwrites its text. Both take their text from labelOf, so a
 * labeler set later changes both. Changing the labeler or colour calls notifyDataSetChanged so the
 * spinner redraws.
 */
package ui.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.maumeesupply.oetouch.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Spinner adapter showing the picker's title above the selected item's label; the drop-down
 * lists the labels only.
 */
public class LabelAdapter<T> extends ArrayAdapter<T> {

	private final String title;
	private Labeler<T> labeler;
	/**
	 * Kept as an Integer so that null means the layout's own colour is left alone.
	 */
	private Integer textColor;

	/**
	 * Supplies the text shown for an item; without one, the item's toString is shown.
	 */
	public interface Labeler<D> {
		String getLabel(D item);
	}

	public LabelAdapter(Context context, int titleRes, List<T> items) {
		super(context, android.R.layout.simple_spinner_dropdown_item, items);
		// The title is resolved once, here, and reused for every row.
		this.title = context.getString(titleRes);
	}

	public static LabelAdapter<String> fromArray(Context context, int titleRes, int arrayRes) {
		// Copied into an ArrayList because the list from Arrays.asList is fixed-size, and
		// ArrayAdapter's add or remove on it would throw.
		List<String> items = new ArrayList<String>(Arrays.asList(context.getResources().getStringArray(arrayRes)));
		return new LabelAdapter<String>(context, titleRes, items);
	}

	public void setLabeler(Labeler<T> labeler) {
		this.labeler = labeler;
		notifyDataSetChanged();
	}

	/**
	 * Colour of the selected item's label.
	 */
	public void setTextColor(int color) {
		this.textColor = color;
		notifyDataSetChanged();
	}

	private String labelOf(int position) {
		T item = getItem(position);
		if (labeler != null) return labeler.getLabel(item);
		// A null item shows as an empty string when there is no labeler; a labeler is handed null
		// items as they are.
		return item == null ? "" : item.toString();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view is assumed to be one inflated from spinner_item_labeled, since both ids
		// are looked up in it.
		View view = convertView != null ? convertView
				: LayoutInflater.from(getContext()).inflate(R.layout.spinner_item_labeled, parent, false);
		TextView titleView = view.findViewById(R.id.title_view);
		TextView labelView = view.findViewById(R.id.label_view);

		titleView.setText(title);
		labelView.setText(labelOf(position));
		// With no colour set, a recycled label keeps whatever colour it last had.
		if (textColor != null) labelView.setTextColor(textColor);
		return view;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		// The superclass binds the item's toString into simple_spinner_dropdown_item, a single
		// TextView; the text is then replaced by the labeler's.
		TextView view = (TextView) super.getDropDownView(position, convertView, parent);
		view.setText(labelOf(position));
		return view;
	}
}
