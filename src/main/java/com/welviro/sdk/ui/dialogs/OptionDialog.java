/*
 * Shows a two-button alert dialog as a fragment and reports which button was pressed. The static
 * show helpers all go through newDialog, which fills a fresh instance's fields and shows it under
 * a tag. onCreateDialog builds the AlertDialog from those fields and falls back to option-derived
 * button labels. The fields are written to the instance-state bundle on save and read back at the
 * start of onCreateDialog, so a recreated dialog shows the same content. Presses go through
 * ButtonClickListener, which maps the button back to its ButtonOption and passes it, with the tag,
 * to the listener fetched in onActivityCreated.
 */
package com.welviro.sdk.ui.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.welviro.sdk.rest.ResourceError;

import miralia.sdk.core.StringIds;

import base.BaseDialogFragment;

public class OptionDialog extends BaseDialogFragment
{
	/**
	 * One instance serves both buttons; it tells them apart by the button code the framework
	 * passes to onClick.
	 */
	private class ButtonClickListener implements DialogInterface.OnClickListener
	{
		@Override
		public void onClick(DialogInterface iface, int whichButton)
		{
			// With no listener the press is not reported anywhere.
			if (listener != null)
			{
				// Any code other than BUTTON_POSITIVE maps to the negative option, so only these
				// two values ever reach the listener.
				ButtonOption buttonOption =
					whichButton == DialogInterface.BUTTON_POSITIVE ? positiveOption : negativeOption;
				listener.onOptionSelected(OptionDialog.this, tag, buttonOption);
			}
		}
	}

	/**
	 * NO_OPTION has no label in optionTextRes, so a button given NO_OPTION and no explicit text is
	 * left out; the error helpers use it to show OK alone.
	 */
	public enum ButtonOption
	{
		OK, CONTINUE, CANCEL, DISCARD_CHANGES, KEEP_EDITING, YES, NO, NO_OPTION
	}

	/**
	 * Sentinel meaning "no resource". It is used for titles and messages as well as button text,
	 * so callers pass it as titleId to get no title.
	 */
	public static final int NO_TEXT = -1;

	/**
	 * Used both as the fragment-manager tag when showing and as the value handed back to the
	 * listener, so one listener can tell several dialogs apart.
	 */
	private String tag;
	private int titleId;
	/**
	 * Resource id of the message, or NO_TEXT; when set it takes precedence over message.
	 */
	private int messageId;
	private CharSequence message;
	private ButtonOption positiveOption;
	/**
	 * Explicit label resource for the positive button; NO_TEXT means use the label of
	 * positiveOption, and onCreateDialog overwrites this field with the resolved id.
	 */
	private int positiveTextRes;
	private ButtonOption negativeOption;
	private int negativeTextRes;
	private OnOptionSelectedListener listener;
	/**
	 * Caller data carried with the dialog across recreation; null until getExtraData is first
	 * called.
	 */
	private Bundle extraData;

	/**
	 * Gives the default label for an option, for example CANCEL gives StringIds.optionCancel;
	 * NO_OPTION falls to the default branch and yields NO_TEXT, which hides the button.
	 */
	private int optionTextRes(ButtonOption option)
	{
		switch (option)
		{
		case OK:
			return StringIds.optionOk;

		case CONTINUE:
			return StringIds.optionContinue;

		case CANCEL:
			return StringIds.optionCancel;

		case YES:
			return StringIds.optionYes;

		case NO:
			return StringIds.optionNo;

		case KEEP_EDITING:
			return StringIds.optionKeepEditing;

		case DISCARD_CHANGES:
			return StringIds.optionDiscardChanges;

		default:
			return NO_TEXT;
		}
	}

	/**
	 * On first creation the bundle is null and the fields set by newDialog stay as they are. On
	 * recreation each field is read back under the key saveState used; the options round-trip
	 * through toString and valueOf, and the label ids default to NO_TEXT when absent.
	 */
	private void restoreState(Bundle savedInstanceState)
	{
		if (savedInstanceState == null)
			return;

		tag = savedInstanceState.getString("OptionDialog_tag");
		titleId = savedInstanceState.getInt("OptionDialog_tid");
		messageId = savedInstanceState.getInt("OptionDialog_mid");
		message = savedInstanceState.getCharSequence("OptionDialog_mtxt");
		positiveOption = ButtonOption.valueOf(savedInstanceState.getString("OptionDialog_popt"));
		positiveTextRes = savedInstanceState.getInt("OptionDialog_ptxt", NO_TEXT);
		negativeOption = ButtonOption.valueOf(savedInstanceState.getString("OptionDialog_nopt"));
		negativeTextRes = savedInstanceState.getInt("OptionDialog_ntxt", NO_TEXT);
		extraData = savedInstanceState.getBundle("OptionDialog_extra");
	}

