package com.calvitor;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public class RequestManager {
    private static RequestManager instance;
    private Context context;
    private RequestQueue requestQueue;
    private String token;
    private String userId;

    /**
     * Creates nothing and returns whatever instance currently holds.
     */
    public static synchronized RequestManager getInstance() {
        return instance;
    }

    /**
     * Starts the SDK, and points it at the user again whenever one signs in: the queue is built
     * on this context, and every request carries this user id and token.
     */
    public static synchronized RequestManager initialize(Context context, String userId, String token) {
        if (instance == null) {
            instance = new RequestManager();
        }
        instance.context = context.getApplicationContext();
        instance.userId = userId;
        instance.token = token;
        return instance;
    }

    /* add to requist que */
    public <T> void addToRequestQueue(Request<T> req) {
        // A shared tag lets every request added here be cancelled at once with
        // RequestQueue.cancelAll.
        req.setTag("VolleyPatterns");
        getRequestQueue().add(req);
    }

    public RequestQueue getRequestQueue() {
        // The queue is built on first use, so context must be set before the first request is
        // added.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context);
        }
        return requestQueue;
    }

    public String getUserId() {
        return userId;
    }

    public String getToken() {
        return token;
    }
}
