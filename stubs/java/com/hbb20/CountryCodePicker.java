// Stand-in for hbb20's CountryCodePicker: a text view showing the chosen country's calling code;
// a tap opens a list of countries, whose calling codes come from libphonenumber.
package com.hbb20;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Unlike hbb20's picker, which is a RelativeLayout showing a flag, this stub is a plain TextView
 * showing the region code and calling code, and its list dialog has no search field.
 */
public class CountryCodePicker extends TextView {

    private final List<Country> countries = new ArrayList<>();
    private Country selected;

    /**
     * The ccp_ layout attributes that hbb20's picker reads, such as a default country, are ignored
     * here; attrs only reach TextView, and the start country is the device locale's region, else
     * the first name in the list.
     */
    public CountryCodePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        PhoneNumberUtil util = PhoneNumberUtil.getInstance();
        for (int code : util.getSupportedCallingCodes()) {
            for (String region : util.getRegionCodesForCountryCode(code)) {
                if (!"001".equals(region)) countries.add(new Country(region, code));
            }
        }
        Collections.sort(countries, new Comparator<Country>() {
            @Override
            public int compare(Country a, Country b) {
                return a.name.compareTo(b.name);
            }
        });
        String deviceRegion = Locale.getDefault().getCountry();
        select(countries.get(0));
        for (Country country : countries) {
            if (country.region.equals(deviceRegion)) select(country);
        }
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showList();
            }
        });
    }

    private void showList() {
        String[] items = new String[countries.size()];
        for (int i = 0; i < items.length; i++) {
            items[i] = countries.get(i).name + " (+" + countries.get(i).code + ")";
        }
        new AlertDialog.Builder(getContext())
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        select(countries.get(which));
                    }
                })
                .show();
    }

    private void select(Country country) {
        selected = country;
        setText(country.region + " +" + country.code);
    }

    /**
     * The calling code's digits, without '+'.
     */
    public String getSelectedCountryCode() {
        return String.valueOf(selected.code);
    }

    public String getSelectedCountryName() {
        return selected.name;
    }

    private static class Country {
        final String region;
        final int code;
        final String name;

        Country(String region, int code) {
            this.region = region;
            this.code = code;
            this.name = new Locale("", region).getDisplayCountry(Locale.ENGLISH);
        }
    }
}
