/*
 * Shared base for the login screens: it keeps the hosting LoginActivity once attached, applies
 * optional color resources to views, buttons and text prompts, and reads session options and a
 * remembered user id from that activity. Subclasses call these helpers from their own view setup
 * after attachment, and each helper treats a zero color resource as leaving the existing color
 * alone.
 */
package app.login;

import android.content.Context;
import android.support.annotation.ColorRes;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.welviro.sdk.NovoSessionOptions;
import com.welviro.sdk.ui.LoginActivity;

import ui.BaseFragment;

public class BaseLoginFragment extends BaseFragment {

    /**
     * Set only in onAttach, and only when the host context is a LoginActivity; it stays null
     * otherwise, so every use checks it first.
     */
    protected LoginActivity activity;

    protected void setViewBackground(View view, @ColorRes int colorResourceId) {
        // A zero resource id means no color was configured, so the view keeps its layout
        // background.
        if (view != null && colorResourceId != 0) {
            int color = ContextCompat.getColor(getActivity(), colorResourceId);
            view.setBackgroundColor(color);
        }
    }

    /**
     * A missing button id is skipped; a zero backColor or foreColor leaves that color unchanged,
     * and a null listener leaves any existing click handler in place.
     */
    protected void setupButton(View view, @IdRes int buttonId, @ColorRes int backColor, @ColorRes int foreColor, View.OnClickListener listener) {
        Button button = view.findViewById(buttonId);
        if (button != null) {
            setViewBackground(button, backColor);
            if (foreColor != 0) {
                int color = ContextCompat.getColor(getActivity(), foreColor);
                button.setTextColor(color);
            }
            if (listener != null) {
                button.setOnClickListener(listener);
            }
        }
    }

    protected void setupTextPrompt(View view, @IdRes int textId, @ColorRes int foreColor) {
        TextView textView = view.findViewById(textId);
        if (textView != null && foreColor != 0) {
            int color = ContextCompat.getColor(getActivity(), foreColor);
            textView.setTextColor(color);
        }
    }

    @NonNull
    protected NovoSessionOptions getSessionOptions() {
        // Falls back to a fresh default options object when there is no activity or it returns
        // none, so callers can use the result without a null check, as @NonNull promises.
        NovoSessionOptions options = activity != null ? activity.getSessionOptions() : null;
        if (options == null) {
            options = new NovoSessionOptions();
        }
        return options;
    }

    @Nullable
    protected String getInitialEmail() {
        return activity != null ? activity.getRememberedUserId() : null;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof LoginActivity) {
            activity = (LoginActivity) context;
        }
    }

}
