/*
 * Requests an authorization key from the account API through ActivityAsyncTask, then closes the
 * buy dialog and opens the account page in a browser. call() returns the POST result, and
 * onPostExecute casts it to a String and builds the page URL from it.
 */
package com.valrovel.widget;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.valrovel.helpers.ActivityAsyncTask;
import com.valrovel.helpers.ApiClient;

public class AuthTokenTask extends ActivityAsyncTask {

    public AuthTokenTask(WidgetBuyDialogActivity activity, Activity la) {
        super(la);
        this.activity = activity;
    }

    final WidgetBuyDialogActivity activity;

    @Override
    public Object call() {
        return requestAuthKey();
    }

    @Override
    protected void onPostExecute(Object result) {
        openProAccountPage((String) result);
    }

    public String requestAuthKey()
    {
        ApiClient client = new ApiClient(this.context);
        client.setPath("/api/Account/GetAuthorizationKey");
        return client.post(true);
    }

    protected void openProAccountPage(String authKey)
    {
        this.activity.finish();

        // Every double quote is stripped from the key, and Uri.encode turns the route's slash into
        // %2F, so the route reaches the page as one path segment.
        String url = "https://app.tasks.example/#AuthToken/" + authKey.replace(String.valueOf('"'), "") + "/" + Uri.encode("Settings/ProAccount");
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getContext().getApplicationContext().startActivity(intent);
    }
}
