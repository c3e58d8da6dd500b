package sipl.meterreading.base.utils;

import android.content.Context;
import android.net.Uri;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.Map;

/**
 * Sends the app's web API calls on one Volley request queue and hands the answer text, or the
 * error, to the caller on the main thread.
 */
public class CustomVolley {
    private static CustomVolley instance;
    private RequestQueue requestQueue;

    public interface IRequestCallbacks {
        void onStringResponse(String response);

        void onErrorResponse(VolleyError error);
    }

    public static synchronized CustomVolley getInstance() {
        if (instance == null) {
            instance = new CustomVolley();
        }
        return instance;
    }

    /**
     * Sends the params in the URL's query.
     */
    public void getVolley(Context context, String url, Map<String, String> params, String tag, IRequestCallbacks callbacks) {
        Uri.Builder builder = Uri.parse(url).buildUpon();
        for (Map.Entry<String, String> param : params.entrySet()) {
            builder.appendQueryParameter(param.getKey(), param.getValue());
        }
        addToQueue(context, new StringRequest(Request.Method.GET, builder.build().toString(), listener(callbacks), errorListener(callbacks)), tag);
    }

    /**
     * Sends the params as a form body.
     */
    public void postVolley(Context context, String url, final Map<String, String> params, String tag, IRequestCallbacks callbacks) {
        addToQueue(context, new StringRequest(Request.Method.POST, url, listener(callbacks), errorListener(callbacks)) {
            @Override
            protected Map<String, String> getParams() {
                return params;
            }
        }, tag);
    }

    private synchronized void addToQueue(Context context, StringRequest request, String tag) {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        request.setTag(tag);
        // A reading is saved by a POST, so a slow answer must not make Volley send it twice.
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1f));
        requestQueue.add(request);
    }

    private static Response.Listener<String> listener(final IRequestCallbacks callbacks) {
        return new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                callbacks.onStringResponse(response);
            }
        };
    }

    private static Response.ErrorListener errorListener(final IRequestCallbacks callbacks) {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callbacks.onErrorResponse(error);
            }
        };
    }
}
