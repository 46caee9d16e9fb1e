/*
 * Collects a report made of a title, description, reporter name, address and photo, and hands it
 * to a background service for creation. The photo comes from ImagePicker, which needs activity and
 * permission results forwarded to it and calls back through showProgress, hideProgress and
 * parseNewFile. The address can be typed or filled from the device location: tryGetLocation leads
 * to locationFound, which reverse-geocodes the position and asks the user to confirm the text.
 * createReport validates the form and enqueues the work, and the receiver registered in onResume
 * closes the screen on success or shows the error. High-contrast styling is applied in onCreate
 * and again on every resume.
 */
package com.lorrorio.gminy.activities.reports;

import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.airbnb.paris.Paris;
import com.google.gson.Gson;
import com.lorrorio.gminy.R;
import com.lorrorio.gminy.activities.reports.location.LocationAwareActivity;
import com.lorrorio.gminy.data.responses.ResponseUserData;
import com.lorrorio.gminy.receivers.ConnectionBroadcastReceiver;
import com.lorrorio.gminy.services.ConnectionService;
import com.lorrorio.gminy.utils.ImageLoaderHelper;
import com.lorrorio.gminy.utils.ImagePicker;

import java.io.File;
import java.util.List;
import java.util.Locale;

public class ActivityCreateReport extends LocationAwareActivity implements ImagePicker.FilesChooser {

    /**
     * Key of the extra with the module id, sent with the report and read as 0 when missing.
     */
    public static final String EXTRA_MODULE_ID = "module_id";

    private RelativeLayout relativeLayout;
    private EditText etReportName;
    private EditText etReportDescription;
    private EditText etReportUser;
    private EditText etReportAddress;
    private ImageView ivReportPhoto;
    private TextView tvRemoveReportPhoto;
    private ImageView ivLocateAddress;
    private Button btnSendReport;


    /**
     * Chosen photo; null means no photo and blocks sending. It is set only by parseNewFile for a
     * file that exists and is cleared by the remove link.
     */
    private File imageFile;

    /**
     * Receives this activity for both constructor arguments and calls back into the FilesChooser
     * methods below.
     */
    private ImagePicker imagePicker = new ImagePicker(this, this);

    private TextView tvTitle;


    // *********************
    // region broadcast receiver
    // *********************

    protected ConnectionBroadcastReceiver mReceiver = new ConnectionBroadcastReceiver() {

        // On success a thank-you toast is shown and the screen closes.
        @Override
        protected void onReportCreated(long reportId) {
            super.onReportCreated(reportId);

            Toast.makeText(getApplicationContext(), R.string.report_thanks_title, Toast.LENGTH_SHORT).show();
            finish();
        }

        @Override
        protected boolean onOperationFailed(String action, long actionId, String resultCode, String error) {
            // Only failures of the create-report action reach sendError; every action still goes
            // to the base handler.
            if (action.equals("com.lorrorio.gminy.create_report_result")) {
                sendError(error);
            }

            return super.onOperationFailed(action, actionId, resultCode, error);
        }

    };



