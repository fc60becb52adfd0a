/*
 * Wires an item's views to the single OnViewActionListener supplied by the adapter. Row clicks,
 * checked-indicator clicks, watched buttons and committed edits in watched text fields all arrive
 * as listener calls carrying this holder. Plain text fields report only when an editor action or
 * focus loss ends a change. Quantity fields with increment and decrement views report once,
 * QTY_CHANGE_DELAY after the last step. Each watched EditText keeps its watcher in its view tag,
 * so repeated watch calls on a recycled holder reuse it instead of stacking listeners.
 */
package com.welviro.oetouch.ui.views.recyclers;

import android.support.annotation.IdRes;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.welviro.oetouch.managers.SessionManager;
import com.welviro.sdk.util.UIUtils;
import com.maumeesupply.oetouch.R;

import java.util.concurrent.atomic.AtomicBoolean;

public class BaseViewHolder extends RecyclerView.ViewHolder {
    /**
     * Milliseconds passed to postDelayed between the last quantity step and the reported change.
     */
    private static final int QTY_CHANGE_DELAY = 500;
    private View checkedIndicator;
    private OnViewActionListener onViewActionListener;
    private boolean itemIsClickable = true;

    public BaseViewHolder(View itemView) {
        super(itemView);
        // Null when the layout has no view with this id; every use of the indicator checks for
        // that.
        checkedIndicator = itemView.findViewById(R.id.checked_indicator);
    }

    protected void configureViewActions() {
        OnViewActionListener listener = getOnViewActionListener();
        View checkedIndicator = getCheckedIndicator();

        if (checkedIndicator != null) {
            // Without a listener the indicator's click handler is removed, so tapping it does
            // nothing.
            checkedIndicator.setOnClickListener(listener != null ? new OnCheckClickListener() : null);
        }
        // Runs on each setOnViewActionListener, which the adapter calls on every bind. A
        // setItemIsClickable change therefore takes effect at the next bind.
        if (listener != null && isItemClickable()) {
            itemView.setOnClickListener(new OnItemViewClickListener());
        } else {
            itemView.setOnClickListener(null);
        }
    }

    protected void setChecked(boolean checked) {
        View checkedIndicator = getCheckedIndicator();
        // Only Checkable indicators show the state; other view types keep whatever they display.
        if (checkedIndicator != null && checkedIndicator instanceof Checkable) {
            ((Checkable) checkedIndicator).setChecked(checked);
        }
    }

    protected void setOnViewActionListener(OnViewActionListener onViewActionListener) {
        this.onViewActionListener = onViewActionListener;
        configureViewActions();
    }

    /**
     * automatically triggers the <code>OnViewActionListener.onViewEvent</code>
     * lifecycle method of the ViewHolder.
     *
     * @param button to step on
     */
    protected void watchButton(Button button) {
        // Replaces any click listener the button already had; the reported text is null.
        button.setOnClickListener(new ButtonWatcher(button.getId()));
    }

    /**
     * automatically triggers the <code>OnViewActionListener.onViewEvent</code>
     * lifecycle method of the ViewHolder.
     *
     * @param editText to step on
     */
    protected void watchInput(EditText editText) {
        StdInputWatcher watcher = (StdInputWatcher) editText.getTag();
        // The tag slot holds the watcher, so the EditText's tag must not be used for anything else
        // or this cast fails.
        if (watcher == null) {
            watcher = new StdInputWatcher(editText);
            editText.addTextChangedListener(watcher);
            editText.setOnEditorActionListener(watcher);
            editText.setOnFocusChangeListener(watcher);

            editText.setTag(watcher);
        }
    }

    protected void watchQtyInput(EditText editText, View inc, View dec) {
        QtyInputWatcher watcher = (QtyInputWatcher) editText.getTag();
        if (watcher == null) {
            // QtyInputWatcher is also a StdInputWatcher, so a later watchInput on the same field
            // reuses it.
            watcher = new QtyInputWatcher(editText, inc, dec);

            editText.addTextChangedListener(watcher);
            editText.setOnEditorActionListener(watcher);
            editText.setOnFocusChangeListener(watcher);

            inc.setOnClickListener(watcher);
            dec.setOnClickListener(watcher);

            editText.setTag(watcher);
        }
    }


    /**
     * automatically triggers the <code>OnViewActionListener.onViewEvent</code>
     * lifecycle method of the ViewHolder.
     *
     * @param button to step on
     */
    protected void watchButton(ImageButton button) {
        button.setOnClickListener(new ButtonWatcher(button.getId()));
    }

    protected View getCheckedIndicator() {
        return checkedIndicator;
    }

    protected OnViewActionListener getOnViewActionListener() {
        return onViewActionListener;
    }

    /**
     * simple map for when inputs are monitored and multiple inputs
     * are being monitored when one <code>OnViewActionListener.onViewEvent</code>
     * lifecycle method can handle. the default implementation
     * is eventId = viewId
     *
     * @param viewId of the event that was reported
     * @return an id representing the reported event.
     */
    protected int getViewEventId(@IdRes int viewId) {
        // Override to fold several views into one event. Mapping two input ids to a single id lets
        // one onViewEvent case handle both, while the raw viewId still tells them apart.
        return viewId;
    }

    public boolean isItemClickable() {
        return itemIsClickable;
    }

    public void setItemIsClickable(boolean itemIsClickable) {
        this.itemIsClickable = itemIsClickable;
    }

