/*
 * Builds a tree of countries, states and cities from a bundled JSON asset and returns it through
 * an RxJava Observable. `startLoad` runs the parse on the IO scheduler and delivers the result on
 * the main thread. The loader picks the Chinese or English asset by locale, reads it with
 * org.json, and turns each node into an `AccountAddress` with Gson. The state and city helpers
 * then attach children, accepting either one object or an array at each level. The loader needs
 * `Util.init` to have run, because it reads assets through `Util.getContext()`.
 */
package com.sydalix.qoocam.model.account.kandao;

import android.content.res.AssetManager;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.sydalix.qoocam.model.Util;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public final class AccountAddressManager {
    private AccountAddressManager() {

    }

    public static AccountAddressManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Each subscription runs a new parse. A null result is reported through `onError` rather than
     * as an empty emission.
     */
    public Observable<LocationBean> startLoad() {
        return Observable.create((ObservableOnSubscribe<LocationBean>) e -> {
            LocationBean bean = loadLocationBean();
            if (bean == null) {
                e.onError(new NullPointerException("bean is null"));
            } else {
                e.onNext(bean);
                e.onComplete();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    private LocationBean loadLocationBean() {
        try {
            // `Util.getContext()` is the Context stored by `Util.init`.
            AssetManager assetManager = Util.getContext().getAssets();
            if (assetManager == null) {
                return null;
            }
            String fileName;
            if (isZh()) {
                fileName = "loc_ch.json";
            } else {
                fileName = "loc_en.json";
            }
            InputStream is = assetManager.open(fileName);
            InputStreamReader isr = new InputStreamReader(is, StandardCharsets.UTF_8);
            BufferedReader br = new BufferedReader(isr);
            StringBuilder sb = new StringBuilder();
            String line;
            // Lines are joined without separators, which is harmless for JSON whose line breaks
            // fall between tokens.
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
            br.close();
            isr.close();
            JSONObject object = new JSONObject(sb.toString());
            String key = "Location";
            // The "Location" value is taken as a string and parsed again with Gson, so the tree is
            // walked as Gson elements from here on.
            String json = object.getString(key);
            Gson gson = new Gson();
            JsonElement jsonElement = JsonParser.parseString(json);
            if (jsonElement.isJsonObject()) {
                String region = "CountryRegion";
                JsonObject jsonObject = jsonElement.getAsJsonObject();
                JsonElement regionElement = jsonObject.get(region);
                LocationBean bean = new LocationBean();
                // If "CountryRegion" is present but not an array, the bean is still returned, with
                // an empty country list.
                if (regionElement.isJsonArray()) {
                    JsonArray array = regionElement.getAsJsonArray();
                    for (JsonElement element : array) {
                        if (element.isJsonObject()) {
                            String stateKey = "State";
                            JsonObject item = element.getAsJsonObject();
                            // Gson reads only the name and code keys here; children are attached
                            // below from the "State" entry.
                            AccountAddress country = gson.fromJson(element, AccountAddress.class);
                            bean.addCountry(country);
                            JsonElement state = item.get(stateKey);
                            parseStateElement(gson, state, country);
                        }
                    }
                }
                return bean;
            }
        } catch (IOException | JSONException | JsonSyntaxException e) {
            e.printStackTrace();
        }
        // Reached when "Location" is not a JSON object or when reading or parsing throws.
        return null;
    }

    /**
     * Attaches states to a country. A single state object is added only if it has a code; without
     * one, its cities attach directly to the country. An array makes every entry a state, each
     * with its own cities.
     */
    private void parseStateElement(Gson gson, JsonElement element, AccountAddress accountAddress) {
        if (element!= null) {
            if (element.isJsonObject()) {
                AccountAddress province = gson.fromJson(element, AccountAddress.class);
                if (!TextUtils.isEmpty(province.getCode())) {
                    List<AccountAddress> list = new ArrayList<>();
                    list.add(province);
                    accountAddress.setData(list);
                    // Moves the parent to the new state so that the cities below are attached to
                    // the state, not the country.
                    accountAddress = province;
                }
                String cityKey = "City";
                JsonElement city = element.getAsJsonObject().get(cityKey);
                parseCityElement(gson, city, accountAddress);
            } else if (element.isJsonArray()) {
                List<AccountAddress> list = new ArrayList<>();
                JsonArray array = element.getAsJsonArray();
                for (JsonElement address : array) {
                    if (address != null) {
                        AccountAddress province = gson.fromJson(address, AccountAddress.class);
                        list.add(province);
                        if (address.isJsonObject()) {
                            String cityKey = "City";
                            JsonElement city = address.getAsJsonObject().get(cityKey);
                            parseCityElement(gson, city, province);
                        }
                    }
                }
                accountAddress.setData(list);
            }
        }
    }

    /**
     * Mirrors the state logic one level down. A single city object is kept only if it has a code;
     * an array keeps every entry. The cities replace any existing children of the parent.
     */
    private void parseCityElement(Gson gson, JsonElement element, AccountAddress province) {
        if (element != null) {
            if (element.isJsonObject()) {
                AccountAddress city = gson.fromJson(element, AccountAddress.class);
                if (!TextUtils.isEmpty(city.getCode())) {
                    List<AccountAddress> list = new ArrayList<>();
                    list.add(city);
                    province.setData(list);
                }
            } else if (element.isJsonArray()) {
                List<AccountAddress> list = new ArrayList<>();
                JsonArray array = element.getAsJsonArray();
                for (JsonElement address : array) {
                    if (address != null) {
                        AccountAddress city = gson.fromJson(address, AccountAddress.class);
                        list.add(city);
                    }
                }
                province.setData(list);
            }
        }
    }

    private void parseRegionElement(Gson gson, JsonElement regionElement, AccountAddress address) {
        if (regionElement != null) {
            if (regionElement.isJsonObject()) {
                AccountAddress region = gson.fromJson(regionElement, AccountAddress.class);
                List<AccountAddress> list = new ArrayList<>();
                list.add(region);
                address.setData(list);
            } else if (regionElement.isJsonArray()) {
                List<AccountAddress> list = new ArrayList<>();
                JsonArray array = regionElement.getAsJsonArray();
                for (JsonElement item : array) {
                    if (item != null) {
                        AccountAddress region = gson.fromJson(item, AccountAddress.class);
                        list.add(region);
                    }
                }
                address.setData(list);
            }
        }
    }

    /**
     * True when the default locale's language ends with "zh", which picks the Chinese asset in
     * `loadLocationBean`.
     */
    public boolean isZh() {
        String language = Locale.getDefault().getLanguage();
        return language.endsWith("zh");
    }

    public String getNameByCode(String code) {
        return "";
    }

    /**
     * The holder class is initialized on the first `getInstance` call, and class initialization
     * runs only once, which gives one shared manager.
     */
    private static class SingletonHolder {
        static AccountAddressManager INSTANCE = new AccountAddressManager();
    }
}
