/*
 * Shows a panel with a title, a jump button and a continue text, inflating its layout into itself
 * and forwarding the two clicks to one JumpAppListener. The title text is read from configuration
 * once, at construction. Colors are applied only when applyTheme is called, so a host calls it
 * after creation and again when the reader theme changes. Clicks made while no listener is set are
 * ignored.
 */
package com.lanrera.zxbook.reader.purchase;

import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.config.Config;
import com.lanrera.zxbook.base.img.ImageUtils;
import com.lanrera.zxbook.reader.config.ReadingConfig;
import com.lanrera.zxbook.reader.theme.ReaderTheme2;

public class PurchaseJumpAppView extends FrameLayout {

    TextView titleView;
    Button jumpButton;
    TextView continueView;
    ViewGroup rootView;
    View topView;
    View bottomView;
    JumpAppListener listener;

    public PurchaseJumpAppView(@NonNull Context context) {
        super(context);
        initView(context);
    }

    public PurchaseJumpAppView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public PurchaseJumpAppView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public PurchaseJumpAppView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    /**
     * All constructors end here. inflate attaches view_jump_app to this FrameLayout and returns
     * this view itself, so rootView is this instance and the findViewById calls search the
     * inflated children.
     */
    private void initView(Context context) {
        rootView = (ViewGroup) inflate(context, R.layout.view_jump_app, this);
        titleView = findViewById(R.id.title);
        continueView = findViewById(R.id.tv_continue);
        jumpButton = findViewById(R.id.jump);

        topView = findViewById(R.id.top_view);
        bottomView = findViewById(R.id.bottom_view);

        // The title is taken from the Config value at creation time, so an existing view does not
        // pick up later config changes.
        titleView.setText(Config.CLIENT_READ_WAKE_APP_DESC.getValue());
        jumpButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time, so it may be set or replaced after
                // construction.
                if (listener != null) {
                    listener.onJumpClick();
                }
            }
        });
        continueView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onContinueClick();
                }
            }
        });
    }

    /**
     * Reads the current reader theme. The title gets the popup text color, the jump button gets
     * the theme color, and the top and bottom strips are tinted with the purchase background
     * color.
     */
    public void applyTheme() {
        ReaderTheme2 themeStyle = ReadingConfig.getInstance().getThemeStyle();
        titleView.setTextColor(themeStyle.getPopupTextColor());
        ImageUtils.setViewTintColor(jumpButton, themeStyle.getThemeColor());

        ImageUtils.setViewTintColor(topView, themeStyle.getPurchaseBackgroundColor());
        ImageUtils.setViewTintColor(bottomView, themeStyle.getPurchaseBackgroundColor());
    }

    public void setOnJumpAppViewClickListener(JumpAppListener listener) {
        this.listener = listener;
    }

    /**
     * Receives the two actions of this panel. PurchaseView passes its PurchaseClickListener here,
     * so that type provides both methods.
     */
    public interface JumpAppListener {

        void onJumpClick();

        void onContinueClick();
    }
}
