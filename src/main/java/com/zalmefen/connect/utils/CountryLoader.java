/*
 * Delivers the country list to a CountriesCallback and starts work as soon as it is constructed.
 * Inside a LifecycleThread, onPrepare parses the bundled raw country JSON with Gson and sorts it
 * by position. onStartWithData hands that list to the listener, or falls back to fetchCountries
 * for a network request when parsing produced nothing. The anonymous ThreadCallbacks object keeps
 * the parsed list in its own field, which is how the two callbacks share it.
 */
package com.zalmefen.connect.utils;

import android.content.Context;

import com.google.gson.Gson;
import com.zalmefen.connect.api.ApiRequests;
import com.zalmefen.connect.api.RequestCallback;
import com.zalmefen.connect.models.CountryItemModel;
import com.zalmefen.connect.models.ModelCountriesApiResponce;
import com.zalmefen.uaeexchange.R;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CountryLoader {
    /**
     * May be null; every delivery path checks it before calling.
     */
    private CountriesCallback listener;
    private Context context;


    public CountryLoader(Context context, CountriesCallback listener) {
        this.listener = listener;
        this.context = context;
        // Loading starts in the constructor, so the listener must be ready before the object is
        // built.
        loadCountries();
    }

    private void loadCountries() {
        LifecycleThread lifecycleThread = new LifecycleThread(context, null, new ThreadCallbacks() {

            // Filled by onPrepare and read by onStartWithData to decide whether a network fetch is
            // needed.
            ArrayList<CountryItemModel> countries;

            @Override
            public void onStartWithData(Context context, Object data) {
                if (countries != null) {
                    if (listener != null) {
                        listener.onCountriesLoaded(countries);
                    }
                } else {
                    fetchCountries();
                }
                super.onStartWithData(context, data);
            }

            @Override
            public void onPrepare(Context context) {
                try {
                    // Reads the whole raw resource into one string, dropping line breaks, which
                    // JSON parsing does not need.
                    InputStream is = context.getResources().openRawResource(R.raw.country);
                    BufferedReader rd = new BufferedReader(new InputStreamReader(is));
                    StringBuilder jsonData = new StringBuilder();
                    String line;
                    while ((line = rd.readLine()) != null) {
                        jsonData.append(line);
                    }
                    Gson gson = new Gson();
                    // Any parse failure, including a missing data object, is caught below and
                    // leaves countries null, which sends onStartWithData to the network.
                    countries = gson.fromJson(jsonData.toString(), ModelCountriesApiResponce.class).getData().getCountries();
                    if (countries != null) {
                        sortCountries();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                super.onPrepare(context);
            }

            private void sortCountries() {
                Collections.sort(countries, new Comparator<CountryItemModel>() {

                    @Override
                    public int compare(CountryItemModel o1, CountryItemModel o2) {
                        // Sorts ascending by getPosition, with equal positions comparing as 0;
                        // Collections.sort is stable, so ties keep their file order. For positions
                        // 3 and 1, the item at 1 comes first.
                        int k = 0;
                        if (o1.getPosition() > o2.getPosition()) {
                            k = 1;
                        } else if (o1.getPosition() < o2.getPosition()) {
                            k = -1;
                        }
                        return k;

                    }

                });
            }
        });
        lifecycleThread.start();
    }

    protected void fetchCountries() {
        ApiRequests.fetchCountries(new RequestCallback() {
            @Override
            public void requestCompleted(Object response) {
                try {
                    // The cast expects a ModelCountriesApiResponce; any other type or a missing
                    // data object is caught, and the listener is then not called.
                    ArrayList<CountryItemModel> countries = ((ModelCountriesApiResponce) response).getData().getCountries();
                    if (listener != null) {
                        listener.onCountriesLoaded(countries);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public interface CountriesCallback {
        void onCountriesLoaded(List<CountryItemModel> countries);
    }
}
