package com.lorrorio.gminy.activities.details;

import android.os.Bundle;

import com.lorrorio.gminy.R;

/**
 * Shows the terms (extra "type" 1) or the personal data processing rules (type 2) of the offer
 * whose id comes in "offer_id".
 */
public class ActivityOfferTerms extends ActivityTerms {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        long offerId = getIntent().getLongExtra("offer_id", 0);
        if (getIntent().getIntExtra("type", 1) == 2) {
            showTerms(R.string.offer_rules_title, mDb.getOfferRules(offerId));
        } else {
            showTerms(R.string.terms_title, mDb.getOfferTerms(offerId));
        }
    }
}
