package com.lorrorio.gminy.utils;

import android.content.Context;
import android.content.Intent;

import com.lorrorio.gminy.ActivityMainMenuModulesGrid;
import com.lorrorio.gminy.activities.details.ActivityCompanyDetails;
import com.lorrorio.gminy.activities.details.ActivityCouponDetails;
import com.lorrorio.gminy.activities.details.ActivityEventDetails;
import com.lorrorio.gminy.activities.details.ActivityNewsDetails;
import com.lorrorio.gminy.activities.details.ActivityObitDetails;
import com.lorrorio.gminy.activities.details.ActivityOfferDetails;
import com.lorrorio.gminy.activities.details.ActivityPersonDetails;
import com.lorrorio.gminy.activities.details.ActivityPlaceDetails;
import com.lorrorio.gminy.activities.details.ActivityRadioDetails;
import com.lorrorio.gminy.activities.details.ActivityReportDetails;
import com.lorrorio.gminy.activities.details.ActivityTextDetails;
import com.lorrorio.gminy.activities.details.ActivityVerificationDetails;
import com.lorrorio.gminy.activities.lists.ActivityBudgetProjectsList;
import com.lorrorio.gminy.activities.polls.ActivityPollResults;
import com.lorrorio.gminy.data.models.Content;

/**
 * Builds the intent a push about a new element opens. elementType is a Content.CONTENTS_* tag.
 * The element's details screen gets its id under the key that screen reads, plus "module_id" and
 * "parent_cat_id", which it uses to download the contents when the element is not stored yet.
 * Without an element id, or for a type with no details screen, the main grid opens. Never null.
 */
public class DetailsIntent {

    public static Intent create(Context context, String elementType, long elementId, long moduleId, long catId) {
        Intent intent = null;
        if (Content.CONTENTS_VERIFICATION.equals(elementType)) {
            // As ModuleOpen: the verification screen needs only the module id.
            intent = new Intent(context, ActivityVerificationDetails.class);
        } else if (elementType != null && elementId != 0) {
            switch (elementType) {
                case Content.CONTENTS_NEWS:
                    intent = new Intent(context, ActivityNewsDetails.class).putExtra(ActivityNewsDetails.EXTRA_NEWS_ID, elementId);
                    break;
                case Content.CONTENTS_EVENTS:
                    intent = new Intent(context, ActivityEventDetails.class).putExtra(ActivityEventDetails.EXTRA_EVENT_ID, elementId);
                    break;
                case Content.CONTENTS_PLACES:
                    intent = new Intent(context, ActivityPlaceDetails.class).putExtra(ActivityPlaceDetails.EXTRA_PLACE_ID, elementId);
                    break;
                case Content.CONTENTS_PERSONS:
                    intent = new Intent(context, ActivityPersonDetails.class).putExtra(ActivityPersonDetails.EXTRA_PERSON_ID, elementId);
                    break;
                case Content.CONTENTS_REPORTS:
                    intent = new Intent(context, ActivityReportDetails.class).putExtra(ActivityReportDetails.EXTRA_REPORT_ID, elementId);
                    break;
                case Content.CONTENTS_RADIO:
                    intent = new Intent(context, ActivityRadioDetails.class).putExtra(ActivityRadioDetails.EXTRA_RADIO_ID, elementId);
                    break;
                case Content.CONTENTS_TEXTS:
                    intent = new Intent(context, ActivityTextDetails.class).putExtra("text_id", elementId);
                    break;
                case Content.CONTENTS_OBITS:
                    intent = new Intent(context, ActivityObitDetails.class).putExtra("obit_id", elementId);
                    break;
                case Content.CONTENTS_POLLS:
                    // The results screen, as it downloads a poll that is not stored yet.
                    intent = new Intent(context, ActivityPollResults.class).putExtra(ActivityPollResults.EXTRA_POLL_ID, elementId);
                    break;
                case Content.CONTENTS_BUDGET:
                    intent = new Intent(context, ActivityBudgetProjectsList.class).putExtra(ActivityBudgetProjectsList.EXTRA_BUDGET_ID, elementId);
                    break;
                case Content.CONTENTS_COUPONS:
                    intent = new Intent(context, ActivityCouponDetails.class).putExtra(ActivityCouponDetails.EXTRA_COUPON_ID, elementId);
                    break;
                case Content.CONTENTS_OFFERS:
                    intent = new Intent(context, ActivityOfferDetails.class).putExtra(ActivityOfferDetails.EXTRA_OFFER_ID, elementId);
                    break;
                case Content.CONTENTS_COMPANIES:
                    // As ActivityCompaniesList: the company screen reads its category as "category_id".
                    intent = new Intent(context, ActivityCompanyDetails.class).putExtra(ActivityCompanyDetails.EXTRA_ID, elementId)
                            .putExtra("category_id", catId);
                    break;
            }
        }
        if (intent == null) {
            return new Intent(context, ActivityMainMenuModulesGrid.class);
        }
        return intent.putExtra("module_id", moduleId).putExtra("parent_cat_id", catId);
    }
}
