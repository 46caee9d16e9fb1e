/*
 * Collects a contact request ("lead") for one offer and hands it to ConnectionService. onCreate
 * reads the offer and company ids from the launching intent and closes the screen if either is
 * missing. It prefills the four contact fields from a JSON user profile kept in preferences.
 * onSendClicked validates the input, and sendLead enqueues the work with a progress wheel showing.
 * The outcome returns as a broadcast to mReceiver, which is registered in onResume and
 * unregistered in onPause, and it ends in either a thank-you dialog or an error message.
 */
package com.lorrorio.gminy.activities.details;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.gson.Gson;
import com.lorrorio.gminy.R;
import com.lorrorio.gminy.activities.common.ActivityBase;
import com.lorrorio.gminy.data.responses.ResponseUserData;
import com.lorrorio.gminy.receivers.ConnectionBroadcastReceiver;
import com.lorrorio.gminy.services.ConnectionService;
import com.lorrorio.gminy.utils.HtmlTagsHandler;
import com.lorrorio.gminy.utils.SafeLinkMovementMethod;

public class ActivityOfferCtaForm extends ActivityBase {

	private CoordinatorLayout coordinatorLayout;

	/**
	 * Intent extra keys; both ids must be non-zero, since 0 is the default onCreate reads as "not
	 * supplied".
	 */
	public static final String EXTRA_OFFER_ID = "offer_id";
	private long mOfferId;
	public static final String EXTRA_COMPANY_ID = "company_id";

