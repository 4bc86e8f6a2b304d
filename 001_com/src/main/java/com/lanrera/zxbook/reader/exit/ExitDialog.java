/*
 * Dialog fragment for one exit window. showDialog stores the window and shows the fragment.
 * onCreateView then chooses a recharge-welfare view or a tips view by the window's rechargeable
 * flag, gives it the data and the controller as click listener, and binds it.
 */
package com.lanrera.zxbook.reader.exit;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanrera.zxbook.R;

/**
 * The exit window: a recharge-welfare view for a rechargeable window, a tips view otherwise. Its
 * clicks go to the controller.
 */
public class ExitDialog extends BaseDialogFragment {
    /**
     * Held only in a field; when it is null, onCreate dismisses and onCreateView returns no view.
     */
    private ExitWindowData window;
    private ExitController controller;

    public static ExitDialog showDialog(FragmentManager manager, ExitWindowData window) {
        ExitDialog dialog = new ExitDialog();
        dialog.window = window;
        dialog.show(manager, "reader_exit");
        return dialog;
    }

    /**
     * Call before the view is created: onCreateView hands the controller to the exit view only
     * then, so a later call doesn't reach it.
     */
    public void setController(ExitController controller) {
        this.controller = controller;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.CommonDialogTheme);
        if (window == null) {
            dismiss();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (window == null) {
            return null;
        }
        BaseExitView exitView = window.rechargeable ? new RechargeWelfareView() : new ExitTipsView();
        View view = inflater.inflate(exitView.getLayoutId(), container, false);
        exitView.setData(window);
        exitView.setListener(controller);
        exitView.bindView(view);
        return view;
    }
}
