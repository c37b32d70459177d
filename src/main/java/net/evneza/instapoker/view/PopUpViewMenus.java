/*
 * Shows a modal message dialog with an HTML title, subtitle and body, plus up to two buttons. A
 * constructor stores the texts and actions, and addOkButton and addCancelButton switch the buttons
 * on. onCreateView reads all of this once to fill the inflated layout, so settings changed after
 * the view is built have no effect. Each button dismisses the dialog and then runs its Invokable
 * with this fragment as the argument.
 */
package net.evneza.instapoker.view;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import net.evneza.instapoker.DataSources.SettingsDataSource;
import net.evneza.instapoker.R;
import net.evneza.instapoker.utils.Invokable;

public class PopUpViewMenus extends DialogFragment {

	/**
	 * Set to this fragment by every constructor except the no-argument one, and passed to the ok
	 * and cancel actions.
	 */
	DialogFragment dialog;
	String title;
	String subtitle;
	private static final String TAG = PopUpViewMenus.class.getSimpleName();
	String bodyText = "";
	String okLabel = "Continue";
	String cancelLabel = "Cancel";
	boolean showOkButton = false;
	boolean showCancelButton = false;
	Invokable okAction;
	Invokable cancelAction;
	
	/**
	 * Fragments need a public no-argument constructor so the framework can re-create them. An
	 * instance made this way has null title and subtitle, so both rows would be hidden.
	 */
	public PopUpViewMenus() {
		
	}
	public PopUpViewMenus(String title, String subtitle) {
		this.subtitle = subtitle;
		this.dialog = this;
		this.title = title;
	}

	public PopUpViewMenus(String bodyTitle, String bodySubTitle, String bodyText) {
		this.subtitle = bodySubTitle;
		this.title = bodyTitle;
		this.bodyText = bodyText;
		this.dialog = this;
	}

	public PopUpViewMenus(String title, String subtitle, String bodyText,
			Invokable action) {
		this.subtitle = subtitle;
		this.title = title;
		this.bodyText = bodyText;
		this.okAction = action;
		this.dialog = this;
	}

	public PopUpViewMenus(String title, String subtitle, String bodyText,
			Invokable action, Invokable cancelAction) {
		this.subtitle = subtitle;
		this.title = title;
		this.bodyText = bodyText;
		this.okAction = action;
		this.cancelAction = cancelAction;
		this.dialog = this;
	}

	public void addOkButton() {
		showOkButton = true;
	}

	public void addOkButton(String buttonLabel) {
		okLabel = buttonLabel;
		showOkButton = true;
	}
	public void addCancelButton(String buttonLabel) {
		cancelLabel = buttonLabel;
		showCancelButton = true;
	}

	public void addCancelButton() {
		showCancelButton = true;
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		try {
			dismiss();
		} catch (Exception e){}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		
		setRetainInstance(false);
		View rootView = null; 
		if (savedInstanceState == null) {
			rootView = inflater.inflate(R.layout.popup_view_layout,
					container, false);
			TextView titleTextView = (TextView) rootView
					.findViewById(R.id.popup_title);
			TextView subtitleTextView = (TextView) rootView
					.findViewById(R.id.popup_sub_title);
			TextView bodyView = (TextView) rootView
					.findViewById(R.id.popup_text_body);
			if (rootView instanceof ViewGroup)
				SettingsDataSource.setAllButtonsSounds((ViewGroup) rootView);

			// A null title or subtitle collapses its row with GONE. Non-null text is parsed as
			// HTML, so tags such as <b> are rendered rather than shown.
			if (title == null) {
				titleTextView.setVisibility(View.GONE);
			} else {
				titleTextView.setText(Html.fromHtml(title));
			}

			if (subtitle == null) {
				subtitleTextView.setVisibility(View.GONE);
			} else {
				subtitleTextView.setText(Html.fromHtml(subtitle));
			}
			
			bodyView.setText(Html.fromHtml(bodyText));
			
			Button okButton = (Button) rootView.findViewById(R.id.popup_bio_ok_button);
			if (showOkButton) {
				try{
					// If setting the configured label throws, the button falls back to the label
					// "Ok".
					okButton.setText(okLabel);
				} catch (Exception e) {
					okButton.setText("Ok");
				}
				okButton.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The dialog is dismissed first and the action runs afterwards with this
						// fragment. Without an action, the button only dismisses.
						if (okAction != null) {
							dismiss();
							okAction.run(dialog);
						} else {
							dismiss();
						}
					}
				});
			} else {
				okButton.setVisibility(View.GONE);
			}
			
			Button cancelButton = (Button) rootView.findViewById(R.id.popup_bio_cancel_button);
			if (showCancelButton) {
				cancelButton.setText(cancelLabel);
				cancelButton.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if (cancelAction != null) {
							dismiss();
							cancelAction.run(dialog);
						} else {
							dismiss();
						}
					}
				});
			} else {
				cancelButton.setVisibility(View.GONE);
			}
		}
		return rootView;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		// Cancelling, for example with the back key, also pops the fragment back stack.
		getFragmentManager().popBackStack();
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
	    // The no-title feature has to be requested before the fragment attaches its content. The
	    // transparent window background lets the inflated layout supply the whole visible frame.
	    Dialog dialog = super.onCreateDialog(savedInstanceState);
	    setRetainInstance(false);

	    // request a window without the title
	    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	    return dialog;
	}
}
