package ui.list;

/**
 * Abstract, generic filter class
 * 
 */
public abstract class Filter<T> {

	/**
	 * At most one listener is held; setListener replaces the previous one.
	 */
	private ChangeListener listener;

	/**
	 * Is the given item part of the filter?
	 * 
	 * @param item
	 * @return true, if the item is part of the filter
	 */
	public abstract boolean matches(T item);

	public void setListener(ChangeListener listener) {
		this.listener = listener;
	}

	/**
	 * Interface for objects that want to listen of filter state changes
	 * 
	 */
	public interface ChangeListener {

		/**
		 * The filter's state/internal properties have changed and repeating the
		 * filtering might result in a different result
		 */
		void onChanged();

	}

	/**
	 * Notify the listener
	 */
	protected void notifyListener() {
		// Reads the field once so the null check and the call use the same listener even if
		// setListener runs in between.
		ChangeListener listener = this.listener;

		if (listener != null) {
			listener.onChanged();
		}
	}
}
