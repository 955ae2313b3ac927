package com.zalmefen.connect.offerstabs;

/**
 * A simple {@link Fragment} subclass.
 */
public class CountryOffersFragment extends OffersTabFragment {

}
