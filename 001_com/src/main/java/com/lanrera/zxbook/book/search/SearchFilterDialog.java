/*
 * Shows a full-screen dialog of three radio groups (pay type, update status and size) and turns
 * the checked buttons into filter strings. On confirm, onConfirm maps each group's checked button
 * ID to a string with optionToValue. It passes the three strings to the FilterListener given at
 * construction, dismisses the dialog, and then logs a stats event with the same values. A tap on
 * the window's content view dismisses the dialog without calling the listener.
 */
package com.lanrera.zxbook.book.search;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.stat.StatsUtils;

import java.util.HashMap;
import java.util.Map;

public class SearchFilterDialog extends Dialog {
    /**
     * Set only in the constructor and called once per confirm; a null listener makes onConfirm
     * throw before dismiss runs.
     */
    private FilterListener listener;
    private RadioGroup payGroup;
    private RadioGroup updateGroup;
    private RadioGroup sizeGroup;

    public SearchFilterDialog(@NonNull Context context, FilterListener listener) {
        super(context, R.style.AppTheme_Dialog_FullScreen_SearchFilter);
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_search_filter);

        // These lookups only work after setContentView. bindGroups then walks the size group, so
        // buttons inside its nested layouts respond to taps.
        sizeGroup = findViewById(R.id.rg_size);
        payGroup = findViewById(R.id.rg_pay_type);
        updateGroup = findViewById(R.id.rg_update_type);
        bindGroups();

        Window window = getWindow();
        if (window != null) {
            View contentView = window.findViewById(android.R.id.content);
            if (contentView != null) {
                // Only clicks that reach the root content view land here; a child view that
                // handles its own click, such as the confirm button, does not dismiss through this
                // path.
                contentView.setOnClickListener(v -> dismiss());
            }
        }
        findViewById(R.id.btn_confirm).setOnClickListener(this::onConfirm);
    }

    private void onConfirm(View view) {
        // getCheckedRadioButtonId returns -1 when nothing is checked. That value matches no branch
        // in optionToValue and becomes "".
        String pay = optionToValue(payGroup.getCheckedRadioButtonId());
        String update = optionToValue(updateGroup.getCheckedRadioButtonId());
        String size = optionToValue(sizeGroup.getCheckedRadioButtonId());
        // The listener runs before dismiss and before logging, so an exception from it leaves the
        // dialog open and logs nothing.
        listener.onFilterConfirm(pay, update, size);
        dismiss();
        StatsUtils.logEvent("click_search_result_filter_confirm", "search_result", buildParams(pay, update, size));
    }

    private Map<String, String> buildParams(String pay, String update, String size) {
        HashMap<String, String> params = new HashMap<>();
        params.put("pay", pay);
        params.put("update", update);
        // The size value is logged under the key "words", while the listener receives it as
        // wordCondition.
        params.put("words", size);
        return params;
    }

    @NonNull
    private String optionToValue(int id) {
        if (id == R.id.rb_pay_all) {
            return "";
        } else if (id == R.id.rb_pay) {
            return "need_pay";
        } else if (id == R.id.rb_free_charge) {
            return "free";
        } else if (id == R.id.rb_update_all) {
            return "";
        } else if (id == R.id.rb_updating) {
            return "updating";
        } else if (id == R.id.rb_finished) {
            return "finished";
        } else if (id == R.id.rb_size_all) {
            return "";
        } else if (id == R.id.rb_less_than_20w) {
            return "w2";
        } else if (id == R.id.rb_more_than_20w) {
            return "w23";
        } else if (id == R.id.rb_more_than_30w) {
            return "w35";
        } else if (id == R.id.rb_more_than_50w) {
            return "w51";
        } else if (id == R.id.rb_more_than_100w) {
            return "w120";
        } else if (id == R.id.rb_more_than_200w) {
            return "w200";
        }
        return "";
    }

    private void bindGroups() {
        // Only the size group goes through the manual wiring below.
        bindGroup(sizeGroup);
    }

    private void bindGroup(RadioGroup sizeGroup) {
        bindRadioButtons(sizeGroup, sizeGroup);
    }

    // radio buttons nested in sub-layouts are not handled by RadioGroup itself, so wire them up by hand
    private void bindRadioButtons(RadioGroup group, ViewGroup container) {
        // Depth-first walk: child layouts are searched recursively and every RadioButton found is
        // tied to the given group.
        int count = container.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = container.getChildAt(i);
            if (child instanceof ViewGroup) {
                bindRadioButtons(group, (ViewGroup) child);
            } else if (child instanceof RadioButton) {
                // group.check records the tapped ID, and that is the ID onConfirm later reads back
                // through getCheckedRadioButtonId.
                child.setOnClickListener(v -> group.check(v.getId()));
                // A button already checked in the layout is registered with the group, so it is
                // reported even if the user never taps.
                if (((RadioButton) child).isChecked()) {
                    group.check(child.getId());
                }
            }
        }
    }

    /**
     * All three arguments are non-null; an empty string means no filter for that field.
     */
    interface FilterListener {
        void onFilterConfirm(@NonNull String payType,
                             @NonNull String endStatus,
                             @NonNull String wordCondition);
    }
}
