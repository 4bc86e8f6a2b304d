/*
 * Full-screen dialog fragment with a transparent window that shows the free-read welfare image and
 * the expiry time from the FreeReadInfoBean passed under the "bean" argument. Tapping the claim
 * button hands that bean to the ReceiveListener. Views are looked up in onCreateView and filled in
 * onViewCreated. If the argument bundle or the bean is missing, the dialog dismisses itself at
 * once. show and dismiss are overridden to work even after the host activity has saved its state.
 */
package com.lanrera.zxbook.reader.welfare;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrera.android.log.Logger2;
import com.lanrera.android.util.DateUtil;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.img.ImageUtils;

public class FreeReadFloatDialog extends DialogFragment {

    /**
     * The listener is not kept in the arguments, so a fragment recreated by the system has a null
     * listener and its claim button only dismisses.
     */
    private ReceiveListener listener;
    private ImageView welfareImage;
    private ImageView closeButton;
    private TextView addButton;
    private TextView timeText;

    private FreeReadInfoBean freeReadInfo;

    public interface ReceiveListener {
        void onReceive(FreeReadInfoBean freeReadInfo);
    }

    public void setListener(ReceiveListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This must run in onCreate, before the dialog is built, for the no-title style and theme
        // to apply.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.recommendDialog);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.layout_free_read_float_dialog, container, false);
        welfareImage = root.findViewById(R.id.img_welfare);
        closeButton = root.findViewById(R.id.iv_close);
        timeText = root.findViewById(R.id.tv_time);
        addButton = root.findViewById(R.id.tv_add);
        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The window is stretched to match the parent with a transparent background, so only the
        // layout's content shows over a 0.4 dim of what lies behind.
        Window window = getDialog().getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            params.dimAmount = 0.4F;
            window.setAttributes(params);
            window.setWindowAnimations(R.style.recommend_float_anmi_style);
        }
        // Touching outside does not close the dialog; the close and claim buttons and the back key
        // still do.
        getDialog().setCanceledOnTouchOutside(false);

        Bundle bundle = getArguments();
        if (bundle == null) {
            Logger2.error("FreeReadFloatDialog", "onViewCreated: args null!");
            dismiss();
            return;
        }
        FreeReadInfoBean freeReadInfo = bundle.getParcelable("bean");
        if (freeReadInfo == null) {
            Logger2.error("FreeReadFloatDialog", "onViewCreated: data null!!!");
            dismiss();
            return;
        }

        this.freeReadInfo = freeReadInfo;
        // Image and time share one try, so a null windowVo or windowContent skips both while the
        // buttons below are still wired. endTime is formatted as epoch milliseconds.
        try {
            String url = freeReadInfo.windowVo.windowContent.img;
            ImageUtils.loadUrl(welfareImage, url);
            String time = DateUtil.formatMillis(freeReadInfo.endTime, "yyyy年MM月dd日 HH:mm:ss");
            timeText.setText("有效期至:" + time);
        } catch (Exception e) {
            Logger2.error("FreeReadFloatDialog", "load view error : " + e);
        }

        // The listener is called before dismiss, with the bean read from the arguments.
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onReceive(freeReadInfo);
                }
                dismiss();
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // The fragment is added and committed with commitAllowingStateLoss instead of
        // DialogFragment's own show, so it does not throw after state is saved. The commit runs
        // asynchronously, so the dialog appears on a later frame.
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        ft.commitAllowingStateLoss();
    }

    @Override
    public void dismiss() {
        // Every dismiss, including those from onViewCreated and the buttons, goes through the
        // version that tolerates state loss.
        dismissAllowingStateLoss();
    }

}
