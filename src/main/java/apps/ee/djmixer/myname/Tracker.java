/*
 * Listens for the install-referrer broadcast, reads its referrer extra, and posts it together with
 * this app's package name as a form-encoded request through the shared Volley queue held by
 * AppController. A null action, or any other action, is ignored. Failures while building or
 * queuing the request are only printed, and the reply is just kept in serverResponse.
 */
package apps.ee.djmixer.myname;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import apps.ee.djmixer.myname.MitUtils.AdsGridServiceUtils.AppController;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

public class Tracker extends BroadcastReceiver {

    String serverResponse;

    @Override
    public void onReceive(Context context, Intent intent) {

        final String action = intent.getAction();
        if (action != null) {
            // Only this action leads to a request.
            if (TextUtils.equals(action, "com.android.vending.INSTALL_REFERRER")) {
                // Report the install referrer to the server
                try {

                    // getStringExtra returns null when the intent has no referrer extra.
                    String referrer = intent.getStringExtra("referrer");

                    try {

                        StringRequest stringRequest = new StringRequest(Request.Method.POST, "http://referrals.example/appmaster/api/v1/referal_downloads",
                                new Response.Listener<String>() {
                                    @Override
                                    public void onResponse(String response) {

                                        serverResponse = response;

                                    }
                                },
                                new  Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {

                                    }
                                }) {
                            @Override
                            protected Map<String, String> getParams() {

                                Map<String, String> params = new HashMap<>();

                                params.put("from_package_name", referrer);
                                params.put("to_package_name", "apps.ee.djmixer.myname");

                                return params;
                            }

                            @Override
                            public String getBodyContentType() {
                                return "application/x-www-form-urlencoded; charset=UTF-8";
                            }
                        };


                        // The request goes onto the shared queue, so the reply arrives later,
                        // after onReceive has returned.
                        AppController.getInstance().addToRequestQueue(stringRequest);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }

    }
}
