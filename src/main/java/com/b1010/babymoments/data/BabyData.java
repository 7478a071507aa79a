/*
 * Holds a baby's name and birthday in serializable form, and builds a line made of the name
 * followed by the age text at a given moment.
 */
package com.b1010.babymoments.data;

import com.b1010.babymoments.WordFormsProvider;
import com.b1010.babymoments.calculators.AgeCalculator;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;

public class BabyData implements Serializable {
    private String name;
    private Date birthday;

    @Override
    public boolean equals(Object object) {
        boolean sameSame = false;

        if (object != null && object instanceof BabyData)
        {
            // Equality uses the name only and ignores the birthday, so lookups and removal in the
            // list adapter match entries by name.
            sameSame = ((BabyData) object).getName().equals(this.name);
        }

        return sameSame;
    }

    public BabyData(String name, Date birthday) {
        this.name = name;
        this.birthday = birthday;
    }

    public BabyData(){
        super();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Date getBirthday() {
        return birthday;
    }

    public void setBirthday(Date birthday) {
        this.birthday = birthday;
    }

    public String toText(WordFormsProvider wordFormsProvider, Calendar actualTime){
        // The age text comes from Age.toString and is computed against actualTime rather than the
        // system clock.
        return getName() + " " + AgeCalculator.calculateAge(getBirthday(), wordFormsProvider, actualTime);
    }
}
