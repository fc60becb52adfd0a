/*
 * Tracks EditText fields that must not be empty, marks each empty one with an error message and
 * tells listeners when the overall empty state flips. Adding a field attaches a text watcher, so
 * each edit reruns validate, which also runs on add, areEmptyFields and getFirstEmptyField. Fields
 * and listeners are held through weak references and dropped once collected. The hasEmptyFields
 * flag is the shared state that validate updates and notifyListeners reports.
 */
package com.welviro.sdk.util;

import android.content.Context;
import android.support.annotation.StringRes;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RequiredFieldManager
{
    private final Context context;
    /**
     * Format string resource; validate fills it with the field's label as its single argument.
     */
    private final int messageResId;
    /**
     * Insertion ordered, so getFirstEmptyField returns the earliest added empty field.
     * WeakReference keys compare by identity, so adding one field twice gives two entries and two
     * watchers.
     */
    private final Map<WeakReference<EditText>, String> fieldMessages;
    private final List<WeakReference<OnRequiredFieldStatusChangedListener>> listeners;

    private boolean hasEmptyFields;
    public RequiredFieldManager(Context context, int messageResId)
    {
        this.context = context;
        this.messageResId = messageResId;
        fieldMessages = new LinkedHashMap<WeakReference<EditText>, String>();
        listeners = new ArrayList<WeakReference<OnRequiredFieldStatusChangedListener>>();
        hasEmptyFields = false;
    }

    public void add(EditText field, String label)
    {
        if(field == null) return;
        fieldMessages.put(trackField(field), label);
        // Validates at once so the new field's error and the listeners' state reflect its current
        // text.
        validate();
    }

    public void add(EditText field, @StringRes int label)
    {
        add(field, context.getResources().getString(label));
    }

    public void addListener(OnRequiredFieldStatusChangedListener listener)
    {
        if(listener == null) return;
        listeners.add(new WeakReference<OnRequiredFieldStatusChangedListener>(listener));
        // Reports the current state right away so a new listener need not wait for the next flip.
        listener.onRequiredFieldStatusChanged(hasEmptyFields);
    }

    /**
     * Revalidates first so the result accounts for fields collected since the last check.
     */
    public boolean areEmptyFields()
    {
        // Force revalidation
        validate();
        return hasEmptyFields;
    }

    public EditText getFirstEmptyField()
    {
        List<EditText> emptyFields = validate();
        return emptyFields.size() > 0 ? emptyFields.get(0) : null;
    }

    private WeakReference<EditText> trackField(EditText field)
    {
        final RevalidatingWatcher watcher = new RevalidatingWatcher();
        // The watcher is never removed, so the field keeps calling validate for as long as it
        // exists.
        field.addTextChangedListener(watcher);

        return new WeakReference<EditText>(field);
    }

    private List<EditText> validate()
    {
        List<EditText> errorQueue = new ArrayList<EditText>();
        List<WeakReference<EditText>> expiredReferences = new ArrayList<WeakReference<EditText>>();
        for(Map.Entry<WeakReference<EditText>, String> e : fieldMessages.entrySet())
        {
            EditText field = e.getKey().get();
            if(field == null)
            {
                expiredReferences.add(e.getKey());
                continue; // no longer being tracked
            }
            else if(StringUtils.isNullOrEmpty(field.getText().toString()))
            {
                field.setError(context.getResources().getString(messageResId, e.getValue()));
                errorQueue.add(field);
            }
            else
            {
                field.setError(null);
            }
        }

        // Removal waits until after the loop, because removing from the map while iterating its
        // entry set would throw ConcurrentModificationException.
        for(WeakReference<EditText> e : expiredReferences)
        {
            fieldMessages.remove(e);
        }

        boolean emptyFields = errorQueue.size() > 0;
        // Listeners hear only flips: two empty fields becoming one keeps the flag true and
        // notifies no one, while one becoming none sets it false and notifies.
        if(emptyFields != hasEmptyFields)
        {
            hasEmptyFields = emptyFields;
            notifyListeners();
        }

        return errorQueue;
    }

    private void notifyListeners()
    {
        List<WeakReference<OnRequiredFieldStatusChangedListener>> expired
                = new ArrayList<WeakReference<OnRequiredFieldStatusChangedListener>>();
        for(WeakReference<OnRequiredFieldStatusChangedListener> e : listeners)
        {
            OnRequiredFieldStatusChangedListener listener = e.get();
            if(listener == null)
            {
                expired.add(e);
            }
            else
            {
                listener.onRequiredFieldStatusChanged(hasEmptyFields);
            }
        }

        listeners.removeAll(expired);
    }

    public interface OnRequiredFieldStatusChangedListener
    {
        public void onRequiredFieldStatusChanged(boolean hasEmptyFields);
    }

    private class RevalidatingWatcher
            implements TextWatcher
    {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count){}

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {

        }

        /**
         * Revalidates after every edit, so errors and listener state follow the user's typing.
         */
        @Override
        public void afterTextChanged(Editable s)
        {
            //This gets called AFTER the text has been updated so validate away
            validate();
        }
    }
}