	private EditText mETPhoneNo;
	private EditText mETEmail;
	private EditText mETName;
	private EditText mETSurname;
	private CheckBox mCBPersonalDataProcessingAcceptance;
	private CheckBox mCBRulesAcceptance;
	private Button btnSend;
	private TextView tvPrivacyPolicy;
	private TextView tvTerms;
	private TextView infoTV;
	private TextView tvTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_details_company_offer_cta_form);
		initToolbar();
		coordinatorLayout = findViewById(R.id.coordinator_layout);
		btnSend = findViewById(R.id.activity_details_cta_BT_send);
		tvPrivacyPolicy = findViewById(R.id.activity_details_cta_TV_pers_data_process_rules);
		tvTerms = findViewById(R.id.activity_details_cta_TV_terms);
		tvTitle = findViewById(R.id.toolbar_TV_title);
		tvTitle.setText(getString(R.string.offer_form));


		// A missing extra reads as 0, so an absent or zero id finishes the activity before any
		// field is filled or colored.
		mOfferId = getIntent().getLongExtra(EXTRA_OFFER_ID, 0);
		long companyId = getIntent().getLongExtra(EXTRA_COMPANY_ID, 0);
		if(mOfferId == 0 || companyId == 0) {
			Log.e("gminylog", "ActivityOfferCtaForm param missing");
			finish();
			return;
		}

		infoTV = findViewById(R.id.activity_details_cta_TV_info);
		// The company name comes from the inherited local database; when it is null or empty the
		// info text keeps whatever the layout defines.
		String companyName = mDb.getCompanyName(companyId);
		if(companyName != null && companyName.length() > 0)
			infoTV.setText(getString(R.string.cta_info_1) + " " + companyName + " " + getString(R.string.cta_info_2));

		mETName = findViewById(R.id.activity_details_cta_ET_name);
		mETSurname = findViewById(R.id.activity_details_cta_ET_surname);
		mETEmail = findViewById(R.id.activity_details_cta_ET_email);
		mETPhoneNo = findViewById(R.id.activity_details_cta_ET_phone);

		// The stored profile is parsed with Gson into ResponseUserData. Only non-empty values are
		// written, so a blank profile field leaves its EditText untouched.
		String json = mPrefs.getString("user_data_full", null);
		if(!TextUtils.isEmpty(json)) {
			Gson g = new Gson();
			ResponseUserData userData = g.fromJson(json, ResponseUserData.class);
			if(userData != null) {
				if(userData.name != null && userData.name.length() > 0)
					mETName.setText(userData.name);
				if(userData.surname != null && userData.surname.length() > 0)
					mETSurname.setText(userData.surname);
				if(userData.email != null && userData.email.length() > 0)
					mETEmail.setText(userData.email);
				if(userData.phone != null && userData.phone.length() > 0)
					mETPhoneNo.setText(userData.phone);
			}
		}

		mCBPersonalDataProcessingAcceptance = findViewById(R.id.activity_details_cta_CB_pers_data_process_agreement);
		mCBRulesAcceptance = findViewById(R.id.activity_details_cta_CB_terms_accept);
		// Runs last because it recolors the checkboxes, which are only looked up on the lines
		// above.
		setHighContrast();
	}

	/**
	 * Picks one of two palettes from the inherited contrastStatus flag: yellow text on the
	 * contrast background, or white title and primary-colored texts on light gray.
	 */
	private void setHighContrast() {
		if (contrastStatus) {
			coordinatorLayout.setBackgroundColor(getResources().getColor(R.color.colorContrast));
			tvTitle.setTextColor(getResources().getColor(R.color.colorContrastYellow));

			tvTerms.setTextColor(getResources().getColor(R.color.colorContrastYellow));
			tvPrivacyPolicy.setTextColor(getResources().getColor(R.color.colorContrastYellow));
			mCBPersonalDataProcessingAcceptance.setTextColor(getResources().getColor(R.color.colorContrastYellow));
			mCBRulesAcceptance.setTextColor(getResources().getColor(R.color.colorContrastYellow));


		}else{
			coordinatorLayout.setBackgroundColor(getResources().getColor(R.color.colorLightGrayBackground));
			tvTitle.setTextColor(getResources().getColor(R.color.colorWhite));
			mCBPersonalDataProcessingAcceptance.setTextColor(getResources().getColor(R.color.colorPrimary));
			mCBRulesAcceptance.setTextColor(getResources().getColor(R.color.colorPrimary));
			tvTerms.setTextColor(getResources().getColor(R.color.colorPrimary));
			tvPrivacyPolicy.setTextColor(getResources().getColor(R.color.colorPrimary));

		}
		setContrastBackButtonToolbar();	}

	@Override
	public void onResume() {
		super.onResume();
		// From Android 13 a runtime receiver must declare its export state; RECEIVER_NOT_EXPORTED
		// limits delivery to broadcasts from this app.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(mReceiver, mReceiver.getSendLeadIntentFilter(),
					Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mReceiver, mReceiver.getSendLeadIntentFilter());
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with the registration in onResume, so a result broadcast sent while this screen is
		// paused is not seen here.
		unregisterReceiver(mReceiver);
	}

	/**
	 * Routes ConnectionService results. Failures are filtered by action so only send-lead errors
	 * reach leadSendingError, and every failure is still passed to the base receiver, whose return
	 * value is kept.
	 */
	protected ConnectionBroadcastReceiver mReceiver = new ConnectionBroadcastReceiver() {

		@Override
		protected void onLeadSent(long offerId) {
			super.onLeadSent(offerId);
			leadSent();
		}

		@Override
		protected boolean onOperationFailed(String action, long id, String email, String result) {
			if(action.equals("com.lorrorio.gminy.send_lead_result"))
				leadSendingError(result);
			return super.onOperationFailed(action, id, email, result);
		}
	};

	/**
	 * Leaves at once only when all four fields are empty; any typed text triggers a confirmation
	 * dialog first.
	 */
	@Override
	public void onBackPressed() {
		String phone = mETPhoneNo.getText().toString();
		String email = mETEmail.getText().toString();
		String name = mETName.getText().toString();
		String surname = mETSurname.getText().toString();
		if(TextUtils.isEmpty(phone) && TextUtils.isEmpty(email) && TextUtils.isEmpty(name) && TextUtils.isEmpty(surname))
			super.onBackPressed();
		else
			new AlertDialog.Builder(this)
					.setMessage(R.string.are_you_sure_exit_data_exist)
					.setNegativeButton(R.string.cancel, null)
					.setPositiveButton(R.string.quit, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int i) {
							// Calls the superclass directly so confirming does not re-enter this
							// override and show the dialog again.
							ActivityOfferCtaForm.super.onBackPressed();
						}
					})
					.create().show();
	}

	/**
	 * Opens ActivityOfferTerms for this offer; the "type" extra tells the two documents apart: 1
	 * here, 2 in onRulesClicked.
	 */
	public void onTermsClicked(View v) {
		Intent intent = new Intent(this, ActivityOfferTerms.class);
		intent.putExtra("offer_id", mOfferId);
		intent.putExtra("type", 1);
		startActivity(intent);
	}

	public void onRulesClicked(View v) {
		Intent intent = new Intent(this, ActivityOfferTerms.class);
		intent.putExtra("offer_id", mOfferId);
		intent.putExtra("type", 2);
		startActivity(intent);
	}

	/**
	 * Name and surname are required, plus at least one of email or phone. For example name "Ann",
	 * surname "Lee", empty email and phone "123" pass; empty email and empty phone fail. Both
	 * checkboxes must then be ticked before anything is sent.
	 */
	public void onSendClicked(View v) {
		String name = mETName.getText().toString();
		String surname = mETSurname.getText().toString();
		String email = mETEmail.getText().toString();
		String phone = mETPhoneNo.getText().toString();
		if(TextUtils.isEmpty(name) || TextUtils.isEmpty(surname) || (TextUtils.isEmpty(email) && TextUtils.isEmpty(phone)))
			showMessage(R.string.enter_name_surname_email_or_phone);
		else if(mCBRulesAcceptance.isChecked() && mCBPersonalDataProcessingAcceptance.isChecked())
			sendLead(name, surname, email, phone);
		else
			showMessage(R.string.terms_and_data_process_accept_error);
	}

	/**
	 * The progress wheel shown here is hidden again only by leadSent or leadSendingError, when
	 * mReceiver gets the service result. The extra keys are the ones the service reads for the
	 * send-lead action.
	 */
	private void sendLead(String name, String surname, String email, String phone) {
		showProgressWheel();
		Intent intent = new Intent();
		intent.setClass(getApplicationContext(), ConnectionService.class);
		intent.setAction("com.lorrorio.gminy.send_lead_action");
		intent.putExtra("name", name);
		intent.putExtra("surname", surname);
		intent.putExtra("email", email);
		intent.putExtra("phone", phone);
		intent.putExtra("offer_id", mOfferId);
		ConnectionService.enqueueWork(getApplicationContext(), intent);
	}

	private void leadSent() {
		hideProgressWheel();
		// Shows the thank-you message through the inherited dialog helper named for quitting with
		// an OK result.
		messageDialogQuitResultOK(R.string.data_sent_thank_you);
	}

	/**
	 * A message supplied with the failure is shown as is; null or empty falls back to the generic
	 * sending-error string.
	 */
	private void leadSendingError(String error) {
		hideProgressWheel();
		if(error != null && error.length() > 0)
			showMessage(error);
		else
			showMessage(R.string.error_sending_data);
	}

	/**
	 * Builds a cancelable dialog from dialog_terms. The description is rendered as HTML through
	 * HtmlTagsHandler, and SafeLinkMovementMethod makes its links clickable.
	 */
	private void showTermsDialog(String title, String desc) {
		final Context context = this;
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.dialog_terms, null);
		final TextView tvTitle = view.findViewById(R.id.dialog_terms_TV_title);
		tvTitle.setText(title);
		final TextView tvText = view.findViewById(R.id.dialog_terms_TV_text);
		tvText.setText(Html.fromHtml(desc, null, new HtmlTagsHandler()));
		tvText.setMovementMethod(SafeLinkMovementMethod.getInstance());
		new AlertDialog.Builder(context)
				.setCancelable(true)
				.setView(view)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						dialogInterface.dismiss();
					}
				})
				.create().show();
	}
}