    protected interface OnViewActionListener {
        void onViewCheckedIndicatorClick(BaseViewHolder holder);

        void onViewClick(BaseViewHolder holder);

        void onViewDrag(BaseViewHolder holder);

        void onViewEvent(BaseViewHolder holder, int eventId, @IdRes int viewId, String text);
    }

    /**
     * Sets a flag on every text change, including changes made with setText. It turns that flag
     * into one onViewEvent when the edit is finished.
     */
    private class StdInputWatcher implements TextWatcher, android.view.View.OnFocusChangeListener, TextView.OnEditorActionListener {
        protected final EditText editText;
        protected boolean changed = false;

        public StdInputWatcher(EditText editText) {
            this.editText = editText;
        }

        @Override
        public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
            UIUtils.clearFocus(editText, editText.getContext());
            // Consumes the editor action only when there is a change to report; otherwise it
            // returns false so default handling proceeds.
            if (changed) {
                notifyTextChanged();
                return true;
            }
            return false;
        }

        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            // Reports only on losing focus; gaining focus or leaving an unchanged field sends
            // nothing.
            if (changed && !hasFocus) notifyTextChanged();
        }

        void notifyTextChanged() {
            // Cleared before calling out, so a listener that edits the text marks the field
            // changed again.
            changed = false;
            if (onViewActionListener != null) {
                @IdRes int inputId = editText.getId();
                String text = editText.getText().toString();
                // The input id goes out twice: once mapped through getViewEventId as the event id,
                // and once unmapped.
                onViewActionListener.onViewEvent(BaseViewHolder.this, getViewEventId(inputId), inputId, text);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            changed = true;
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }

    private class QtyInputWatcher extends StdInputWatcher implements View.OnClickListener {
        private final View incButton;
        private final View decButton;
        private DelayedTextChangeTimer activeTimer;

        public QtyInputWatcher(EditText qtyInput, View inc, View dec) {
            super(qtyInput);
            incButton = inc;
            decButton = dec;
            inc.setOnClickListener(this);
            dec.setOnClickListener(this);
        }

        private void adjustQty(int change) {
            String text = editText.getText().toString();
            int qty;
            try {
                // Example: "3" with -1 gives 2. Text that does not parse, such as an empty field,
                // resets to 0 without applying the step.
                qty = Integer.parseInt(text);
                qty += change;
            } catch (NumberFormatException e) {
                qty = 0;
            }

            // With clamping, "0" with -1 stays "0"; the text is unchanged, so no timer is posted
            // and nothing is reported.
            if (!SessionManager.allowsNegativeQty()) qty = Math.max(0, qty);

            String qtyText = Integer.toString(qty);

            if (!qtyText.equals(text)) {
                editText.setText(qtyText);

                // setting the text only marks the input as changed, so report the change after a delay.
                // the timer is kept so it can be canceled when the buttons are clicked again quickly
                if (activeTimer != null) activeTimer.cancel();
                activeTimer = new DelayedTextChangeTimer(editText);
                // Example: three taps within 500 ms cancel the first two timers, so one event
                // carries the final value 500 ms after the last tap.
                editText.postDelayed(activeTimer, QTY_CHANGE_DELAY);
            }
        }

        @Override
        public void onClick(View view) {
            UIUtils.clearFocus(editText, editText.getContext());

            // Views are matched by identity against the two given at construction; any other view
            // leaves the quantity alone.
            if (view == incButton) {
                adjustQty(1);
            } else if (view == decButton) {
                adjustQty(-1);
            }
        }

        @Override
        void notifyTextChanged() {
            // Clearing the reference after a report means the next step starts with no timer to
            // cancel.
            activeTimer = null;
            super.notifyTextChanged();
        }
    }

    private class DelayedTextChangeTimer implements Runnable {
        private final EditText editText;
        private final AtomicBoolean canceled = new AtomicBoolean(false);

        public DelayedTextChangeTimer(EditText editText) {
            this.editText = editText;
        }

        @Override
        public void run() {
            // Looks the watcher up through the tag when it runs, rather than holding it. A
            // canceled timer still runs after its delay but does nothing.
            QtyInputWatcher watcher = (QtyInputWatcher) editText.getTag();
            if (watcher != null && !canceled.get()) watcher.notifyTextChanged();
        }

        public void cancel() {
            canceled.set(true);
        }
    }

    private class OnCheckClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            OnViewActionListener listener = getOnViewActionListener();
            // Reads the listener at click time, not when the click handler was attached.
            if (listener != null) listener.onViewCheckedIndicatorClick(BaseViewHolder.this);
        }
    }

    private class OnItemViewClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            OnViewActionListener listener = getOnViewActionListener();
            if (listener != null) listener.onViewClick(BaseViewHolder.this);
        }
    }

    private class ButtonWatcher implements View.OnClickListener {
        @IdRes
        private final int buttonId;

        public ButtonWatcher(@IdRes int buttonId) {
            this.buttonId = buttonId;
        }

        @Override
        public void onClick(View view) {
            OnViewActionListener listener = getOnViewActionListener();
            if (listener != null) {
                // The id is captured when the button is watched; a button without an id reports
                // View.NO_ID here.
                listener.onViewEvent(BaseViewHolder.this, getViewEventId(buttonId), buttonId, null);
            }
        }
    }
}
