/*
 * Builds and shows a themed dialog from one shared layout with an optional title, message,
 * checkbox hint, positive and negative buttons and item list. Builder collects the settings.
 * create() makes a Dialog from the activity and theme, the private constructor inflates the layout
 * and binds its views, and apply() shows or hides each panel from the builder's values and wires
 * clicks to the builder's single DialogInterface.OnClickListener. show() then displays the dialog
 * and applies the stored gravity and width to its window, so apply must run before show.
 * ColorListAdapter colours list rows by position.
 */
package com.lanrera.zxbook.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.annotation.StyleRes;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.utils.ScreenUtil;

/**
 * 通用dialog
 */

public class CommonDialog {
    Dialog dialog;
    Context context;
    int gravity;
    View.OnClickListener clickListener;
    private LinearLayout parentPanel;
    private LinearLayout topPanel;
    private TextView titleView;
    private LinearLayout contentPanel;
    private TextView messageView;
    private LinearLayout hintPanel;
    private TextView hintView;
    private LinearLayout listPanel;
    private LinearLayout buttonPanel;
    private TextView positiveButton;
    private TextView negativeButton;
    private CheckBox checkBox;

    /**
     * The layout must be set before bindViews, because the lookups search the dialog's content.
     * context is the builder's themed wrapper, and it is used for the list and for dimension
     * lookups.
     */
    private CommonDialog(Dialog dialog, Context context) {
        this.dialog = dialog;
        this.context = context;
        dialog.setContentView(R.layout.common_dialog);
        bindViews();
    }

    public Dialog showDialog() {
        return show();
    }

