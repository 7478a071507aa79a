/*
 * Holds nine immutable strings, three each for year, month and day, filled either from arguments
 * or from the app's string resources. Values are fixed at construction and only read afterwards
 * through plain getters, so one instance can be kept and reused.
 */
package com.b1010.babymoments;

import android.content.Context;

/**
 * 年、月、日各三种词形的封装，可直接传入，也可从字符串资源中读取
 */


public class WordFormsProvider {
    /**
     * All nine are final and set once in a constructor; a null passed to the first constructor is
     * stored as-is and later returned by its getter.
     */
    private final String year1, year2, year3, month1, month2, month3, day1, day2, day3;

    /**
     * Arguments map to fields purely by position, and all are Strings, so a swapped pair compiles
     * without error.
     */
    public WordFormsProvider(String year1, String year2, String year3, String month1, String month2, String month3, String day1, String day2, String day3) {
        this.year1 = year1;
        this.year2 = year2;
        this.year3 = year3;
        this.month1 = month1;
        this.month2 = month2;
        this.month3 = month3;
        this.day1 = day1;
        this.day2 = day2;
        this.day3 = day3;
    }

    /**
     * Resolves each form through the context's resources at construction time, so the strings
     * reflect the configuration active then and do not change later.
     */
    public WordFormsProvider(Context context) {
        this.year1 = context.getString(R.string.year1);
        this.year2 = context.getString(R.string.year2);
        this.year3 = context.getString(R.string.year3);
        this.month1 = context.getString(R.string.month1);
        this.month2 = context.getString(R.string.month2);
        this.month3 = context.getString(R.string.month3);
        this.day1 = context.getString(R.string.day1);
        this.day2 = context.getString(R.string.day2);
        this.day3 = context.getString(R.string.day3);
    }

    public String getYear1() {
        return year1;
    }

    public String getYear2() {
        return year2;
    }

    public String getYear3() {
        return year3;
    }

    public String getMonth1() {
        return month1;
    }

    public String getMonth2() {
        return month2;
    }

    public String getMonth3() {
        return month3;
    }

    public String getDay1() {
        return day1;
    }

    public String getDay2() {
        return day2;
    }

    public String getDay3() {
        return day3;
    }


}
