/*
 * Converts pet weights between the stored form, whole grams, and the shown form: kilograms, or
 * pounds when the device country is US. It also formats weights for display and sorts measurements
 * by their ISO-8601 dates.
 */
package com.dorvenex.mobile.utils;

import android.content.Context;

import com.dorvenex.mobile.R;
import com.dorvenex.mobile.data.resources.Weightmeasure;

import java.text.DecimalFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.format.ISODateTimeFormat;

public class WeightUtils {

    /**
     * Example: 5000 g becomes 5.0 kg, or about 11.02 lbs for a US locale.
     */
    public static float convertWeightAccordingLocale(Context ctx, float weightInGram) {
        float newWeight = weightInGram / ONE_KG_IN_GRAM;
        if (getLocale(ctx).getCountry().equalsIgnoreCase(Locale.US.getCountry())) {
            newWeight *= ONE_KG_IN_LBS;
        }
        return newWeight;
    }

    public static int convertWeightModelFromViewAccordingLocale(Context ctx, String weight) {
        // Accepts a comma as the decimal mark. Text that is still not a number makes Float.valueOf
        // throw NumberFormatException.
        weight = weight.replace(',', '.');
        float weightLocalized = Float.valueOf(weight);
        int weightInGram = (int)(weightLocalized * ONE_KG_IN_GRAM);
        if (getLocale(ctx).getCountry().equalsIgnoreCase("US")) {
            // The compound division casts back to int, so the result is truncated. Example: "2,5"
            // in the US gives 2500 / 2.2046225 = 1133.98, stored as 1133 g.
            weightInGram /= ONE_KG_IN_LBS;
        }
        return weightInGram;
    }

    public static void sortWeightMeasureByDateNewestFirst(List<Weightmeasure> weightMeasures) {
        Collections.sort(weightMeasures, new Comparator<Weightmeasure>() {
            public int compare(Weightmeasure wmA, Weightmeasure wmB) {
                // Each comparison parses both ISO date strings again.
                DateTime dt = ISODateTimeFormat.dateTimeParser().parseDateTime(wmA.date);
                DateTime dt2 = ISODateTimeFormat.dateTimeParser().parseDateTime(wmB.date);
                // Comparing the second date with the first reverses the natural order, so the
                // newest measurement comes first.
                return dt2.compareTo(dt);
            }
        });
    }

    public static String getWeightDisplay(Context ctx, Weightmeasure wm) {
        float weight = WeightUtils.convertWeightAccordingLocale(ctx, wm.value);
        // "#0.##" shows at most two decimals and at least one integer digit. Example: 11.0231
        // becomes "11.02" and 0.5 becomes "0.5".
        DecimalFormat df = new DecimalFormat("#0.##");
        return df.format(weight);
    }

    public static String getWeightDisplayWithUnit(Context ctx, Weightmeasure wm) {
        return String.format("%s %s", getWeightDisplay(ctx, wm), ctx.getString(R.string.pet_info_weight_measure));
    }

    private static Locale getLocale(Context ctx) {
        // The first locale of the current resource configuration decides between kilograms and
        // pounds.
        return ctx.getResources().getConfiguration().locale;
    }

    private static final float ONE_KG_IN_LBS = 2.2046225f;
    private static final int ONE_KG_IN_GRAM = 1000;
}
