/*
 * Shows one coupon read from the local database, using the id passed in the launching intent, and
 * lets a signed-in user redeem it by accepting the terms and entering a PIN. On every resume, one
 * broadcast receiver is registered with both the coupon-send filter and the category-content
 * filter, and then the views are filled. If the coupon is not stored locally, ConnectionService is
 * asked for the parent category's contents, and the views are filled again when the receiver
 * reports success. Redemption sends the id and PIN through ConnectionService. The receiver's
 * success callback deletes the coupon locally, and failures show the server's message.
 */
package com.lorrorio.gminy.activities.details;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.github.chrisbanes.photoview.PhotoView;
import com.squareup.picasso.Picasso;
import com.lorrorio.gminy.R;
import com.lorrorio.gminy.activities.common.ActivityBase;
import com.lorrorio.gminy.activities.user.ActivitySignIn;
import com.lorrorio.gminy.data.models.Coupon;
import com.lorrorio.gminy.receivers.ConnectionBroadcastReceiver;
import com.lorrorio.gminy.services.ConnectionService;
import com.lorrorio.gminy.utils.DateHelper;
import com.lorrorio.gminy.utils.HtmlTagsHandler;
import com.lorrorio.gminy.utils.SafeLinkMovementMethod;

/**
 * mCoupon and mCouponId are set by initializeContent on each resume and are read later by the
 * click handlers and the send callbacks.
 */
public class ActivityCouponDetails extends ActivityBase {

    /**
     * Intent extra key for the coupon's database id; the same key carries the id in the send
     * request to ConnectionService.
     */
    public static final String EXTRA_COUPON_ID = "coupon_id";
    private Coupon mCoupon;
    private long mCouponId;
    private CheckBox mCBRulesAcceptance;
    private Button btnRealized;
    private CoordinatorLayout coordinatorLayout;

    private TextView tvTitle;
    private TextView tvAddress;
    private TextView tvDate;
    private TextView tvDescription;
    private TextView tvTerms;

    /**
     * A single receiver instance handles both send results and content download results; onResume
     * adds both filters to it, and onPause removes them together.
     */
    protected ConnectionBroadcastReceiver mReceiver = new ConnectionBroadcastReceiver() {
        @Override
        protected void onCouponSent(long entityId) {
            super.onCouponSent(entityId);
            couponSent();
        }

        @Override
        protected void onModuleOrCategoryContentsDownloaded(long categoryId) {
            super.onModuleOrCategoryContentsDownloaded(categoryId);
            downloadDataSuccess();
        }

        @Override
        protected boolean onOperationFailed(String action, long entityId, String entityBody, String errorResponse) {
            if(action.equals("com.lorrorio.gminy.send_coupon_result")) {
                couponSendingError(errorResponse);
            }
            else if(action.equals("com.lorrorio.gminy.get_category_contents_result")) {
                dataDownloadError(errorResponse);
            }
            return super.onOperationFailed(action, entityId, entityBody, errorResponse);
        }
    };

    /**
     * By the time contents arrive, contentRequestsCount is above zero, so if the coupon is still
     * missing, initializeContent shows the error dialog instead of downloading again.
     */
    protected void downloadDataSuccess() {
        hideProgressWheel();
        initializeContent();
    }

    protected void dataDownloadError(String errorResponse) {
        hideProgressWheel();
        offlineMessageDialog(R.string.download_data_error);
    }

    /**
     * Only binds views and applies colours here; the content itself is filled in onResume, which
     * follows onCreate.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_details_company_coupon);
        initToolbar();

        coordinatorLayout = findViewById(R.id.coordinator_layout);
        btnRealized = findViewById(R.id.activity_details_coupon_BT_realize);

        tvTitle = findViewById(R.id.activity_details_coupon_TV_title);
        tvAddress = findViewById(R.id.activity_details_coupon_TV_company_address);
        tvDate = findViewById(R.id.activity_details_coupon_TV_validity_date);
        tvDescription = findViewById(R.id.activity_details_coupon_TV_descr);
        tvTerms = findViewById(R.id.activity_details_coupon_TV_terms);
        mCBRulesAcceptance = findViewById(R.id.activity_details_coupon_CB_terms_accept);

        setHighContrast();
    }

    /**
     * Uses contrastStatus from the base class to choose yellow text on the contrast background, or
     * the normal text colour on light grey, for every text view and the checkbox.
     */
    private void setHighContrast()
    {
        if (contrastStatus) {
            coordinatorLayout.setBackgroundColor(getResources().getColor(R.color.colorContrast));

            tvTitle.setTextColor(getResources().getColor(R.color.colorContrastYellow));
            tvAddress.setTextColor(getResources().getColor(R.color.colorContrastYellow));
            tvDescription.setTextColor(getResources().getColor(R.color.colorContrastYellow));
            tvDate.setTextColor(getResources().getColor(R.color.colorContrastYellow));
            tvTerms.setTextColor(getResources().getColor(R.color.colorContrastYellow));
            mCBRulesAcceptance.setTextColor(getResources().getColor(R.color.colorContrastYellow));
        } else {
            coordinatorLayout.setBackgroundColor(getResources().getColor(R.color.colorLightGrayBackground));

            tvTitle.setTextColor(getResources().getColor(R.color.colorText));
            tvAddress.setTextColor(getResources().getColor(R.color.colorText));
            tvDescription.setTextColor(getResources().getColor(R.color.colorText));
            tvDate.setTextColor(getResources().getColor(R.color.colorText));
            tvTerms.setTextColor(getResources().getColor(R.color.colorText));
            mCBRulesAcceptance.setTextColor(getResources().getColor(R.color.colorText));
        }

        setContrastBackButtonToolbar();
    }

