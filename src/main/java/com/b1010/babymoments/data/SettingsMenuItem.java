/*
 * Pairs an icon int with a title; the empty constructor leaves them 0 and null.
 */
package com.b1010.babymoments.data;

public class SettingsMenuItem  {
    public int icon;
    public String title;

    public SettingsMenuItem(int icon, String title){
        this.icon = icon;
        this.title = title;
    }

    public SettingsMenuItem(){
    }
}
