/*
 * Builds the baby selection panel, with one checkbox row per stored baby kept in sync with the
 * selected set held by ParamsProvider. drawBabies reads the list from PropertiesManager and either
 * hides the panel or rebuilds its rows. Each row carries its BabyData as the checkbox tag, so a
 * toggle adds or removes that exact object.
 */
package com.b1010.babymoments.helpers;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.b1010.babymoments.ParamsProvider;
import com.b1010.babymoments.R;
import com.b1010.babymoments.data.BabyData;
import com.b1010.babymoments.managers.PropertiesManager;

import java.util.List;

public class BabyUIHelper {
    private PropertiesManager propertiesManager;
    private FrameLayout babiesLayout;
    private Activity activity;
    private LinearLayout babyCheckLinearLayout;
    private ParamsProvider paramsProvider;
    /**
     * Layout resource inflated for every row; it must contain babyCheckBox and babyTextView.
     */
    int childLayout;

    public BabyUIHelper(PropertiesManager propertiesManager, FrameLayout babiesLayout, Activity activity, LinearLayout babyCheckLinearLayout, ParamsProvider paramsProvider, int childLayout)
    {
        this.propertiesManager = propertiesManager;
        this.babiesLayout = babiesLayout;
        this.activity = activity;
        this.babyCheckLinearLayout = babyCheckLinearLayout;
        this.paramsProvider = paramsProvider;
        this.childLayout = childLayout;
    }

    public void drawBabies() {

        List<BabyData> lstBabyData = propertiesManager.getBabyDatas();
        int babyCount = lstBabyData.size();
        // With zero or one baby there is nothing to choose, so the panel is hidden. A single baby
        // is selected automatically only if nothing is selected yet. With no babies the selection
        // is left as it is.
        if (babyCount < 2) {
            if (lstBabyData.size() > 0) {
                if (paramsProvider.getSelectedBabies().size() == 0) {
                    paramsProvider.selectedBabiesAdd(lstBabyData.get(0));
                }
            }
            babiesLayout.setVisibility(View.INVISIBLE);
        } else {
            babiesLayout.setVisibility(View.VISIBLE);
            LayoutInflater inflater = activity.getLayoutInflater();
            // Clears rows from an earlier call, so redrawing does not duplicate checkboxes.
            babyCheckLinearLayout.removeAllViewsInLayout();

            // рисование чекбоксов
            for (int i = 0; i < lstBabyData.size(); i++) {
                BabyData babyData = lstBabyData.get(i);
                DrawBaby(inflater, babyData);

            }
        }
    }

    private void DrawBaby (LayoutInflater inflater, BabyData babyData)
    {
        View view = getBabyView(inflater, babyData);
        babyCheckLinearLayout.addView(view);
    }

    @NonNull
    private View getBabyView(LayoutInflater inflater, BabyData bd) {
        // Inflated against the row container without attaching, so the row gets layout params of
        // that container's type, which the width line below then changes.
        View view = inflater.inflate(childLayout, babyCheckLinearLayout, false);
        CheckBox checkBox = (CheckBox) view.findViewById(R.id.babyCheckBox);
        if (paramsProvider.getSelectedBabies().contains(bd)) {
            // Checked before the listener is set, so restoring the state does not add the baby to
            // the selection a second time.
            checkBox.setChecked(true);
        }
        TextView textView = (TextView) view.findViewById(R.id.babyTextView);
        checkBox.setTag(bd);
        textView.setText(bd.getName());
        view.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;

        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    paramsProvider.selectedBabiesAdd((BabyData) buttonView.getTag());
                } else {
                    paramsProvider.selectedBabiesRemove((BabyData) buttonView.getTag());
                }
            }
        });
        return view;
    }
}
