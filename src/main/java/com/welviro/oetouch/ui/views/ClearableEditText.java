/*
 * Adds a tap-to-clear icon on the right side of an edit text. The view listens to its own text
 * changes and shows the icon only while the text is non-empty. A touch that is released over the
 * icon's strip empties the field and notifies the optional listener. The icon is sized once, from
 * the text size at construction.
 */
package com.welviro.oetouch.ui.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * Edit text showing a clear button at its end while it holds text. Tapping the button empties
 * the field and tells the listener.
 */
public class ClearableEditText extends AppCompatEditText implements TextWatcher {

    public interface OnTextClearedListener {
        void onTextCleared(ClearableEditText editText);
    }

    private Drawable clearIcon;
    private OnTextClearedListener listener;

    public ClearableEditText(Context context) {
        super(context);
        init();
    }

    public ClearableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ClearableEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // The icon is scaled to one and a half times the text size, so it scales with the font.
        // For example, 20px text gives a 30×30 icon.
        clearIcon = getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel, null);
        int size = Math.round(getTextSize() * 1.5f);
        clearIcon.setBounds(0, 0, size, size);
        // The view registers as its own watcher, so every edit, including setText(null), passes
        // through afterTextChanged and refreshes the icon.
        addTextChangedListener(this);
        updateClearIcon();
    }

    public void setOnTextClearedListener(OnTextClearedListener listener) {
        this.listener = listener;
    }

    private void updateClearIcon() {
        Drawable[] drawables = getCompoundDrawables();
        // Only the right-hand slot changes; the left, top and bottom drawables are written back as
        // they were.
        setCompoundDrawables(drawables[0], drawables[1], length() > 0 ? clearIcon : null, drawables[3]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The hit zone is every x from the icon's left edge to the view's right edge. It only
        // counts while the icon is showing.
        if (getCompoundDrawables()[2] != null && event.getX() >= getWidth() - getPaddingRight() - clearIcon.getBounds().width()) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                setText(null);
                if (listener != null) listener.onTextCleared(this);
            }
            // Consuming DOWN and MOVE as well keeps the gesture here, so the later UP arrives and
            // the caret does not move.
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Runs after each change, hiding the icon once the length drops to zero.
        updateClearIcon();
    }
}