    /**
     * The window is made as wide as the screen, while applyWidth narrows the inner panel for
     * centred dialogs. A Gravity.CENTER dialog therefore shows a card dialog_width_v6 pixels wide,
     * and any other gravity, such as Gravity.BOTTOM, fills the full width. gravity is the value
     * copied from the builder in apply.
     */
    public Dialog show() {
        dialog.show();
        Window window = dialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.gravity = gravity;
            applyWidth(gravity);
            params.width = ScreenUtil.getScreenWidth(dialog.getContext());
            window.setAttributes(params);
        }
        return dialog;
    }

    /**
     * Changes the panel's existing layout params object in place rather than setting a new one.
     */
    private void applyWidth(int gravity) {
        ViewGroup.LayoutParams params = parentPanel.getLayoutParams();
        if (gravity == Gravity.CENTER) {
            params.width = context.getResources().getDimensionPixelOffset(R.dimen.dialog_width_v6);
        } else {
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        }
    }

    private void bindViews() {
        parentPanel = findView(R.id.parentPanel);
        topPanel = findView(R.id.topPanel);
        titleView = findView(R.id.title);
        contentPanel = findView(R.id.contentPanel);
        messageView = findView(R.id.message);
        hintPanel = findView(R.id.hintPanel);
        hintView = findView(R.id.hint);
        listPanel = findView(R.id.listPanel);
        buttonPanel = findView(R.id.buttonPanel);
        positiveButton = findView(android.R.id.button1);
        negativeButton = findView(android.R.id.button2);
        checkBox = findView(R.id.checkbox);
    }

    /**
     * Fills every panel from the builder and copies gravity and the two cancel flags onto the
     * dialog. The stored lambda maps the checkbox to BUTTON3, positive to BUTTON1 and negative to
     * BUTTON2, the same codes the per-view listeners set below pass on.
     */
    private void apply(final Builder b) {
        clickListener = view -> {
            if (b.clickListener == null || view == null) {
                return;
            }
            if (view == checkBox) {
                b.clickListener.onClick(dialog, DialogInterface.BUTTON3);
            } else if (view == positiveButton) {
                b.clickListener.onClick(dialog, DialogInterface.BUTTON1);
            } else if (view == negativeButton) {
                b.clickListener.onClick(dialog, DialogInterface.BUTTON2);
            }
        };
        // Each setup step hides its panel when the builder left it empty, so with only a message
        // set, the title, hint and button panels end up gone and nothing is added to the list
        // panel.
        setupTitle(b);
        setupMessage(b);
        setupCheckBox(b);
        setupButtons(b);
        setupList(b);
        //gravity
        gravity = b.gravity;

        dialog.setCancelable(b.cancelable);
        dialog.setCanceledOnTouchOutside(b.canceledOnTouchOutside);
    }

    private void setupList(final Builder b) {
        if (b.items != null) {
            ListView listView = new ListView(context);
            listView.setAdapter(new ColorListAdapter(context, R.layout.item_dialog_list, R.id.text, b.items, b.itemColors));
            // List clicks pass the row position as which, counting from 0, while button clicks
            // pass the negative DialogInterface constants (BUTTON1 is -1, BUTTON2 is -2, BUTTON3
            // is -3). One listener can therefore tell rows from buttons; tapping the third row
            // delivers 2.
            listView.setOnItemClickListener((parent, view, which, id) -> {
                if (b.clickListener != null) {
                    b.clickListener.onClick(dialog, which);
                }
            });
            // Divider and selector are cleared so that rows draw without separators and with a
            // transparent press highlight.
            listView.setDivider(null);
            listView.setSelector(R.color.transparent);
            listPanel.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    /**
     * A null or empty text hides its button, and when both are hidden the whole button panel goes.
     * None of the handlers set here dismisses the dialog, so the builder's listener has to do that
     * if wanted.
     */
    private void setupButtons(final Builder b) {
        final boolean positiveHidden = TextUtils.isEmpty(b.positiveText);
        final boolean negativeHidden = TextUtils.isEmpty(b.negativeText);
        if (positiveHidden && negativeHidden) {
            buttonPanel.setVisibility(View.GONE);
        } else {
            if (positiveHidden) {
                positiveButton.setVisibility(View.GONE);
            } else {
                positiveButton.setVisibility(View.VISIBLE);
                positiveButton.setText(b.positiveText);
                // Without a colour, the button keeps the text colour from the layout.
                if (b.positiveColor != null) {
                    positiveButton.setTextColor(b.positiveColor);
                }
                positiveButton.setOnClickListener(view -> {
                    if (b.clickListener != null) {
                        b.clickListener.onClick(dialog, DialogInterface.BUTTON1);
                    }
                });
            }
            if (negativeHidden) {
                negativeButton.setVisibility(View.GONE);
            } else {
                negativeButton.setVisibility(View.VISIBLE);
                negativeButton.setText(b.negativeText);
                if (b.negativeColor != null) {
                    negativeButton.setTextColor(b.negativeColor);
                }
                negativeButton.setOnClickListener(view -> {
                    if (b.clickListener != null) {
                        b.clickListener.onClick(dialog, DialogInterface.BUTTON2);
                    }
                });
            }
        }
    }

    /**
     * The checkbox lives in the hint panel and is set up only when hint text exists. A tap sends
     * BUTTON3 to the click listener, and the separate checked listener receives the new state.
     */
    private void setupCheckBox(final Builder b) {
        if (TextUtils.isEmpty(b.hint)) {
            hintPanel.setVisibility(View.GONE);
        } else {
            hintPanel.setVisibility(View.VISIBLE);
            hintView.setText(b.hint);
            checkBox.setChecked(b.checked);
            checkBox.setOnClickListener(view -> {
                if (b.clickListener != null) {
                    b.clickListener.onClick(dialog, DialogInterface.BUTTON3);
                }
            });
            checkBox.setOnCheckedChangeListener(b.checkedListener);
        }
    }

    private void setupMessage(final Builder b) {
        if (TextUtils.isEmpty(b.message)) {
            contentPanel.setVisibility(View.GONE);
        } else {
            contentPanel.setVisibility(View.VISIBLE);
            messageView.setText(b.message);
            if (b.messageColor != null) {
                messageView.setTextColor(b.messageColor);
            }
            // Message text is 16 sp when there is no negative button and 14 sp otherwise; for
            // example, a message with only an OK button gets 16.
            if (TextUtils.isEmpty(b.negativeText)) {
                messageView.setTextSize(16);
            } else {
                messageView.setTextSize(14);
            }
        }
    }

    private void setupTitle(final Builder b) {
        if (TextUtils.isEmpty(b.title)) {
            topPanel.setVisibility(View.GONE);
        } else {
            topPanel.setVisibility(View.VISIBLE);
            titleView.setText(b.title);
        }
    }

    /**
     * Generic lookup with an unchecked cast: a view of the wrong type fails with
     * ClassCastException where the result is assigned, and an id absent from the layout yields
     * null.
     */
    public <T extends View> T findView(int id) {
        return dialog.findViewById(id);
    }

    /**
     * Collects settings in package-visible fields that apply() reads directly. Unset text fields
     * stay null, which the setup methods treat as empty. gravity, cancelable and
     * canceledOnTouchOutside default to Gravity.CENTER, true and true.
     */
    public static class Builder {
        String title;
        String message;
        ColorStateList messageColor;
        String hint;
        boolean checked;
        DialogInterface.OnClickListener clickListener;
        CompoundButton.OnCheckedChangeListener checkedListener;
        String positiveText;
        String negativeText;
        ColorStateList positiveColor;
        ColorStateList negativeColor;
        CharSequence[] items;
        ColorStateList[] itemColors;
        int gravity = Gravity.CENTER;
        boolean cancelable = true;
        boolean canceledOnTouchOutside = true;
        @StyleRes
        int themeResId;
        private Context themedContext;
        private Activity activity;
        private Dialog dialog;

        /**
         * String lookups and the CommonDialog's context use a ContextThemeWrapper over the
         * activity, while create() builds the Dialog itself from the activity and the same theme
         * id.
         */
        public Builder(Activity activity, @StyleRes int theme) {
            this.activity = activity;
            this.themedContext = new ContextThemeWrapper(activity, theme);
            this.themeResId = theme;
        }

        public Builder(Activity activity) {
            this(activity, R.style.CommonDialogTheme);
        }

        public Builder setTitle(int titleId) {
            this.title = themedContext.getResources().getString(titleId);
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(int messageId) {
            this.message = themedContext.getString(messageId);
            return this;
        }

        /**
         * Takes a packed ARGB colour value, not a colour resource id; the same holds for the
         * positive, negative and item colour setters.
         */
        public Builder setMessageColor(int color) {
            this.messageColor = ColorStateList.valueOf(color);
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setPositiveButton(@StringRes int textId) {
            this.positiveText = themedContext.getString(textId);
            return this;
        }

        public Builder setPositiveText(String text) {
            this.positiveText = text;
            return this;
        }

        public Builder setNegativeButton(@StringRes int textId) {
            this.negativeText = themedContext.getString(textId);
            return this;
        }

        public Builder setNegativeText(String text) {
            this.negativeText = text;
            return this;
        }

        public Builder setPositiveColor(int color) {
            this.positiveColor = ColorStateList.valueOf(color);
            return this;
        }

        public Builder setNegativeColor(int color) {
            this.negativeColor = ColorStateList.valueOf(color);
            return this;
        }

        public Builder setPositiveText(@StringRes int textId) {
            return setPositiveButton(textId);
        }

        public Builder setNegativeText(@StringRes int textId) {
            return setNegativeButton(textId);
        }

        /**
         * Same as setPositiveColor; setAccentColor below is another alias for it.
         */
        public Builder setPositiveTextColor(int color) {
            return setPositiveColor(color);
        }

        public Builder setAccentColor(int color) {
            return setPositiveColor(color);
        }

        public Builder setOnClickListener(DialogInterface.OnClickListener listener) {
            this.clickListener = listener;
            return this;
        }

        public Builder setItems(CharSequence[] items) {
            this.items = items;
            return this;
        }

        /**
         * Each colour is wrapped in a single-state ColorStateList at the same index as its item; a
         * null array throws NullPointerException.
         */
        public Builder setItemColors(int[] itemColors) {
            this.itemColors = new ColorStateList[itemColors.length];
            for (int i = 0; i < itemColors.length; i++) {
                this.itemColors[i] = ColorStateList.valueOf(itemColors[i]);
            }
            return this;
        }

        public Builder setCanceledOnTouchOutside(boolean cancel) {
            this.canceledOnTouchOutside = cancel;
            return this;
        }

        public Builder setGravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        /**
         * Every call makes a new Dialog and CommonDialog and replaces the builder's dialog field,
         * so calling show() twice yields two separate dialogs.
         */
        public CommonDialog create() {
            dialog = new Dialog(activity, themeResId);
            CommonDialog ed = new CommonDialog(dialog, themedContext);
            ed.apply(this);
            return ed;
        }

        public Dialog show() {
            return create().show();
        }
    }

    /**
     * ArrayAdapter places each row's text into the view with textViewResourceId; this subclass
     * only recolours that same view.
     */
    public static class ColorListAdapter extends ArrayAdapter<CharSequence> {
        int textViewId;
        ColorStateList[] itemColors;

        public ColorListAdapter(@NonNull Context context, int resource, int textViewResourceId, @NonNull CharSequence[] objects, @Nullable ColorStateList[] itemColors) {
            super(context, resource, textViewResourceId, objects);
            this.textViewId = textViewResourceId;
            this.itemColors = itemColors;
        }

        @Override
        @NonNull
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            View view = super.getView(position, convertView, parent);
            // A null or empty colour array leaves the layout's text colour. With two colours and
            // four rows, rows 2 and 3 both take colour 1.
            if (itemColors != null && itemColors.length > 0) {
                // items beyond the color list reuse the last color
                TextView textView = view.findViewById(textViewId);
                textView.setTextColor(itemColors[position >= itemColors.length ? itemColors.length - 1 : position]);
            }
            return view;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }
    }

}
