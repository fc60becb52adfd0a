package ui.list;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.welviro.sdk.util.UIUtils;

/**
 * Text search filter applying to an EditText field. Its text value is compared
 * to simple strings by using a String matching algorithm.
 * 
 * @param <T>
 */
public abstract class ListSearchFilter<T> extends Filter<T> implements TextWatcher, TextView.OnEditorActionListener {

	private EditText editText;
	private boolean updateOnTextChange;
	private boolean uppercase;
	private boolean clearFocusOnAction;

	// Cached filter text:
	private String filterText;

	public ListSearchFilter(EditText editText) {
		this.editText = editText;
		this.editText.addTextChangedListener(this);
		this.editText.setOnEditorActionListener(this);

		this.updateOnTextChange = true;
		this.uppercase = true;
		this.clearFocusOnAction = true;

		// No listener can be set yet, so this only fills the cache from any text already in the
		// field.
		updateFilterText();
	}

	/**
	 * Update the cached filter text according to the latest text value
	 */
	private void updateFilterText() {
		EditText editText = this.editText;

		CharSequence cs = editText.getText();
		// Empty text is cached as null, so matches() then accepts every item. With uppercase on,
		// "abc" is cached as "ABC" using the default locale, so matchesFilter receives uppercased
		// text.
		this.filterText = cs == null || cs.length() <= 0 ? null : uppercase ? cs.toString().toUpperCase() : cs.toString();

		notifyListener();
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// With live updates off, the cached text only changes when the editor action fires.
		if (!updateOnTextChange) {
			updateFilterText();
		}

		if (clearFocusOnAction) {
			Context ctx = editText.getContext();

			if (ctx != null) {
				UIUtils.clearFocus(editText, ctx);
			}
		}

		// Returning true marks every editor action as handled.
		return true;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		if (updateOnTextChange) {
			updateFilterText();
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public boolean matches(T item) {
		String filterText = this.filterText;

		if (filterText == null) {
			return true;
		}

		return matchesFilter(filterText, item);
	}

	/**
	 * Compare a pre-filtered text string to an item's title value. This method
	 * supposably cannot be part of the list item class, since it is more likely
	 * that one and the same class can be listed using filters that apply
	 * different methods of comparison.
	 * 
	 * @param filterText
	 * @param item
	 * 
	 * @return boolean indicating if the given filter text is found in the given
	 *         item's data value(s)
	 */
	protected abstract boolean matchesFilter(String filterText, T item);
}
