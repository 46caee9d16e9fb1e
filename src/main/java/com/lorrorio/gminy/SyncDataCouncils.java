package com.lorrorio.gminy;

import android.os.AsyncTask;

import com.lorrorio.gminy.services.ConnectionService;

/**
 * Downloads and stores the unit's councils off the main thread, using ActivitySplash.ctx.
 */
class SyncDataCouncils extends AsyncTask<Void, Void, Void> {

    @Override
    protected Void doInBackground(Void... params) {
        ConnectionService.processGetCouncils(ActivitySplash.ctx);
        return null;
    }
}
