/*
 * Collects name, company, email and phone for a sign-up request and posts them to "/requestAccess"
 * as a SignupRequest through the task manager. onCreateView builds the form and wires the sign-up
 * button to onClick. onClick validates the fields in a fixed order and stops at the first failure,
 * showing a message and focusing that field; if all checks pass it shows progress and starts task
 * 1. onTaskFinished routes task 1 to onSignupResult, which hides progress and shows a success or
 * failure message. Task callbacks are registered in onActivityCreated.
 */
package com.welviro.sdk.ui;

import android.os.Bundle;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.welviro.sdk.NovoSessionOptions;
import com.welviro.sdk.rest.NovoRestTask;
import com.welviro.sdk.rest.ObjectRequest;
import com.welviro.sdk.rest.PlatformCall;
import com.welviro.sdk.tasks.NovoTaskResult;
import com.welviro.sdk.tasks.TaskManager;
import com.welviro.sdk.ui.dialogs.OptionDialog;
import com.welviro.sdk.util.JsonModel;
import com.welviro.sdk.util.StringUtils;
import com.welviro.sdk.util.UIUtils;

import miralia.sdk.core.LayoutIds;
import miralia.sdk.core.StringIds;
import miralia.sdk.core.ViewIds;
import app.login.BaseLoginFragment;

/**
 * This fragment displays the optional signup view if the
 * developer will be using one.
 */
public class SignUpFragment extends BaseLoginFragment implements View.OnClickListener,
        OptionDialog.OnOptionSelectedListener, TaskManager.TaskManagerCallbacks
{
    /**
     * Body of the "/requestAccess" POST. onClick fills every field; appId is null when activity is
     * null, and bundleId comes from the application package name.
     */
    @JsonModel
    public static class SignupRequest
    {
        public String appId;
        public String bundleId;
        public String name;
        public String company;
        public String email;
        public String phone;
        public String domain;
    }

    private EditText nameField;
    private EditText companyField;
    private EditText emailField;
    private EditText phoneField;

    /**
     * Displays a basic message to the user.
     * @param resId The message resource id.
     * @param token Any token to differentiate the response.
     */
    private void showMessage(int resId, String token)
    {
        OptionDialog.showOptionDialog(getFragmentManager(), OptionDialog.NO_TEXT, resId,
            OptionDialog.ButtonOption.OK, OptionDialog.ButtonOption.NO_OPTION, token).setOnOptionSelectedListener(this);
    }

    /**
     * Displays the result of the signup process.
     *
     * @param result This should contain an error code for display.
     */
    public void onSignupResult(NovoTaskResult result)
    {
        hideProgress();

        if (result.succeeded())
            showMessage(StringIds.signupSuccess, "signup_success");
        else
            showMessage(StringIds.signupFailed, null);
    }

    @Override
    public void onOptionSelected(OptionDialog dlg, String token, OptionDialog.ButtonOption option)
    {
        // Only the success dialog carries the "signup_success" token, so dismissing a failure or
        // validation message leaves the form in place.
        if ("signup_success".equals(token))
        {
            if (activity != null)
                activity.returnToLogin();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // Registers this fragment for task completions, which is how the request started in
        // onClick reaches onSignupResult.
        getTaskManager().initManagerCallbacks(this);
    }

    @Override
    public void onClick(View v)
    {
        String domain = getSessionOptions().getDomain();
        // Only a null domain is rejected here; an empty string passes and is sent in the request
        // as it is.
        if (domain == null)
        {
            if (activity != null)
                activity.showMissingDomainError();
            return;
        }

        SignupRequest req = new SignupRequest();
        req.appId = (activity != null) ? activity.getAppId() : null;
        req.domain = domain;
        req.name = nameField.getText().toString();
        req.company = companyField.getText().toString();
        req.email = emailField.getText().toString();
        req.phone = phoneField.getText().toString();
        req.bundleId = getActivity().getPackageName();

        // Checks run name, company, email, then phone, so only the first missing field is
        // reported; for example, an empty name and an empty email show only nameRequired.
        if (StringUtils.isNullOrEmpty(req.name))
        {
            showMessage(StringIds.nameRequired, null);
            nameField.requestFocus();
            return;
        }

        if (StringUtils.isNullOrEmpty(req.company))
        {
            showMessage(StringIds.companyRequired, null);
            companyField.requestFocus();
            return;
        }

        if (StringUtils.isNullOrEmpty(req.email))
        {
            showMessage(StringIds.emailRequired, null);
            emailField.requestFocus();
            return;
        }

        // Phone is mandatory only when the session options require additional sign-up data;
        // otherwise an empty phone is accepted.
        if ((getSessionOptions().isSignUpAddlRequired()) && (StringUtils.isNullOrEmpty(req.phone)))
        {
            showMessage(StringIds.phoneRequired, null);
            phoneField.requestFocus();
            return;
        }

        // A non-empty phone must match the Android PHONE pattern even when it is optional, so a
        // malformed optional number still blocks the request.
        if ((!StringUtils.isNullOrEmpty(req.phone)) && (!Patterns.PHONE.matcher(req.phone).matches()))
        {
            showMessage(StringIds.invalidPhone, null);
            phoneField.requestFocus();
            return;
        }

        // The keyboard is hidden and progress is shown only after every check passes, so a
        // rejected form stays editable.
        UIUtils.hideKeyboard(this);
        showSignupProgress();

        ObjectRequest request = ObjectRequest.POST("/requestAccess", Void.class).setRequestObject(req);
        NovoRestTask<Void> task = new NovoRestTask<>(new PlatformCall(request));
        // Id 1 must match the check in onTaskFinished; it is the only task this fragment starts.
        getTaskManager().startTask(task, 1);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = inflater.inflate(LayoutIds.signupFragment, container, false);
        NovoSessionOptions opts = getSessionOptions();

        setViewBackground(v, opts.getSignupPageColor());

        int imageRes = opts.getLogoResourceId();
        ImageView imageView = v.findViewById(ViewIds.logoImage);
        // A logo resource id of 0 means none is configured, so the layout's own image is kept.
        if (imageRes != 0)
            imageView.setImageResource(imageRes);

        nameField = v.findViewById(ViewIds.nameField);
        companyField = v.findViewById(ViewIds.companyField);
        emailField = v.findViewById(ViewIds.emailField);
        phoneField = v.findViewById(ViewIds.phoneField);
        // Formats the number as it is typed, before onClick reads it and matches it against the
        // phone pattern.
        phoneField.addTextChangedListener(new PhoneNumberFormattingTextWatcher());

        // Makes this fragment the click listener of the sign-up button, so pressing it runs
        // onClick.
        setupButton(v, ViewIds.signupButton, opts.getSignupButtonColor(), 0, this);
        return v;
    }

    /**
     * Causes the progress dialog to show when a signup is submitted
     */
    private void showSignupProgress()
    {
        showProgress(StringIds.pleaseWait);
    }

    @Override
    public void onTaskFinished(int taskId, NovoTaskResult result)
    {
        if (taskId == 1)
            onSignupResult(result);
    }
}
