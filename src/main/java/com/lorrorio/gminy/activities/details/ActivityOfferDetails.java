/*
 * Shows one offer read from the local database by the offer id extra. initializeContent runs on
 * every onResume. When the offer is not stored it requests the parent category contents once
 * through ConnectionService, and mReceiver's download callback reruns initializeContent; a second
 * miss shows an offline dialog. A shown offer triggers a view report and fills images, texts, the
 * link and the call-to-action button. That button opens ActivityOfferCtaForm with the offer and
 * company ids.
 */
package com.lorrorio.gminy.activities.details;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.github.chrisbanes.photoview.PhotoView;
import com.squareup.picasso.Picasso;
import com.lorrorio.gminy.R;
import com.lorrorio.gminy.activities.common.ActivityBase;
import com.lorrorio.gminy.data.models.Offer;
import com.lorrorio.gminy.receivers.ConnectionBroadcastReceiver;
import com.lorrorio.gminy.services.ConnectionService;
import com.lorrorio.gminy.utils.HtmlTagsHandler;
import com.lorrorio.gminy.utils.SafeLinkMovementMethod;

public class ActivityOfferDetails extends ActivityBase {

	public static final String EXTRA_OFFER_ID = "offer_id";
	private long mOfferId;
	private long mCompanyId;
    private CoordinatorLayout coordinatorLayout;
	private Button btnRealized;
	private TextView tvTitle;
	private TextView tvAbstract;
	private TextView tvDescription;
	private TextView tvWWW;

	/**
	 * Module and parent category ids come from intent extras, defaulting to 0, and are what
	 * downloadCategoryContent sends to the service.
	 */
	@Override
	protected long getModuleId() {
		return getIntent().getLongExtra("module_id", 0);
	}

	@Override
	protected long getParentCategoryId() {
		return getIntent().getLongExtra("parent_cat_id", 0);
	}

	/**
	 * Called by mReceiver once category contents are downloaded; rerunning initializeContent reads
	 * the offer from the database again.
	 */
	protected void downloadDataSuccess() {
		hideProgressWheel();
		initializeContent();
	}

