/*
 * An abstract base for screens that collect user-profile data. A subclass supplies the layout
 * through getLayoutResource, and that layout must contain every view id looked up in onCreate.
 * Subclasses call isFormValid to check the fields in a fixed order and fillIntentWithUserData to
 * copy the values into a service Intent; the fill step does no checking of its own. The birth-date
 * field opens a date picker that writes the date back as day-month-year text, which is later sent
 * as the "birth" extra. Colors follow the inherited contrastStatus flag, which this class reads
 * but never sets, and are reapplied on create and on resume.
 */
package com.lorrorio.gminy.activities.user;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.core.widget.CompoundButtonCompat;

import com.airbnb.paris.Paris;
import com.lorrorio.gminy.R;
import com.lorrorio.gminy.activities.common.ActivityBase;
import com.lorrorio.gminy.utils.DateHelper;

import java.util.Calendar;

public abstract class ActivityUserData extends ActivityBase {

    /**
     * These fields are protected so subclasses can prefill and read them. They are valid only
     * after onCreate has bound them.
     */
    protected EditText etUserName, etUserSurname, etUserEmail, etUserPassword, etUserPasswordRepeat, etUserNick, etUserBirthDate,
            etUserPhone, etUserCity, etUserDistrict, etUserPesel;
    protected TextView tvSex, tvBirthDate;
    protected RadioButton rbUserSexMale, rbUserSexFemale;
    protected CheckBox mCBAllowCommunications;