	/**
	 * tag, message and extraData are written only when non-null, so after a restore they read back
	 * as null. The label ids saved here may already be the option-derived ones resolved by
	 * onCreateDialog.
	 */
	private void saveState(Bundle outState)
	{
		if (outState == null)
			return;

		if (tag != null)
			outState.putString("OptionDialog_tag", tag);
		outState.putInt("OptionDialog_tid", titleId);
		outState.putInt("OptionDialog_mid", messageId);
		if (message != null)
			outState.putCharSequence("OptionDialog_mtxt", message);
		outState.putString("OptionDialog_popt", positiveOption.toString());
		outState.putInt("OptionDialog_ptxt", positiveTextRes);
		outState.putString("OptionDialog_nopt", negativeOption.toString());
		outState.putInt("OptionDialog_ntxt", negativeTextRes);
		if (extraData != null)
			outState.putBundle("OptionDialog_extra", extraData);
	}

	/**
	 * Fields are assigned before show, so onCreateDialog, which runs after show, finds them set.
	 */
	private static OptionDialog newDialog(FragmentManager fm,
		int titleId,
		int messageId,
		CharSequence message,
		ButtonOption positiveOption,
		int positiveTextRes,
		ButtonOption negativeOption,
		int negativeTextRes,
		String tag)
	{
		OptionDialog dialog = new OptionDialog();
		dialog.titleId = titleId;
		dialog.messageId = messageId;
		dialog.message = message;
		dialog.positiveOption = positiveOption;
		dialog.positiveTextRes = positiveTextRes;
		dialog.negativeOption = negativeOption;
		dialog.negativeTextRes = negativeTextRes;
		dialog.tag = tag;
		dialog.show(fm, tag);

		return dialog;
	}

	public static OptionDialog showConfirmDialog(FragmentManager fm, int titleId, int messageId, String tag)
	{
		// Yes/No pair with both labels taken from the options.
		return newDialog(fm, titleId, messageId, null, ButtonOption.YES, NO_TEXT, ButtonOption.NO, NO_TEXT, tag);
	}

	public static OptionDialog showConfirmDialog(FragmentManager fm,
		int titleId,
		CharSequence message,
		String tag)
	{
		// messageId is NO_TEXT, so onCreateDialog shows the literal message instead.
		return newDialog(fm, titleId, NO_TEXT, message, ButtonOption.YES, NO_TEXT, ButtonOption.NO, NO_TEXT, tag);
	}

	/**
	 * Continue/Cancel pair, with the message taken from a resource.
	 */
	public static OptionDialog showContinueDialog(FragmentManager fm, int titleId, int messageId, String tag)
	{
		return newDialog(fm,
			titleId,
			messageId,
			null,
			ButtonOption.CONTINUE,
			NO_TEXT,
			ButtonOption.CANCEL,
			NO_TEXT,
			tag);
	}

	public static OptionDialog showContinueDialog(FragmentManager fm,
		int titleId,
		CharSequence message,
		String tag)
	{
		return newDialog(fm,
			titleId,
			NO_TEXT,
			message,
			ButtonOption.CONTINUE,
			NO_TEXT,
			ButtonOption.CANCEL,
			NO_TEXT,
			tag);
	}

	/**
	 * A null throwable or one without a message shows StringIds.defaultErrorMessage; otherwise
	 * messageId is NO_TEXT and the throwable's text is shown. Every error helper uses the same
	 * fixed tag and a NO_OPTION negative button.
	 */
	public static OptionDialog showErrorMessage(FragmentManager fm, int titleId, Throwable err)
	{
		String message = err != null ? err.getMessage() : null;

		return newDialog(fm,
			titleId,
			message == null ? StringIds.defaultErrorMessage : NO_TEXT,
			message,
			ButtonOption.OK,
			NO_TEXT,
			ButtonOption.NO_OPTION,
			NO_TEXT,
			"OptionDialog_err_msg");
	}

	public static OptionDialog showErrorMessage(FragmentManager fm, int titleId, ResourceError err)
	{
		// Same choice as the Throwable overload, using the text from getErrorMessage.
		String message = err != null ? err.getErrorMessage() : null;

		return newDialog(fm,
			titleId,
			message == null ? StringIds.defaultErrorMessage : NO_TEXT,
			message,
			ButtonOption.OK,
			NO_TEXT,
			ButtonOption.NO_OPTION,
			NO_TEXT,
			"OptionDialog_err_msg");
	}

