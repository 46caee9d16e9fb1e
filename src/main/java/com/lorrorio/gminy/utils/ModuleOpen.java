/*
 * Turns a module type string into the screen that shows that module and starts it. Each known type
 * builds an explicit Intent for one list or details activity. The module id goes into it as a long
 * extra, and for most types the parent category id does too. Unknown types start nothing.
 */
package com.lorrorio.gminy.utils;

import android.content.Context;
import android.content.Intent;

import com.lorrorio.gminy.activities.details.ActivityVerificationDetails;
import com.lorrorio.gminy.activities.lists.ActivityBudgetsList;
import com.lorrorio.gminy.activities.lists.ActivityCategoriesList;
import com.lorrorio.gminy.activities.lists.ActivityCompaniesList;
import com.lorrorio.gminy.activities.lists.ActivityCompanyOffersList;
import com.lorrorio.gminy.activities.lists.ActivityCouponsCategoriesList;
import com.lorrorio.gminy.activities.lists.ActivityEventsList;
import com.lorrorio.gminy.activities.lists.ActivityFilesList;
import com.lorrorio.gminy.activities.lists.ActivityNewsList;
import com.lorrorio.gminy.activities.lists.ActivityObitsList;
import com.lorrorio.gminy.activities.lists.ActivityPeopleList;
import com.lorrorio.gminy.activities.lists.ActivityPlacesList;
import com.lorrorio.gminy.activities.lists.ActivityPollsList;
import com.lorrorio.gminy.activities.lists.ActivityRadioList;
import com.lorrorio.gminy.activities.lists.ActivityReportsList;
import com.lorrorio.gminy.activities.lists.ActivityRssCategoriesList;
import com.lorrorio.gminy.activities.lists.ActivityTextsList;

public class ModuleOpen {

    /**
     * type is matched with String equality, so case and exact spelling matter. A null type returns
     * at once. A type with no case leaves intent null, so the final check skips startActivity.
     * parentId and moduleId are passed through with no check on their values.
     */
    public static void open(Context context, String title, String type, long parentId, long moduleId) {
        if(type != null) {
            Intent intent = null;
            // Each case both picks the activity class and sets its extras. There is no default
            // branch, so a new type needs a case of its own.
            switch (type) {
                case "text":
                    intent = new Intent(context, ActivityTextsList.class);
                    // Both extras are stored as longs, so a reader must use these exact keys with
                    // getLongExtra. Reading them with getIntExtra returns the default value
                    // instead.
                    intent.putExtra("module_id", moduleId);
                    intent.putExtra("parent_cat_id", parentId);
                    break;
                case "company":
                    intent = new Intent(context, ActivityCompaniesList.class);
                    intent.putExtra("module_id", moduleId);
                    intent.putExtra("parent_cat_id", parentId);
                    break;
                // "category" opens ActivityCategoriesList, while "cats" further down opens
                // ActivityRssCategoriesList.
                case "category":
                    intent = new Intent(context, ActivityCategoriesList.class);
                    intent.putExtra("module_id", moduleId);
                    intent.putExtra("parent_cat_id", parentId);
                    break;
                case "events":
                    intent = new Intent(context, ActivityEventsList.class);
                    intent.putExtra("module_id", moduleId);
                    intent.putExtra("parent_cat_id", parentId);
                    break;
                case "obits":
                    intent = new Intent(context, ActivityObitsList.class);
                    intent.putExtra("module_id", moduleId);
                    intent.putExtra("parent_cat_id", parentId);
                    break;
                case "people":
                    intent = new Intent(context, ActivityPeopleList.class);
                    intent.putExtra("module_id", moduleId);
                    intent.putExtra("parent_cat_id", parentId);
                    break;
                case "places":
                    intent = new Intent(context, ActivityPlacesList.class);
                    intent.putExtra("module_id", moduleId);
                    intent.putExtra("parent_cat_id", parentId);
                    break;
                case "files":
                    intent = new Intent(context, ActivityFilesList.class);
                    intent.putExtra("module_id", moduleId);
                    intent.putExtra("parent_cat_id", parentId);
                    break;
                case "budget":
                    intent = new Intent(context, ActivityBudgetsList.class);
                    intent.putExtra("module_id", moduleId);
                    intent.putExtra("parent_cat_id", parentId);
                    break;
                case "polls":
                    intent = new Intent(context, ActivityPollsList.class);
                    intent.putExtra("module_id", moduleId);
                    intent.putExtra("parent_cat_id", parentId);
                    break;
                case "reports":
                    intent = new Intent(context, ActivityReportsList.class);
                    intent.putExtra("module_id", moduleId);
                    intent.putExtra("parent_cat_id", parentId);
                    break;
                // Offers get only the module id, and any parentId passed for this type is dropped.
                case "offers":
                    intent = new Intent(context, ActivityCompanyOffersList.class);
                    intent.putExtra("module_id", moduleId);
                    break;
                case "radio":
                    intent = new Intent(context, ActivityRadioList.class);
                    intent.putExtra("module_id", moduleId);
                    intent.putExtra("parent_cat_id", parentId);
                    break;
                case "cats":
                    intent = new Intent(context, ActivityRssCategoriesList.class);
                    intent.putExtra("module_id", moduleId);
                    intent.putExtra("parent_cat_id", parentId);
                    break;
                case "news":
                    intent = new Intent(context, ActivityNewsList.class);
                    intent.putExtra("module_id", moduleId);
                    intent.putExtra("parent_cat_id", parentId);
                    break;
                // As with offers, only module_id is sent to the coupons category list.
                case "coupons":
                    intent = new Intent(context, ActivityCouponsCategoriesList.class);
                    intent.putExtra("module_id", moduleId);
                    break;
                // The only type that opens a details screen instead of a list, again with just the
                // module id.
                case "verifications":
                    intent = new Intent(context, ActivityVerificationDetails.class);
                    intent.putExtra("module_id", moduleId);
                    break;
            }
            if (intent != null) {
                // No intent flags are added, so launch behaviour depends on the calling context
                // and the target's manifest settings.
                context.startActivity(intent);
            }
        }
    }

}
