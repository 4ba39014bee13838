/*
 * Holds the top level of the parsed location tree: a list of countries in the order they were
 * added.
 */
package com.sydalix.qoocam.model.account.kandao;

import java.util.ArrayList;
import java.util.List;

public class LocationBean {

    private final List<AccountAddress> countryList = new ArrayList<>();

    public List<AccountAddress> getCountryList() {
        // Returns the live list, not a copy, so callers see later additions.
        return countryList;
    }

    public void addCountry(AccountAddress address) {
        countryList.add(address);
    }

    @Override
    public String toString() {
        return "LocationBean{" +
                "countryList=" + countryList +
                '}';
    }
}
