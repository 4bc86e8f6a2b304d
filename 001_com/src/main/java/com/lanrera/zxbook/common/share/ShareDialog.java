/*
 * Bottom dialog that shows the share platforms in a single-row grid and reports the chosen one to
 * a SharePlatformCallback. The items come from ShareManager.buildShareItems when the dialog is
 * created. A click first checks the network, then looks up the item by its position and passes its
 * platform to the callback.
 */
package com.lanrera.zxbook.common.share;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.lanrera.android.util.NetworkUtil;
import com.lanrera.android.util.ToastUtil;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.ItemAdapter;
import com.lanrera.zxbook.base.arch.ItemClickListener;
import com.lanrera.zxbook.base.arch.ViewHolderFactory;
import com.lanrera.zxbook.utils.ScreenUtil;

import java.util.List;

public class ShareDialog extends Dialog {

    private ItemAdapter adapter;
    private RecyclerView recyclerView;
    private List<ShareItem> items;
    /**
     * Can be set before or after the dialog is shown, since it is only read at click time. While
     * it is null, clicks do nothing beyond the network check.
     */
    private SharePlatformCallback listener;

    public void setListener(SharePlatformCallback listener) {
        this.listener = listener;
    }

    public ShareDialog(@NonNull Context context) {
        super(context, R.style.CommonDialogTheme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_layout);
        // Anchors the window to the bottom edge and stretches it to the full screen width.
        Window window = getWindow();
        if (window != null) {
            final WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.gravity = Gravity.BOTTOM;
            attributes.width = ScreenUtil.getScreenWidth(getContext());
            window.setAttributes(attributes);
        }
        recyclerView = findViewById(R.id.recyclerView);
        // The holder class must be registered before the adapter binds any ShareItem rows.
        ViewHolderFactory.getInstance().register(ShareItem.class, R.layout.item_share, ShareItemHolder.class);
        items = ShareManager.getInstance().buildShareItems();
        // The span count equals the item count, so all four platforms from buildShareItems sit in
        // one row.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), items.size()));
        adapter = new ItemAdapter();
        adapter.setItems(items);
        recyclerView.setAdapter(adapter);
        adapter.setItemClickListener(new ItemClickListener() {
            @Override
            public void onItemAction(ItemAction action, Object object, int position) {
                if (action.equals(ItemAction.ACTION_ITEM_CLICK)) {
                    // When offline, a click shows a toast and never reaches the callback.
                    if (!NetworkUtil.isNetworkAvailable(getContext())) {
                        ToastUtil.showShortToast(R.string.network_unavailable);
                        return;
                    }
                    ShareItem shareItem = items.get(position);
                    if (ShareDialog.this.listener != null) {
                        ShareDialog.this.listener.onPlatformSelected(shareItem.platform);
                    }
                }
            }
        });
    }
}