    /**
     * contentRequestsCount is incremented before the request is queued, so a later
     * initializeContent that still finds no coupon shows an error instead of requesting again.
     */
    @Override
    protected void downloadCategoryContent() {
        showProgressWheel();
        contentRequestsCount++;
        Intent serviceIntent = new Intent();
        serviceIntent.setClass(this.getApplicationContext(), ConnectionService.class);
        serviceIntent.setAction("com.lorrorio.gminy.get_category_contents_action");
        serviceIntent.putExtra("module_id", getModuleId());
        serviceIntent.putExtra("category_id", getParentCategoryId());
        ConnectionService.enqueueWork(this.getApplicationContext(), serviceIntent);
    }

    private void initializeContent() {
        // A missing extra defaults to 0, which is treated as no coupon, so the activity closes.
        mCouponId = getIntent().getLongExtra(EXTRA_COUPON_ID, 0);
        if(mCouponId == 0) {
            Log.e("gminylog", "ActivityCouponDetails param missing");
            this.finish();
            return;
        }
        mCoupon = mDb.getCoupon(mCouponId);
        if(mCoupon == null) {
            // Example: on the first resume with the coupon absent, the count is 0, so a download
            // starts; after it succeeds the count is 1, so a still-absent coupon shows the error
            // dialog.
            if(contentRequestsCount <= 0) {
                downloadCategoryContent();
            }
            else {
                offlineMessageDialog(R.string.download_data_error);
            }
            return;
        }
        ImageView imageIV = findViewById(R.id.activity_details_coupon_IMG);
        if(mCoupon.photo != null && mCoupon.photo.length() > 0) {
            // A width of 2048 with height 0 keeps the aspect ratio, and onlyScaleDown leaves
            // smaller images at their size; for example, 4096x3000 loads as 2048x1500, while
            // 1000x800 stays as it is.
            Picasso.get().load(mCoupon.photo)
                    .resize(2048, 0)
                    .onlyScaleDown()
                    .into(imageIV);
            // Tapping the image opens a full-screen dialog with a zoomable PhotoView of the same
            // photo.
            imageIV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AlertDialog.Builder builder= new AlertDialog.Builder(ActivityCouponDetails.this , android.R.style.Theme_Black_NoTitleBar_Fullscreen);
                    final View customLayout = getLayoutInflater().inflate(R.layout.dialog_custom_layout, null);
                    PhotoView imageView = (PhotoView)customLayout.findViewById(R.id.photoView);
                    Picasso.get().load(mCoupon.photo)
                            .resize(2048, 0)
                            .onlyScaleDown()
                            .into(imageView);
                    WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
                    Display display = windowManager.getDefaultDisplay();
                    Point size = new Point();
                    display.getRealSize(size);
                    // the dialog is laid out in portrait: height is the longer screen side
                    int width;
                    int height;
                    // Example: a landscape screen of 2400x1080 gives width 1080 and height 2400,
                    // the same as in portrait.
                    if(size.y > size.x) {
                        height = size.y;
                        width = size.x;
                    }
                    else {
                        height = size.x;
                        width = size.y;
                    }
                    customLayout.setMinimumHeight(height);
                    builder.setView(customLayout);
                    AlertDialog dialog = builder.create();
                    dialog.show();
                    // The size is applied to the dialog's window once it is shown; the minimum
                    // height set above keeps the content as tall as that window.
                    dialog.getWindow().setLayout(width, height);
                }
            });
        }
        TextView titleTV = findViewById(R.id.activity_details_coupon_TV_title);
        if(mCoupon.title != null && mCoupon.title.length() > 0) {
            titleTV.setText(mCoupon.title);
        }
        else {
            titleTV.setVisibility(View.GONE);
        }
        TextView companyAddrTV = findViewById(R.id.activity_details_coupon_TV_company_address);
        if(mCoupon.companyName != null && mCoupon.companyName.length() > 0) {
            // Example: company "Shop" with address "Main St 1" shows "Shop, Main St 1"; an empty
            // or null address shows just "Shop".
            String companyAddr = mCoupon.companyName +
                    (mCoupon.companyAddr != null && mCoupon.companyAddr.length() > 0 ? ", " + mCoupon.companyAddr : "");
            companyAddrTV.setText(companyAddr);
        }
        else {
            companyAddrTV.setVisibility(View.GONE);
        }
        TextView validityDateTV = findViewById(R.id.activity_details_coupon_TV_validity_date);
        // A validTill of zero or below hides the validity line.
        if(mCoupon.validTill > 0) {
            String dateStr = DateHelper.convertTimeStampToFullDate(mCoupon.validTill);
            validityDateTV.setText(getString(R.string.validity_date) + " " + dateStr);
        }
        else {
            validityDateTV.setVisibility(View.GONE);
        }
        TextView descrTV = findViewById(R.id.activity_details_coupon_TV_descr);
        if(mCoupon.descr != null && mCoupon.descr.length() > 0) {
            descrTV.setText(mCoupon.descr);
            // The description is parsed as HTML, with HtmlTagsHandler passed as the tag handler,
            // and SafeLinkMovementMethod makes the resulting links tappable.
            descrTV.setText(Html.fromHtml(mCoupon.descr, null, new HtmlTagsHandler()));
            descrTV.setMovementMethod(SafeLinkMovementMethod.getInstance());
        }
        else {
            descrTV.setVisibility(View.GONE);
        }
        mCBRulesAcceptance = findViewById(R.id.activity_details_coupon_CB_terms_accept);
    }

    @Override
    public void onResume() {
        // From Android 13 on, the receiver is registered as not exported, so broadcasts from other
        // apps do not reach it.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mReceiver, mReceiver.getSendCouponIntentFilter(), RECEIVER_NOT_EXPORTED);
        }
        else {
            registerReceiver(mReceiver, mReceiver.getSendCouponIntentFilter());
        }
        registerContentReceiver();

        // The coupon is reloaded on every resume, for example when returning from sign-in or
        // terms, and this happens before super.onResume runs.
        initializeContent();
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // One unregister call removes both filters that onResume added.
        unregisterReceiver(mReceiver);
    }

    /**
     * Does nothing when the coupon has no rules text.
     */
    public void onTermsClicked(View view) {
        if(mCoupon.rules != null && mCoupon.rules.length() > 0) {
            goToTerms(mCoupon.rules);
        }
    }

    /**
     * The checks run in order: sign-in first, then the terms checkbox, and only then the PIN
     * dialog.
     */
    public void onRealizeClicked(View view) {
        if(! isSignedIn()) {
            goToSignIn();
        }
        else if(! mCBRulesAcceptance.isChecked()) {
            showMessage(R.string.terms_accept_error);
        }
        else {
            showEnterPinDialog();
        }
    }

    private void showEnterPinDialog() {
        View messageView = LayoutInflater.from(this).inflate(R.layout.dialog_coupon_pin, null);
        final EditText pinET = messageView.findViewById(R.id.dialog_coupon_ET_pin);
        AlertDialog enterPinDialog = new AlertDialog.Builder(this)
                .setCancelable(true)
                .setView(messageView)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String pin = pinET.getText().toString();
                        // An empty PIN shows a prompt message instead of sending a request.
                        if(pin != null && pin.length() > 0) {
                            sendPin(pin);
                            dialog.dismiss();
                        }
                        else {
                            showMessage(R.string.enter_pin);
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();
        enterPinDialog.show();
    }

    private void goToTerms(String rules) {
        Intent intent = new Intent(this, ActivityTerms.class);
        intent.putExtra("terms", rules);
        startActivity(intent);
    }

    private void goToSignIn() {
        Intent intent = new Intent(this, ActivitySignIn.class);
        startActivity(intent);
    }

    /**
     * The outcome arrives through mReceiver, as onCouponSent or as onOperationFailed with the send
     * result action, and both paths hide the progress wheel shown here.
     */
    private void sendPin(String pin) {
        showProgressWheel();
        Intent serviceIntent = new Intent();
        serviceIntent.setClass(this.getApplicationContext(), ConnectionService.class);
        serviceIntent.setAction("com.lorrorio.gminy.send_coupon_action");
        serviceIntent.putExtra(EXTRA_COUPON_ID, mCouponId);
        serviceIntent.putExtra("pin", pin);
        ConnectionService.enqueueWork(this.getApplicationContext(), serviceIntent);
    }

    private void couponSent() {
        hideProgressWheel();
        // The redeemed coupon is deleted from the local database before the confirmation is shown
        // through messageDialogQuitResultOK.
        mDb.deleteCoupon(mCouponId);
        messageDialogQuitResultOK(R.string.coupon_realized);
    }

    private void couponSendingError(String errorResponse) {
        hideProgressWheel();
        // The server's error text is shown when there is one; otherwise a generic sending error is
        // shown.
        if(errorResponse != null && errorResponse.length() > 0) {
            showMessage(errorResponse);
        }
        else {
            showMessage(R.string.error_sending_data);
        }
    }

    /**
     * Adds the content download filter to the same receiver that already carries the send filter.
     */
    protected void registerContentReceiver() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mReceiver, mReceiver.getDownloadModuleOrCategoryContentIntentFilter(), RECEIVER_NOT_EXPORTED);
        }
        else {
            registerReceiver(mReceiver, mReceiver.getDownloadModuleOrCategoryContentIntentFilter());
        }
    }

    /**
     * Unregisters the whole receiver, so the coupon-send filter is removed as well.
     */
    protected void unregisterContentReceiver() {
        unregisterReceiver(mReceiver);
    }
}
