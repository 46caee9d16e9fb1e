/*
 * Shows an HTML terms text under a toolbar title, coloured for the current contrast mode. onCreate
 * shows the "terms" extra. A subclass can call showTerms again after super.onCreate to replace
 * both the title and the text, as the offer terms screen does.
 */
package com.lorrorio.gminy.activities.details;

import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import com.lorrorio.gminy.R;
import com.lorrorio.gminy.activities.common.ActivityBase;
import com.lorrorio.gminy.utils.HtmlTagsHandler;
import com.lorrorio.gminy.utils.SafeLinkMovementMethod;

/**
 * Shows the HTML terms text passed in the "terms" extra (poll terms, coupon rules).
 */
public class ActivityTerms extends ActivityBase {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms);
        initToolbar();
        showTerms(R.string.terms_title, getIntent().getStringExtra("terms"));
    }

    /**
     * Sets the title and the HTML text, in the current contrast colours. A null text shows nothing.
     */
    void showTerms(int titleRes, String terms) {
        // Each call sets the title, text, colours and back button, so a later call fully replaces
        // an earlier one.
        TextView tvTitle = findViewById(R.id.toolbar_TV_title);
        tvTitle.setText(titleRes);
        TextView tvText = findViewById(R.id.activity_terms_TV_text);
        tvText.setText(terms != null ? Html.fromHtml(terms, null, new HtmlTagsHandler()) : "");
        tvText.setMovementMethod(SafeLinkMovementMethod.getInstance());
        // In normal mode the title stays white on the toolbar while the body text uses the regular
        // text colour. In contrast mode both are yellow.
        if (contrastStatus) {
            findViewById(R.id.activity_terms_root).setBackgroundColor(getResources().getColor(R.color.colorContrast));
            tvText.setTextColor(getResources().getColor(R.color.colorContrastYellow));
            tvTitle.setTextColor(getResources().getColor(R.color.colorContrastYellow));
        } else {
            findViewById(R.id.activity_terms_root).setBackgroundColor(getResources().getColor(R.color.colorLightGrayBackground));
            tvText.setTextColor(getResources().getColor(R.color.colorText));
            tvTitle.setTextColor(getResources().getColor(R.color.colorWhite));
        }
        setContrastBackButtonToolbar();
    }
}