	public static OptionDialog showErrorMessage(FragmentManager fm, int titleId, int messageId)
	{
		return newDialog(fm,
			titleId,
			messageId,
			null,
			ButtonOption.OK,
			NO_TEXT,
			ButtonOption.NO_OPTION,
			NO_TEXT,
			"OptionDialog_err_msg");
	}

	public static OptionDialog showErrorMessage(FragmentManager fm, int titleId, CharSequence message)
	{
		return newDialog(fm,
			titleId,
			NO_TEXT,
			message,
			ButtonOption.OK,
			NO_TEXT,
			ButtonOption.NO_OPTION,
			NO_TEXT,
			"OptionDialog_err_msg");
	}

	public static OptionDialog showOptionDialog(FragmentManager fm,
		int titleId,
		int messageId,
		ButtonOption positiveOption,
		ButtonOption negativeOption,
		String tag)
	{
		return newDialog(fm,
			titleId,
			messageId,
			null,
			positiveOption,
			NO_TEXT,
			negativeOption,
			NO_TEXT,
			tag);
	}

	public static OptionDialog showOptionDialog(FragmentManager fm,
		int titleId,
		CharSequence message,
		ButtonOption positiveOption,
		ButtonOption negativeOption,
		String tag)
	{
		return newDialog(fm,
			titleId,
			NO_TEXT,
			message,
			positiveOption,
			NO_TEXT,
			negativeOption,
			NO_TEXT,
			tag);
	}

	/**
	 * Explicit label resources override the options' default labels, while the options themselves
	 * are still what the listener receives.
	 */
	public static OptionDialog showOptionDialog(FragmentManager fm,
		int titleId,
		int messageId,
		ButtonOption positiveOption,
		int positiveTextRes,
		ButtonOption negativeOption,
		int negativeTextRes,
		String tag)
	{
		return newDialog(fm,
			titleId,
			messageId,
			null,
			positiveOption,
			positiveTextRes,
			negativeOption,
			negativeTextRes,
			tag);
	}

	public static OptionDialog showOptionDialog(FragmentManager fm,
		int titleId,
		CharSequence message,
		ButtonOption positiveOption,
		int positiveTextRes,
		ButtonOption negativeOption,
		int negativeTextRes,
		String tag)
	{
		return newDialog(fm,
			titleId,
			NO_TEXT,
			message,
			positiveOption,
			positiveTextRes,
			negativeOption,
			negativeTextRes,
			tag);
	}

	/**
	 * No title; KEEP_EDITING is the positive button and DISCARD_CHANGES the negative one.
	 */
	public static OptionDialog showConfirmDiscardChangesDialog(FragmentManager fm, String tag)
	{
		return showOptionDialog(fm,
			NO_TEXT,
			StringIds.confirmDiscardChanges,
			ButtonOption.KEEP_EDITING,
			ButtonOption.DISCARD_CHANGES,
			tag);
	}

	/**
	 * Created on demand so callers can add values at any time; once non-null it is saved and
	 * restored with the dialog.
	 */
	public Bundle getExtraData()
	{
		if (extraData == null)
			extraData = new Bundle();

		return extraData;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		// The listener is looked up by interface type through the base class.
		listener = getListener(OnOptionSelectedListener.class);
	}

	@NonNull
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		restoreState(savedInstanceState);

		FragmentActivity activity = getActivity();
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);

		if (titleId != NO_TEXT)
			builder.setTitle(titleId);

		// The resource message wins over the literal text; when both are absent the dialog has no
		// message.
		if (messageId != NO_TEXT)
			builder.setMessage(messageId);
		else if (message != null)
			builder.setMessage(message);

		// This local shadows the field of the same name; it is the button handler, not the option
		// listener.
		ButtonClickListener listener = new ButtonClickListener();

		// Buttons without explicit text fall back to the text of their option
		if (positiveTextRes == NO_TEXT)
			positiveTextRes = optionTextRes(positiveOption);
		// A button is added only when a label was resolved, so NO_OPTION with NO_TEXT produces no
		// button.
		if (positiveTextRes != NO_TEXT)
			builder.setPositiveButton(positiveTextRes, listener);

		if (negativeTextRes == NO_TEXT)
			negativeTextRes = optionTextRes(negativeOption);
		if (negativeTextRes != NO_TEXT)
			builder.setNegativeButton(negativeTextRes, listener);

		return builder.create();
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);

		saveState(outState);
	}

	public void setOnOptionSelectedListener(OnOptionSelectedListener optionListener)
	{
		// Hands the listener to the base class; the field used on clicks is filled by getListener
		// in onActivityCreated.
		setListener(optionListener);
	}

	public interface OnOptionSelectedListener
	{
		void onOptionSelected(OptionDialog dialog, String tag, ButtonOption option);
	}
}
