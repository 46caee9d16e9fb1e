/*
 * Displays one of three HTML texts from the council data in mDb, chosen by the text extra that
 * ActivityVerificationDetails.showTerms sets.
 */
package com.lorrorio.gminy.activities.details;

import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import com.lorrorio.gminy.R;
import com.lorrorio.gminy.activities.common.ActivityBase;
import com.lorrorio.gminy.data.models.CouncilData;

public class ActivityVerificationRules extends ActivityBase {

    private TextView rulesTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verification_rules);
        CouncilData responseCouncils = mDb.getResponseCouncils();
        String privacy = responseCouncils.privacy;
        String rules = responseCouncils.rules;
        String documentList = responseCouncils.verificationDetails;
        rulesTv = findViewById(R.id.rules);
        String text = getIntent().getStringExtra("text");
        // Keys rules, privacy and documentsList map to the council's rules, privacy and
        // verificationDetails fields; any other key shows empty text. Html.fromHtml turns the
        // stored markup into styled text.
        switch (text) {
            case "rules":
                rulesTv.setText(Html.fromHtml(rules));
                break;
            case "privacy":
                rulesTv.setText(Html.fromHtml(privacy));
                break;
            case "documentsList":
                rulesTv.setText(Html.fromHtml(documentList));
                break;
            default:
                rulesTv.setText(Html.fromHtml(""));
                break;
        }
    }
}