    // *********************
    // region activity overrides
    // *********************

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_create);
        initToolbar();

        tvTitle = (TextView) findViewById(R.id.toolbar_TV_title);
        tvTitle.setText(R.string.new_report);
        relativeLayout = (RelativeLayout) findViewById(R.id.relativeLayout);
        etReportName = (EditText) findViewById(R.id.activity_create_report_ET_name);
        etReportDescription = (EditText) findViewById(R.id.activity_create_report_ET_description);
        etReportUser = (EditText) findViewById(R.id.activity_create_report_ET_user);
        etReportAddress = (EditText) findViewById(R.id.activity_create_report_ET_address);
        ivReportPhoto = (ImageView) findViewById(R.id.activity_create_report_IMG_photo);
        tvRemoveReportPhoto = (TextView) findViewById(R.id.activity_create_report_TV_remove_photo);
        ivLocateAddress = (ImageView) findViewById(R.id.activity_create_report_IB_address);
        btnSendReport = (Button) findViewById(R.id.activity_create_report_BTN_create);

        btnSendReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createReport();
            }
        });

        ivReportPhoto.setOnClickListener(v -> imagePicker.tryOpenFiles());

        ivLocateAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position arrives later through locationFound.
                tryGetLocation();
            }
        });

        tvRemoveReportPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removing the photo clears the file, restores the placeholder image and hides the
                // link; INVISIBLE keeps its layout space.
                imageFile = null;
                ivReportPhoto.setImageResource(R.drawable.photopesel);
                tvRemoveReportPhoto.setVisibility(View.INVISIBLE);
            }
        });

        // Prefills the reporter name from the saved profile before the contrast styling is set.
        fillUserData();
        setupHighContrast();
    }

    private void setupHighContrast(){
        // Both branches style the same views, so switching contrast either way leaves no leftover
        // style; the normal branch also clears the address icon tint.
        if (contrastStatus) {
            relativeLayout.setBackgroundColor(getResources().getColor(R.color.colorContrast));
            Paris.style(btnSendReport).apply(R.style.Button_Constrast);
            ivLocateAddress.setColorFilter(getResources().getColor(R.color.colorContrastYellow));
            tvTitle.setTextColor(getResources().getColor(R.color.colorContrastYellow));
        } else {
            relativeLayout.setBackgroundColor(getResources().getColor(R.color.colorLightGrayBackground));
            Paris.style(btnSendReport).apply(R.style.AppTheme_Button);
            tvTitle.setTextColor(getResources().getColor(R.color.colorWhite));
            ivLocateAddress.clearColorFilter();
        }

        setContrastBackButtonToolbar();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The picker sees the result before the base class does.
        imagePicker.onActivityResult(requestCode, resultCode, data);

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        imagePicker.onRequestPermissionsResult(requestCode, permissions, grantResults);

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void fillUserData() {
        // Profile JSON is read from preferences under "user_data_full"; a missing or empty value
        // leaves the name field as it is.
        String json = mPrefs.getString("user_data_full", null);

        if (!TextUtils.isEmpty(json)) {
            Gson gson = new Gson();
            ResponseUserData userData = gson.fromJson(json, ResponseUserData.class);

            if (userData != null) {
                // Example: an empty name and surname give " ", which trims to empty, so the field
                // is not overwritten.
                String userName = userData.name + " " + userData.surname;
                if (!TextUtils.isEmpty(userName.trim())) {
                    etReportUser.setText(userName);
                }
            }

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reapplied on resume so the screen matches the current contrastStatus each time it comes
        // back.
        setupHighContrast();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mReceiver, mReceiver.getReportCreateIntentFilter(),RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mReceiver, mReceiver.getReportCreateIntentFilter());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        unregisterReceiver(mReceiver);
    }

    // *********************
    // end region activity overrides
    // *********************



    // *********************
    // region location
    // *********************

    @Override
    public void locationFound(Location location) {
        super.locationFound(location);

        // The default locale makes the geocoder return names in the device language.
        Geocoder gcd = new Geocoder(this, Locale.getDefault());
        List<Address> addresses = null;
        try {
            // Asks for a single match; any exception, such as a missing geocoding service, is
            // shown as location not found.
            addresses = gcd.getFromLocation(location.getLatitude(), location.getLongitude(), 1);

        } catch (Exception e) {
            showMessage(R.string.location_not_found);
            return;
        }

        // No match is treated the same as a failed lookup.
        if (addresses == null || addresses.size() == 0) {
            showMessage(R.string.location_not_found);
            return;
        }

        // valid address found
        Address address =  addresses.get(0);

        // The address is built as street, house number, a backslash, then locality. For example,
        // street "Main", number "5" and town "Town" give "Main 5 \ Town". A missing part is left
        // out; with all three missing the address lines are used instead.
        StringBuilder builder = new StringBuilder();
        builder.append(address.getThoroughfare() != null ? address.getThoroughfare() : "");
        builder.append(" ");
        builder.append(address.getSubThoroughfare() != null ? address.getSubThoroughfare() : "");

        builder.append(" \\ ");

        builder.append(address.getLocality() != null ? address.getLocality() : "");

        // add all other data
        if (builder.length() < 5) { // hack for full address
            builder.setLength(0);
            // Address lines are joined with no separator; when there are none the maximum index is
            // -1, the loop is skipped and the address is empty.
            for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                builder.append(address.getAddressLine(i));
            }
        }

        final String fullAddress = builder.toString();

        // show confirmation dialog
        new AlertDialog.Builder(this)
                .setCancelable(true)
                .setMessage(getString(R.string.location_found_question, fullAddress))
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The field changes only when the user confirms; answering no leaves any
                        // typed address in place.
                        etReportAddress.setText(fullAddress);
                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    // *********************
    // end region location
    // *********************



    // *********************
    // region main methods
    // *********************

    private void createReport() {
        // Each field is trimmed first, so text of only spaces counts as empty.
        final String name = getTrimmedString(etReportName);
        final String description = getTrimmedString(etReportDescription);
        final String user = getTrimmedString(etReportUser);
        final String address = getTrimmedString(etReportAddress);

        // Checks run as title, reporter name, address, photo, and the first failure stops with its
        // message; the description may be empty.
        if (TextUtils.isEmpty(name)) {
            showMessage(R.string.report_title_error);
            return;
        }

        if (TextUtils.isEmpty(user)) {
            showMessage(R.string.report_name_error);
            return;
        }

        if (TextUtils.isEmpty(address)) {
            showMessage(R.string.report_address_error);
            return;
        }

        if (imageFile == null) {
            showMessage(R.string.report_photo_error);
            return;
        }

        showProgressWheel();

        Intent intent = new Intent();
        intent.setClass(getApplicationContext(), ConnectionService.class);
        intent.setAction("com.lorrorio.gminy.create_report_action");
        intent.putExtra("module_id", getIntent().getLongExtra(EXTRA_MODULE_ID, 0));
        intent.putExtra("descr", description);
        intent.putExtra("name", name);
        intent.putExtra("address", address);
        // The photo goes to the service as an absolute path, not as file content.
        intent.putExtra("file_path", imageFile.getAbsolutePath());

        ConnectionService.enqueueWork(getApplicationContext(), intent);
    }

    @Override
    public void showProgress() {
        showProgressWheel();
    }

    @Override
    public void hideProgress() {
        hideProgressWheel();
    }

    @Override
    public void parseNewFile(File photo) {
        // A null result is ignored; otherwise the file is passed to the media scanner so it shows
        // in the gallery.
        if (photo != null) {
            // add photo to gallery so it can be found later
            MediaScannerConnection.scanFile(getApplication(), new String[]{photo.getPath()}, new String[]{"image/jpeg"}, null);

            // Only a file that exists is shown and stored, so a missing file leaves the earlier
            // choice and the remove link as they were.
            if (photo.exists()) {
                // put image to image view
                ImageLoaderHelper.getImageLoaderInstance(getApplicationContext())
                        .displayImage(Uri.decode(Uri.fromFile(photo).toString()), ivReportPhoto);

                // Stored only after display starts, so createReport sends the photo now on screen.
                this.imageFile = photo;

                // show remove button
                tvRemoveReportPhoto.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The server's message is shown when it has text; null or empty falls back to a generic
     * sending error.
     */
    private void sendError(String errorBody) {
        hideProgressWheel();

        if (errorBody != null && errorBody.length() > 0) {
            showMessage(errorBody);
        } else {
            showMessage(R.string.error_sending_data);
        }
    }

}
