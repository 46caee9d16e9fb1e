/*
 * Runs ConnectionService.processGetCouncilsRules off the main thread, passing the context held in
 * ActivityVerificationDetails.ctx.
 */
package com.lorrorio.gminy.activities.details;

import android.os.AsyncTask;

import com.lorrorio.gminy.services.ConnectionService;

 class SyncDataCouncilsRules extends AsyncTask<Void, Void, Void> {

     @Override
     protected Void doInBackground(Void... voids) {
        ConnectionService.processGetCouncilsRules(ActivityVerificationDetails.ctx);
         return null;
     }


 }
