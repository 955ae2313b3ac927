/*
 * Abstract Fragment base with no members; TravelCountriesFragment extends it.
 */
package com.zalmefen.connect.offerstabs;

import android.support.v4.app.Fragment;

public abstract class BaseOffersFragment extends Fragment {
}
