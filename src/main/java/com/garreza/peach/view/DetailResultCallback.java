/*
 * Passes a detail request's outcome to its VodDetailActivity: success goes to onDetailResult, and
 * failure hides the loading dialog.
 */
package com.garreza.peach.view;

import com.garreza.peach.entity.Kv;
import com.garreza.peach.parse.callback.IAppCallback;

class DetailResultCallback extends IAppCallback<Kv> {
   VodDetailActivity activity;

   @Override
   public void onSuccess(Kv response) {
      activity.onDetailResult(response);
   }

   @Override
   public void onError(String info) {
      activity.showLoading(false);
   }
}