	/**
	 * The error text is not used; every download failure shows the same offline dialog.
	 */
	protected void dataDownloadError(String error) {
		hideProgressWheel();
		offlineMessageDialog(R.string.download_data_error);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_details_company_offer);
		initToolbar();
		coordinatorLayout = findViewById(R.id.coordinator_layout);
		btnRealized = findViewById(R.id.activity_details_offer_BT_interested);
		tvTitle = findViewById(R.id.activity_details_offer_TV_title);
		tvAbstract = findViewById(R.id.activity_details_offer_TV_abstr);
		tvDescription = findViewById(R.id.activity_details_offer_TV_descr);
		tvWWW = findViewById(R.id.activity_details_offer_TV_www);
		// Runs after every recolored view has been looked up.
		setHighContrast();
	}

	private void setHighContrast() {
		if (contrastStatus) {
			coordinatorLayout.setBackgroundColor(getResources().getColor(R.color.colorContrast));
			tvTitle.setTextColor(getResources().getColor(R.color.colorContrastYellow));
			tvAbstract.setTextColor(getResources().getColor(R.color.colorContrastYellow));
			tvDescription.setTextColor(getResources().getColor(R.color.colorContrastYellow));
			tvWWW.setTextColor(getResources().getColor(R.color.colorContrastYellow));


		}else{
			coordinatorLayout.setBackgroundColor(getResources().getColor(R.color.colorLightGrayBackground));
			tvTitle.setTextColor(getResources().getColor(R.color.colorText));
			tvAbstract.setTextColor(getResources().getColor(R.color.colorText));
			tvDescription.setTextColor(getResources().getColor(R.color.colorText));
			tvWWW.setTextColor(getResources().getColor(R.color.colorText));

		}
		setContrastBackButtonToolbar();	}

	/**
	 * The inherited counter rises before the request is enqueued. If the offer is still missing
	 * afterwards, initializeContent sees a count above 0 and shows an error instead of downloading
	 * again.
	 */
	@Override
	protected void downloadCategoryContent() {
		showProgressWheel();
		contentRequestsCount++;
		Intent intent = new Intent();
		intent.setClass(getApplicationContext(), ConnectionService.class);
		intent.setAction("com.lorrorio.gminy.get_category_contents_action");
		intent.putExtra("module_id", getModuleId());
		intent.putExtra("category_id", getParentCategoryId());
		ConnectionService.enqueueWork(getApplicationContext(), intent);
	}

	private void initializeContent() {
		// Read on every call, because initializeContent runs on each resume and after each
		// download.
		mOfferId = getIntent().getLongExtra(EXTRA_OFFER_ID, 0);
		if(mOfferId == 0) {
			Log.e("gminylog", "ActivityOfferDetails param missing");
			finish();
			return;
		}

		final Offer offer = mDb.getOffer(mOfferId);
		if(offer == null) {
			Toast.makeText(this, R.string.data_missing, Toast.LENGTH_SHORT).show();
			// First miss: count 0, so one download starts and the count becomes 1. If the offer is
			// still absent after that download, count 1 leads to the offline dialog.
			if(contentRequestsCount <= 0)
				downloadCategoryContent();
			else
				offlineMessageDialog(R.string.download_data_error);
			return;
		}

		// The company id is kept for onInterestedClicked. A view report is enqueued each time an
		// offer is shown, which includes every resume.
		mCompanyId = offer.companyId;
		sendViewOffer();
		if(offer.companyLogo != null && offer.companyLogo.length() > 0) {
			ImageView ivCompanyLogoCIV = findViewById(R.id.activity_details_offer_CIV_company_logo);
			// Width 2048 with height 0 caps the width while keeping the aspect ratio, and
			// onlyScaleDown keeps smaller images at their own size.
			Picasso.get().load(offer.companyLogo).resize(2048, 0)
					.onlyScaleDown().into(ivCompanyLogoCIV);
		}
		ImageView ivIMG = findViewById(R.id.activity_details_offer_IMG);
		if(offer.photo != null && offer.photo.length() > 0) {
			Picasso.get().load(offer.photo).resize(2048, 0)
					.onlyScaleDown().into(ivIMG);

			ivIMG.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view)
				{
					// Tapping the photo opens it in a full-screen, no-title dialog that hosts a
					// PhotoView.
					AlertDialog.Builder builder = new AlertDialog.Builder(ActivityOfferDetails.this
							, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
					LayoutInflater inflater = ActivityOfferDetails.this.getLayoutInflater();
					View dialogLayout = inflater.inflate(R.layout.dialog_custom_layout, null);
					PhotoView photoView = dialogLayout.findViewById(R.id.photoView);

					Picasso.get().load(offer.photo).resize(2048, 0)
							.onlyScaleDown().into(photoView);
					WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
					Display display = windowManager.getDefaultDisplay();
					Point size = new Point();
					display.getRealSize(size);
					int width;
					int height;
					// Uses the longer real screen side as height whatever the orientation: a
					// 1080x2400 or a 2400x1080 display both give width 1080 and height 2400.
					if(size.y > size.x) {
						height = size.y;
						width = size.x;
					}else{
						height = size.x;
						width = size.y;
					}

					dialogLayout.setMinimumHeight(height);
					builder.setView(dialogLayout);
					AlertDialog alertDialog = builder.create();
					alertDialog.show();
					// The window size is set after show(), once the dialog's window exists.
					alertDialog.getWindow().setLayout(width, height);
				}
			});
		}

		// Each text view is filled only when its field is non-empty and is hidden otherwise.
		TextView tvTITLE = findViewById(R.id.activity_details_offer_TV_title);
		if(offer.title != null && offer.title.length() > 0) {
			tvTITLE.setText(offer.title);
		} else
			tvTITLE.setVisibility(View.GONE);
		TextView tvABSTR = findViewById(R.id.activity_details_offer_TV_abstr);
		if(offer.abstr != null && offer.abstr.length() > 0) {
			tvABSTR.setText(offer.abstr);
		} else
			tvABSTR.setVisibility(View.GONE);
		TextView tvDESCR = findViewById(R.id.activity_details_offer_TV_descr);
		if(offer.descr != null && offer.descr.length() > 0) {
			// The description is HTML, rendered with the custom tag handler and made
			// link-clickable.
			tvDESCR.setText(Html.fromHtml(offer.descr, null, new HtmlTagsHandler()));
			tvDESCR.setMovementMethod(SafeLinkMovementMethod.getInstance());
		} else
			tvDESCR.setVisibility(View.GONE);

		TextView tvWWW = findViewById(R.id.activity_details_offer_TV_www);
		if(tvWWW != null)
		{
			// An empty URL or one that trims to "0" hides the link view.
			if(TextUtils.isEmpty(offer.url) || offer.url.trim().equals("0"))
				tvWWW.setVisibility(View.GONE);
			else
			{
				tvWWW.setText(offer.url);
				tvWWW.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setData(Uri.parse(offer.url));
							startActivity(intent);
						} catch (ActivityNotFoundException ex) {
							showMessage(R.string.no_app_to_handle_intent);
						}
					}
				});
			}
		}
		Button btnCTA = findViewById(R.id.activity_details_offer_BT_interested);
		// A non-empty cta replaces the button's layout label, and leadGenerate false hides the
		// button entirely.
		if(offer.cta != null && !offer.cta.isEmpty())
			btnCTA.setText(offer.cta);
		if(!offer.leadGenerate)
			findViewById(R.id.activity_details_offer_BT_interested).setVisibility(View.GONE);
	}

	/**
	 * Both receiver registrations come before initializeContent, so results of any request it
	 * enqueues can reach mReceiver.
	 */
	@Override
	public void onResume() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(mReceiver, mReceiver.getSendViewOfferIntentFilter(),
					Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mReceiver, mReceiver.getSendViewOfferIntentFilter());
		}
		registerContentReceiver();

		initializeContent();
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The single unregister drops mReceiver for both filters it was registered with in
		// onResume.
		unregisterReceiver(mReceiver);
	}

	/**
	 * Routes view-report and content-download results. Failures are told apart by action string
	 * and are still passed to the base receiver, whose return value is kept.
	 */
	protected ConnectionBroadcastReceiver mReceiver = new ConnectionBroadcastReceiver() {

		@Override
		protected void onViewOfferSent(long offerId) {
			super.onViewOfferSent(offerId);
			viewOfferSent();
		}

		@Override
		protected void onModuleOrCategoryContentsDownloaded(long parentId) {
			super.onModuleOrCategoryContentsDownloaded(parentId);
			downloadDataSuccess();
		}

		@Override
		protected boolean onOperationFailed(String action, long id, String email, String result) {
			if(action.equals("com.lorrorio.gminy.view_offer_result"))
				viewOfferSendingError(result);
			else if(action.equals("com.lorrorio.gminy.get_category_contents_result"))
				dataDownloadError(result);
			return super.onOperationFailed(action, id, email, result);
		}
	};

	/**
	 * Passes both ids that ActivityOfferCtaForm requires to be non-zero.
	 */
	public void onInterestedClicked(View v) {
		Intent intent = new Intent(this, ActivityOfferCtaForm.class);
		intent.putExtra(ActivityOfferCtaForm.EXTRA_OFFER_ID, mOfferId);
		intent.putExtra(ActivityOfferCtaForm.EXTRA_COMPANY_ID, mCompanyId);
		startActivity(intent);
	}

	/**
	 * Enqueues a view report for the current offer id.
	 */
	private void sendViewOffer() {
		Intent intent = new Intent();
		intent.setClass(getApplicationContext(), ConnectionService.class);
		intent.setAction("com.lorrorio.gminy.view_offer_action");
		intent.putExtra("offer_id", mOfferId);
		ConnectionService.enqueueWork(getApplicationContext(), intent);
	}

	private void viewOfferSent() {
	}

	private void viewOfferSendingError(String error) {
	}

	/**
	 * Adds the module-or-category content filter to mReceiver, choosing the Android 13+
	 * registration form where needed.
	 */
	protected void registerContentReceiver() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(mReceiver, mReceiver.getDownloadModuleOrCategoryContentIntentFilter(),
					Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mReceiver, mReceiver.getDownloadModuleOrCategoryContentIntentFilter());
		}
	}

	protected void unregisterContentReceiver() {
		unregisterReceiver(mReceiver);
	}
}
