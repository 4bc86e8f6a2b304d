/*
 * Shared base for the sync pages: it finds the common views and wires an adapter over the items
 * list, plus a retry action that reloads data. Subclasses supply the click listener and the
 * loading logic, and they may override the adapter and title bar hooks.
 */
package com.lanrera.zxbook.user.shelf.sync;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.BaseActivity;
import com.lanrera.zxbook.base.arch.ArchItem;
import com.lanrera.zxbook.base.arch.ItemAdapter;
import com.lanrera.zxbook.base.arch.ItemClickListener;
import com.lanrera.zxbook.view.CommonTitleView;
import com.lanrera.zxbook.view.StateLayout;

import java.util.ArrayList;

public abstract class SyncBaseActivity extends BaseActivity {
    protected RecyclerView recyclerView;
    protected CommonTitleView titleBar;
    protected TextView descView;
    /**
     * Left unset here; each subclass finds its own button in initViews after calling super.
     */
    TextView actionButton;
    StateLayout stateLayout;
    protected TextView summaryView;
    /**
     * Rows the subclass loads, kept beside the adapter so subclasses can scan or edit them.
     */
    ArrayList<ArchItem> items = new ArrayList<>();
    ItemAdapter adapter;

    @Override
    public void initViews(Bundle savedInstanceState) {
        titleBar = findViewById(R.id.top_bar);
        descView = findViewById(R.id.tv_desc);
        summaryView = findViewById(R.id.tv_summary);
        recyclerView = findViewById(android.R.id.list);
        stateLayout = findViewById(R.id.state_layout);
        // Retry drops the error view and then calls the subclass's loadData again.
        stateLayout.setOnRetryClickListener(() -> {
            stateLayout.removeErrorView();
            loadData();
        });
        initTitleBar();
        descView.setText(getResources().getString(R.string.sync_desc));
        // The adapter is created before its listener is attached, and createListener is a subclass
        // hook called during this base setup.
        adapter = createAdapter();
        adapter.setItemClickListener(createListener());
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    ItemAdapter createAdapter() {
        return new ItemAdapter();
    }

    protected void initTitleBar() {
        titleBar.setBackListener(v -> {
            onBackPressed();
        });
    }


    @NonNull
    protected abstract ItemClickListener createListener();

    protected abstract void loadData();
}
