/*
 * Drives the promo-code dialogs and keeps promo state through PropertiesManager. The public entry
 * points check whether a promo id is stored. With one, they show the share or input dialog at
 * once; without one, they call initUserId, which takes its failure path, so the user sees a
 * connection-needed toast. showPromo records when it was shown and saves the never-ask choice, and
 * incrisePremiumPeriod extends the stored premium end date.
 */
package com.b1010.babymoments.helpers;

import android.app.Activity;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import com.b1010.babymoments.R;
import com.b1010.babymoments.fragments.InputPromoFragment;
import com.b1010.babymoments.fragments.QuestionFragment;
import com.b1010.babymoments.fragments.SendPromoFragment;
import com.b1010.babymoments.listners.QuestionEventListner;
import com.b1010.babymoments.managers.PropertiesManager;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class PromoHelper {

    private PropertiesManager propertiesManager;
    private Activity activity;
    private int daysByOnePromo = 7;
    private String promoCodeByUserid = "promoCodeByUserid";

    public PromoHelper(PropertiesManager propertiesManager, Activity activity) {
        this.propertiesManager = propertiesManager;
        this.activity = activity;
    }

    /**
     * Both callbacks must be non-null; onFailred runs synchronously, before this method returns.
     */
    public void initUserId(final Runnable onSuccessed, final Runnable onFailred) {
        Log.d("InitFirebaseDB", "initUserId");
        Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        // There is no promo server to register the user with, so this always fails.
        onFailred.run();
    }

    private void initUserIdInternal(final Runnable onSuccessed, final Runnable onFailred) {
        Log.d("InitFirebaseDB", "initUserIdInternal");
        final long[] counter = {1};
    }

    private void addPromoByUserId(String promoCode) {
        Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * The show date is saved before the dialog appears, so the promo counts as shown even if the
     * dialog is dismissed. Pressing Yes does nothing, No runs cancel, and toggling the checkbox
     * stores the never-ask setting at once.
     */
    public void showPromo(final Runnable cancel) {
        propertiesManager.setPromoShowDate(new Date());
        QuestionFragment questionFragment = new QuestionFragment();
        questionFragment.setText(activity.getString(R.string.promo_question));
        questionFragment.setEventListner(new QuestionEventListner() {
            @Override
            public void onYesPressed() {
            }

            @Override
            public void onNoPressed() {
                cancel.run();
            }

            @Override
            public void onDoNotShowChanged(boolean value) {
                propertiesManager.setNeverAskPromo(value);
            }
        });
        questionFragment.show(activity.getFragmentManager(), "datePicker");
    }

    /**
     * With a stored promo id the share dialog opens directly; otherwise the id lookup runs first,
     * and its failure shows the need_internet_connection toast.
     */
    public void initAndShowPromoInfo() {
        if (propertiesManager.getPromoId().isEmpty()) {
            Log.d("InitFirebaseDB", "initAndShowPromoInfo");
            initUserId(new Runnable() {
                @Override
                public void run() {
                    showPromoInfo();
                }
            },  new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activity,
                            activity.getString(R.string.need_internet_connection),
                            Toast.LENGTH_LONG).show();
                }
            });
        } else {
            showPromoInfo();
        }
    }

    /**
     * Makes the same stored-id check as initAndShowPromoInfo, but ends in the promo input dialog.
     */
    public void showInputPromo() {
        if (propertiesManager.getPromoId().isEmpty()) {
            initUserId(new Runnable() {
                @Override
                public void run() {
                    showInputPromoInternal();
                }
            },  new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activity,
                            activity.getString(R.string.need_internet_connection),
                            Toast.LENGTH_LONG).show();
                }
            });
        } else {
            showInputPromoInternal();
        }
    }

    public void savePromoCode(String promo) {
        propertiesManager.getPromoId();
        Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public void validatePromoCode(final String promoCode, final Runnable validPromoCode,
                                  final Runnable invalidPromoCode) {
        // A code equal to the user's own promo id, or an empty code, is rejected; for any other
        // code neither callback runs.
        if (propertiesManager.getPromoId().equals(promoCode) || promoCode.isEmpty()) {
            invalidPromoCode.run();
        }
    }

    /**
     * Adds 1000 to the numeric code, maps each decimal digit through the fixed table and parses
     * the result, which drops leading zeros. For code 5, 1005 gives the digits 1, 0, 0, 5, which
     * map to 9, 5, 5, 0, so the result is 9550; code 4000 gives 5000, then 0555, then 555. A
     * non-numeric code throws NumberFormatException.
     */
    private String GeneratePromoCode(String code) {
        HashMap<Integer, Integer> clihers = new HashMap<>();
        clihers.put(0, 5);
        clihers.put(1, 9);
        clihers.put(2, 8);
        clihers.put(3, 4);
        clihers.put(4, 6);
        clihers.put(5, 0);
        clihers.put(6, 1);
        clihers.put(7, 3);
        clihers.put(8, 2);
        clihers.put(9, 7);
        String codeString = String.valueOf(Integer.parseInt(code) + 1000);
        String result = "";
        for (int i = 0; i < codeString.length(); i++) {
            Integer cliherPromoCode = clihers.get(Integer.parseInt(codeString.substring(i, i + 1)));
            result += String.valueOf(cliherPromoCode);
        }
        result = String.valueOf(Integer.parseInt(result));
        return result;
    }

    public void loadPromoInfos(String promoCode) {
    }

    private void initListenPromo(String promoCode) {
    }

    public boolean needShowPromo() {
        return false;
    }

    /**
     * Pressing Yes shares the app text with this promo id; No and the checkbox do nothing.
     */
    private void showPromoInfo() {
        String promoId = propertiesManager.getPromoId();
        SendPromoFragment sendPromoFragment = new SendPromoFragment();
        sendPromoFragment.setPromoCode(promoId);
        sendPromoFragment.setEventListner(new QuestionEventListner() {
            @Override
            public void onYesPressed() {
                Helper.shareAppWithPromo(activity, promoId);
            }

            @Override
            public void onNoPressed() {
            }

            @Override
            public void onDoNotShowChanged(boolean value) {
            }
        });
        sendPromoFragment.show(activity.getFragmentManager(), "datePicker");
    }

    /**
     * The input dialog receives this helper so that it can call back into it.
     */
    private void showInputPromoInternal() {
        InputPromoFragment inputPromoFragment = new InputPromoFragment();
        inputPromoFragment.setPromoHelper(this);
        inputPromoFragment.show(activity.getFragmentManager(), "datePicker");
    }

    /**
     * Extends from whichever is later, now or the stored end date. With 3 days left and 7 days
     * added, the new end is 10 days from now; with an expired period it is 7 days from now.
     */
    private void incrisePremiumPeriod(int periodDaysCount) {
        Date premiumPeriod = propertiesManager.getPremiumPeriod();
        Calendar calendar = Calendar.getInstance();
        if (premiumPeriod.compareTo(new Date()) < 0) {
            calendar.setTime(new Date());
        } else {
            calendar.setTime(premiumPeriod);
        }
        calendar.add(Calendar.DATE, periodDaysCount);
        propertiesManager.savePremiumPeriod(calendar.getTime());
    }
}