    /**
     * This is called from onCreate before any view lookup. findViewById returns null for an id the
     * layout lacks, so later calls such as setOnClickListener or setupHighContrast would throw.
     */
    public abstract int getLayoutResource();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutResource());

        etUserName = findViewById(R.id.user_data_ET_name);
        etUserSurname = findViewById(R.id.user_data_ET_surname);
        etUserEmail = findViewById(R.id.user_data_ET_email);
        etUserPassword = findViewById(R.id.user_data_ET_password);
        etUserPasswordRepeat = findViewById(R.id.user_data_ET_password_repeat);
        etUserNick = findViewById(R.id.user_data_ET_nick);
        etUserPhone = findViewById(R.id.user_data_ET_phone);
        etUserCity = findViewById(R.id.user_data_ET_city);
        etUserDistrict = findViewById(R.id.user_data_ET_district);
        etUserPesel = findViewById(R.id.user_data_ET_pesel);
        etUserBirthDate = findViewById(R.id.user_data_ET_birth_date);
        rbUserSexMale = findViewById(R.id.user_data_RB_sex_male);
        rbUserSexFemale = findViewById(R.id.user_data_RB_sex_female);
        tvSex = findViewById(R.id.tvSex);
        tvBirthDate = findViewById(R.id.tvBirthDate);
        // Tapping the birth-date field opens the picker instead of relying only on typing.
        etUserBirthDate.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                showBirthDatePicker();
            }
        });
        mCBAllowCommunications = findViewById(R.id.user_data_CB_communications_accept);
        setupHighContrast();
    }

    private void setupHighContrast() {
        // contrastStatus is inherited and not loaded here, so its value depends on what the base
        // class or subclass stored before onCreate or onResume.
        if (contrastStatus) {
            ColorStateList contrastColors = ColorStateList.valueOf(getResources().getColor(R.color.colorContrastYellow));
            ViewCompat.setBackgroundTintList(etUserBirthDate, contrastColors);
            ViewCompat.setBackgroundTintList(etUserCity, contrastColors);
            ViewCompat.setBackgroundTintList(etUserDistrict, contrastColors);
            ViewCompat.setBackgroundTintList(etUserEmail, contrastColors);
            ViewCompat.setBackgroundTintList(etUserName, contrastColors);
            ViewCompat.setBackgroundTintList(etUserNick, contrastColors);
            ViewCompat.setBackgroundTintList(etUserPassword, contrastColors);
            ViewCompat.setBackgroundTintList(etUserPasswordRepeat, contrastColors);
            ViewCompat.setBackgroundTintList(etUserPesel, contrastColors);
            ViewCompat.setBackgroundTintList(etUserPhone, contrastColors);
            ViewCompat.setBackgroundTintList(etUserSurname, contrastColors);
            tvSex.setTextColor(getResources().getColor(R.color.colorContrastYellow));
            tvBirthDate.setTextColor(getResources().getColor(R.color.colorContrastYellow));
            etUserBirthDate.setTextColor(getResources().getColor(R.color.colorContrastYellow));
            etUserBirthDate.setHintTextColor(getResources().getColor(R.color.colorContrastYellow));
            etUserCity.setHintTextColor(getResources().getColor(R.color.colorContrastYellow));
            etUserDistrict.setHintTextColor(getResources().getColor(R.color.colorContrastYellow));
            etUserEmail.setHintTextColor(getResources().getColor(R.color.colorContrastYellow));
            etUserName.setHintTextColor(getResources().getColor(R.color.colorContrastYellow));
            etUserNick.setHintTextColor(getResources().getColor(R.color.colorContrastYellow));
            etUserPassword.setHintTextColor(getResources().getColor(R.color.colorContrastYellow));
            etUserPasswordRepeat.setHintTextColor(getResources().getColor(R.color.colorContrastYellow));
            etUserPesel.setHintTextColor(getResources().getColor(R.color.colorContrastYellow));
            etUserPhone.setHintTextColor(getResources().getColor(R.color.colorContrastYellow));
            etUserSurname.setHintTextColor(getResources().getColor(R.color.colorContrastYellow));
            etUserCity.setTextColor(getResources().getColor(R.color.colorContrastYellow));
            etUserDistrict.setTextColor(getResources().getColor(R.color.colorContrastYellow));
            etUserEmail.setTextColor(getResources().getColor(R.color.colorContrastYellow));
            etUserName.setTextColor(getResources().getColor(R.color.colorContrastYellow));
            etUserNick.setTextColor(getResources().getColor(R.color.colorContrastYellow));
            etUserPassword.setTextColor(getResources().getColor(R.color.colorContrastYellow));
            etUserPasswordRepeat.setTextColor(getResources().getColor(R.color.colorContrastYellow));
            etUserPesel.setTextColor(getResources().getColor(R.color.colorContrastYellow));
            etUserPhone.setTextColor(getResources().getColor(R.color.colorContrastYellow));
            etUserSurname.setTextColor(getResources().getColor(R.color.colorContrastYellow));

            ViewCompat.setBackgroundTintList(mCBAllowCommunications, contrastColors);
            Paris.style(rbUserSexFemale).apply(R.style.RadioButtonContrast);
            Paris.style(rbUserSexMale).apply(R.style.RadioButtonContrast);
            CompoundButtonCompat.setButtonTintList(mCBAllowCommunications, contrastColors);
            CompoundButtonCompat.setButtonTintList(rbUserSexFemale, contrastColors);
            CompoundButtonCompat.setButtonTintList(rbUserSexMale, contrastColors);
            Paris.style(mCBAllowCommunications).apply(R.style.CheckBoxContrast);


        } else {
            Paris.style(mCBAllowCommunications).apply(R.style.AppTheme_CheckBox);
            Paris.style(rbUserSexFemale).apply(R.style.AppTheme_RadioButton);
            Paris.style(rbUserSexMale).apply(R.style.AppTheme_RadioButton);
            ColorStateList colorStateList = ColorStateList.valueOf(getResources().getColor(R.color.colorPrimary));
            ViewCompat.setBackgroundTintList(etUserBirthDate, colorStateList);
            ViewCompat.setBackgroundTintList(etUserCity, colorStateList);
            ViewCompat.setBackgroundTintList(etUserDistrict, colorStateList);
            ViewCompat.setBackgroundTintList(etUserEmail, colorStateList);
            ViewCompat.setBackgroundTintList(etUserName, colorStateList);
            ViewCompat.setBackgroundTintList(etUserNick, colorStateList);
            ViewCompat.setBackgroundTintList(etUserPassword, colorStateList);
            ViewCompat.setBackgroundTintList(etUserPasswordRepeat, colorStateList);
            ViewCompat.setBackgroundTintList(etUserPesel, colorStateList);
            ViewCompat.setBackgroundTintList(etUserPhone, colorStateList);
            ViewCompat.setBackgroundTintList(etUserSurname, colorStateList);
            ViewCompat.setBackgroundTintList(mCBAllowCommunications, colorStateList);
            CompoundButtonCompat.setButtonTintList(mCBAllowCommunications, colorStateList);
            CompoundButtonCompat.setButtonTintList(rbUserSexFemale, colorStateList);
            CompoundButtonCompat.setButtonTintList(rbUserSexMale, colorStateList);
            tvSex.setTextColor(getResources().getColor(R.color.colorText));
            tvBirthDate.setTextColor(getResources().getColor(R.color.colorText));
            etUserBirthDate.setTextColor(getResources().getColor(R.color.colorText));
            etUserBirthDate.setHintTextColor(getResources().getColor(R.color.colorText));
            etUserCity.setHintTextColor(getResources().getColor(R.color.colorText));
            etUserDistrict.setHintTextColor(getResources().getColor(R.color.colorText));
            etUserEmail.setHintTextColor(getResources().getColor(R.color.colorText));
            etUserName.setHintTextColor(getResources().getColor(R.color.colorText));
            etUserNick.setHintTextColor(getResources().getColor(R.color.colorText));
            etUserPassword.setHintTextColor(getResources().getColor(R.color.colorText));
            etUserPasswordRepeat.setHintTextColor(getResources().getColor(R.color.colorText));
            etUserPesel.setHintTextColor(getResources().getColor(R.color.colorText));
            etUserPhone.setHintTextColor(getResources().getColor(R.color.colorText));
            etUserSurname.setHintTextColor(getResources().getColor(R.color.colorText));
            etUserCity.setTextColor(getResources().getColor(R.color.colorText));
            etUserDistrict.setTextColor(getResources().getColor(R.color.colorText));
            etUserEmail.setTextColor(getResources().getColor(R.color.colorText));
            etUserName.setTextColor(getResources().getColor(R.color.colorText));
            etUserNick.setTextColor(getResources().getColor(R.color.colorText));
            etUserPassword.setTextColor(getResources().getColor(R.color.colorText));
            etUserPasswordRepeat.setTextColor(getResources().getColor(R.color.colorText));
            etUserPesel.setTextColor(getResources().getColor(R.color.colorText));
            etUserPhone.setTextColor(getResources().getColor(R.color.colorText));
            etUserSurname.setTextColor(getResources().getColor(R.color.colorText));
        }
        // setTheme runs after the views are inflated, so the per-view colors and styles above are
        // what change the widgets already on screen.
        if (contrastStatus) {
            setTheme(R.style.AppThemeHighContrast);
        } else {
            setTheme(R.style.AppTheme);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        setupHighContrast();
    }

    /**
     * Checks run in a fixed order and the first failure's message is shown. District, birth date
     * and PESEL are optional. When passwordRequired is false, both password fields may be
     * left empty.
     */
    protected boolean isFormValid(boolean passwordRequired) {
        // Six fields are required: name, surname, email, nick, phone and city. Each is tested
        // after getTrimmedString.
        if (TextUtils.isEmpty(getTrimmedString(etUserName)) || TextUtils.isEmpty(getTrimmedString(etUserSurname))
                || TextUtils.isEmpty(getTrimmedString(etUserEmail)) || TextUtils.isEmpty(getTrimmedString(etUserNick))
                || TextUtils.isEmpty(getTrimmedString(etUserPhone)) || TextUtils.isEmpty(getTrimmedString(etUserCity))) {
            showMessage(R.string.fill_all_required_fields);
            return false;
        } else if (!rbUserSexMale.isChecked() && !rbUserSexFemale.isChecked()) {
            showMessage(R.string.pick_sex_error);
            return false;
        } else if (!Patterns.EMAIL_ADDRESS.matcher(getTrimmedString(etUserEmail)).matches()) {
            showMessage(R.string.wrong_email_format);
            return false;
        } else if (!Patterns.PHONE.matcher(getTrimmedString(etUserPhone)).matches()) {
            showMessage(R.string.wrong_phone_format);
            return false;
        } else {

            String password = getTrimmedString(etUserPassword);
            String repeated = getTrimmedString(etUserPasswordRepeat);
            if (passwordRequired && (TextUtils.isEmpty(password) || TextUtils.isEmpty(repeated))) {
                showMessage(R.string.enter_password);
                return false;
            }
            // This equality check runs even when passwordRequired is false. For example, a
            // password of "abc" with an empty repeat field fails here with the mismatch message;
            // two empty fields pass.
            if (!password.equals(repeated)) {
                showMessage(R.string.both_passwords_must_be_equal);
                return false;
            }
            String pesel = getTrimmedString(etUserPesel);
            // Only the length is checked, not the characters. For example, a 10-character value is
            // rejected, while any 11-character string passes.
            if (!TextUtils.isEmpty(pesel) && pesel.length() != 11) {
                showMessage(R.string.provide_valid_pesel);
                return false;
            }
        }
        return true;
    }

    /**
     * Every text field is sent as returned by getTrimmedString, so empty optional fields arrive as
     * empty strings rather than being left out. The intent passed in is modified and also
     * returned.
     */
    protected Intent fillIntentWithUserData(Intent serviceIntent) {
        serviceIntent.putExtra("name", getTrimmedString(etUserName));
        serviceIntent.putExtra("surname", getTrimmedString(etUserSurname));
        serviceIntent.putExtra("nick", getTrimmedString(etUserNick));
        serviceIntent.putExtra("birth", getTrimmedString(etUserBirthDate));
        serviceIntent.putExtra("city", getTrimmedString(etUserCity));
        serviceIntent.putExtra("district", getTrimmedString(etUserDistrict));
        serviceIntent.putExtra("phone", getTrimmedString(etUserPhone));
        serviceIntent.putExtra("pesel", getTrimmedString(etUserPesel));
        serviceIntent.putExtra("allow_communication", mCBAllowCommunications.isChecked());
        // The sex extra is the label text of the checked radio button. If neither button is
        // checked, no "sex" extra is added.
        if(rbUserSexMale.isChecked()) {
            serviceIntent.putExtra("sex", rbUserSexMale.getText());
        }
        else if(rbUserSexFemale.isChecked()) {
            serviceIntent.putExtra("sex", rbUserSexFemale.getText());
        }

        serviceIntent.putExtra("email", getTrimmedString(etUserEmail));

        // The password extra is added only when non-empty, so an empty password field leaves
        // "password" absent from the intent rather than set to an empty string.
        String userPassword = getTrimmedString(etUserPassword);
        if (!userPassword.isEmpty()) {
            serviceIntent.putExtra("password", userPassword);
        }
        return serviceIntent;
    }

    private void showBirthDatePicker() {
        // The picker starts at today's date unless the field already holds text, which
        // DateHelper.birthToDate turns back into a date.
        final Calendar cal = Calendar.getInstance();
        if (!TextUtils.isEmpty(getTrimmedString(etUserBirthDate))) {
            cal.setTime(DateHelper.birthToDate(getTrimmedString(etUserBirthDate)));
        }
        DatePickerDialog.OnDateSetListener dateSet = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                StringBuilder birthDateBuilder = new StringBuilder();
                // The day is zero-padded to two digits, so 3 becomes "03".
                if (dayOfMonth < 10) {
                    birthDateBuilder.append("0");
                }
                birthDateBuilder.append(dayOfMonth).append("-");
                // The picker's month is zero-based, so values below 9 become display months 1 to 9
                // and get a leading zero. For example, June arrives as 5 and becomes "06", October
                // arrives as 9 and becomes "10", and 3 June 1990 is written as "03-06-1990".
                if (monthOfYear < 10 - 1) {
                    birthDateBuilder.append("0");
                }
                birthDateBuilder.append(monthOfYear + 1).append("-").append(year);
                etUserBirthDate.setText(birthDateBuilder.toString());
            }
        };

        // Calendar.MONTH is also zero-based, matching the month argument the DatePickerDialog
        // constructor expects.
        DatePickerDialog datePicker =
                new DatePickerDialog(this, dateSet, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
                        cal.get(Calendar.DAY_OF_MONTH));
        datePicker.show();
    }
}
