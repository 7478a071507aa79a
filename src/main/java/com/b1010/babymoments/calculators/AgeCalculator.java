/*
 * Splits the time from a birth instant to a given current time into whole years, then months, then
 * days, and wraps them in an Age. One Calendar starts at the birth instant and is walked forward,
 * and it is shared across the three getAgeValue calls. The years-months-days order is what makes
 * months and days count only the remainder.
 */
package com.b1010.babymoments.calculators;

import com.b1010.babymoments.WordFormsProvider;
import com.b1010.babymoments.data.Age;

import java.util.Calendar;
import java.util.Date;

public class AgeCalculator {
    public static Age calculateAge(Date date, WordFormsProvider wordFormsProvider, Calendar actualTime){
        Calendar birth = Calendar.getInstance();
        birth.setTimeInMillis(date.getTime());

        Calendar current = Calendar.getInstance();
        current.setTimeInMillis(date.getTime());

        int years = getAgeValue(birth, current, actualTime, Calendar.YEAR);
        int months = getAgeValue(birth, current, actualTime, Calendar.MONTH);
        int days = getAgeValue(birth, current, actualTime, Calendar.DAY_OF_MONTH);

        return new Age(days, months, years, wordFormsProvider);
    }

    // Steps "current" forward by the field until it would pass "now"; returns the number of whole steps
    private static int getAgeValue(Calendar birth, Calendar current, Calendar now, int calendarField) {
        int result = 0;

        int compare = current.compareTo(now);
        // The comparison uses full instants, including time of day, so a partial unit at the end
        // is not counted. A step that lands past now is undone by the block below.
        while (compare == -1) {
            result++;
            current.add(calendarField, 1);
            if (calendarField != Calendar.DAY_OF_MONTH) {
                // After a year or month step, the day is set back to the birth day, or to the
                // month's last day if the month is shorter. For a birth on the 31st, one step
                // lands on the 28th of a 28-day month and the next lands on the 31st, not the
                // 28th.
                correctDayOfMonth(birth, current);
            }
            compare = current.compareTo(now);
        }

        if (compare == 1) {
            current.add(calendarField, -1);
            result--;
            if (calendarField != Calendar.DAY_OF_MONTH) {
                correctDayOfMonth(birth, current);
            }
        }

        return result;
    }

    private static void correctDayOfMonth(Calendar birth, Calendar current) {
        int dayOfMonthCurrent = current.get(Calendar.DAY_OF_MONTH);
        int dayOfMonthBirth = birth.get(Calendar.DAY_OF_MONTH);
        if (dayOfMonthCurrent != dayOfMonthBirth) {
            int maxDayOfMonth = current.getActualMaximum(Calendar.DAY_OF_MONTH);
            if (maxDayOfMonth < dayOfMonthBirth) {
                current.set(Calendar.DAY_OF_MONTH, maxDayOfMonth);
            } else {
                current.set(Calendar.DAY_OF_MONTH, dayOfMonthBirth);
            }
        }
    }
}
