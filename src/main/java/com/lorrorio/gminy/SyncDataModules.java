/*
 * Background task that queues one ConnectionService contents request per stored module, each with
 * category 0. It reads modules through the static ActivitySplash.ctx, so that context must already
 * be set. An empty module list queues nothing.
 */
package com.lorrorio.gminy;

import android.content.Intent;
import android.os.AsyncTask;

import com.lorrorio.gminy.data.DBAdapter;
import com.lorrorio.gminy.data.models.Module;
import com.lorrorio.gminy.services.ConnectionService;

import java.util.ArrayList;

class SyncDataModules extends AsyncTask<Void, Void, Void> {

    @Override
    protected Void doInBackground(Void... params) {

        ArrayList<Module> mArray = DBAdapter.getInstance(ActivitySplash.ctx).getAllModules(true);

        for (int y = 0; y < mArray.size(); y++) {
                long id = mArray.get(y).id;
                Intent intent = new Intent();
                intent.setClass(ActivitySplash.ctx, ConnectionService.class);
                intent.setAction("com.lorrorio.gminy.get_category_contents_action");
                intent.putExtra("module_id", id);
                intent.putExtra("category_id", 0);
                ConnectionService.enqueueWork(ActivitySplash.ctx, intent);
            }

        return null;
        }
    }
