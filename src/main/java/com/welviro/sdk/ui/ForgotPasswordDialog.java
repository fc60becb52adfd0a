/*
 * Shows an alert dialog with one email field and Send and Cancel buttons, and passes a non-empty
 * email to a ForgotPasswordListener when Send is pressed. onCreateDialog inflates the layout,
 * keeps the field in emailInput and registers this object as both the button listener and the show
 * listener. onShow then asks for the soft keyboard, and onClick hides it again before deciding
 * whether to report. The listener is fetched through the base class in onActivityCreated, so a
 * click reaches it only after that has run and returned a non-null value.
 */
package com.welviro.sdk.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.welviro.sdk.util.StringUtils;

import miralia.sdk.core.LayoutIds;
import miralia.sdk.core.StringIds;
import miralia.sdk.core.ViewIds;
import base.BaseDialogFragment;

/**
 * This dialog displays a "forgot password" UI for prompting the user for
 * an email address.
 */
public class ForgotPasswordDialog extends BaseDialogFragment implements DialogInterface.OnClickListener,
    DialogInterface.OnShowListener
{
    public interface ForgotPasswordListener
    {
        void onEmailSubmitted(String email);
    }

    private EditText emailInput;
    private ForgotPasswordListener listener;

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        listener = getListener(ForgotPasswordListener.class);
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        InputMethodManager inputManager = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // getSystemService may return null, so the keyboard is hidden only when a manager exists;
        // this happens for both buttons.
        if (inputManager != null)
            inputManager.hideSoftInputFromWindow(emailInput.getWindowToken(), 0);

        // Cancel leaves email null, so only Send with non-empty text reaches the listener; an
        // empty Send closes the dialog without a report.
        String email = null;
        if (which == DialogInterface.BUTTON_POSITIVE)
            email = emailInput.getText().toString();
        if ((!StringUtils.isNullOrEmpty(email)) && (listener != null))
            listener.onEmailSubmitted(email);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        Activity activity = getActivity();
        View v = activity.getLayoutInflater().inflate(LayoutIds.forgotPasswordDialog, null);
        emailInput = v.findViewById(ViewIds.emailField);

        Dialog dialog = new AlertDialog.Builder(activity).setView(v).
            setTitle(StringIds.forgotPasswordTitle).
            setPositiveButton(StringIds.send, this).
            setNegativeButton(StringIds.cancel, this).create();

        // onShow runs once the dialog is displayed, which is when emailInput can receive the soft
        // keyboard.
        dialog.setOnShowListener(this);
        return dialog;
    }

    @Override
    public void onShow(DialogInterface dialog)
    {
        InputMethodManager inputManager = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputManager != null)
            inputManager.showSoftInput(emailInput, InputMethodManager.SHOW_IMPLICIT);
    }

    public void setListener(ForgotPasswordListener listener)
    {
        super.setListener(listener);
    }
}
