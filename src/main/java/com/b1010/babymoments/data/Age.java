/*
 * Holds an age as separate day, month and year counts and renders it as text, using word forms
 * from a WordFormsProvider.
 */
package com.b1010.babymoments.data;

import com.b1010.babymoments.WordFormsProvider;

public class Age {
    private int days;
    private int months;
    private int years;
    private WordFormsProvider wordFormsProvider;

    private Age(){}

    public Age(int days, int months, int years, WordFormsProvider wordFormsProvider) {
        this.days = days;
        this.months = months;
        this.years = years;

        this.wordFormsProvider = wordFormsProvider;
    }

    public int getDays() {
        return days;
    }

    public int getMonths() {
        return months;
    }

    public int getYears() {
        return years;
    }

    @Override
    public String toString() {
        boolean isPreviousInserted = false;
        String result = "";
        if(years > 0){
            result = years + " " + pluralForm(years, wordFormsProvider.getYear1(), wordFormsProvider.getYear2(), wordFormsProvider.getYear3());
            isPreviousInserted = true;
        }
        if(months > 0){
            if(isPreviousInserted){
                result += ", ";
            }
            result += months + " " + pluralForm(months, wordFormsProvider.getMonth1(), wordFormsProvider.getMonth2(), wordFormsProvider.getMonth3());
            isPreviousInserted = true;
        }
        // Days are written when they are positive or when nothing came before them. An all-zero
        // age therefore reads as 0 with the five-form day word, while 1 year, 0 months and 0 days
        // shows only the year part.
        if((days > 0 && result.length() > 0) || result.length() == 0){
            if(isPreviousInserted){
                result += ", ";
            }
            result += days + " " + pluralForm(days, wordFormsProvider.getDay1(), wordFormsProvider.getDay2(), wordFormsProvider.getDay3());
        }

        return result;
    }

    // Picks the word form for a number: one, two-four, or five and more
    private String pluralForm(int numeral, String one, String two, String five){
        // Only the last two digits matter. 21 and 101 take one, 3 and 24 take two, and 11 through
        // 19 and 25 take five; for example, 112 reduces to 12, which falls in 11 to 19 and returns
        // five.
        numeral = Math.abs(numeral);
        numeral %= 100;
        int v = numeral % 10;
        if (numeral > 10 && numeral < 20) return five;
        if (v > 1 && v < 5) return two;
        if (v == 1) return one;
        return five;
    }

}
