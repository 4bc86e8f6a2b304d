/*
 * Opens a book's table of contents as a swipe-back screen that hosts CatalogFragment. The static
 * start methods pack the book, chapter, theme, path, words and source values into the launch
 * intent. onCreate copies them into fields, and initViews forwards them under the same keys as the
 * fragment's arguments. The title bar's back control finishes the activity.
 */
package com.lanrera.zxbook.book.catalog;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.BaseFragment;
import com.lanrera.zxbook.view.CommonTitleView;
import com.lanrera.zxbook.widget.swipeback.SwipeBackActivity;

/**
 *  目录Activity
 */
public class CatalogActivity extends SwipeBackActivity {
    /**
     * Filled from the intent in onCreate and passed unchanged to the fragment in initViews.
     */
    private long bookId;
    private long chapterId;
    private String bookName;
    private int source;
    private int catalogTheme;
    private String path;
    private int words;

    public static void start(Context context, long bookId, String bookName, long chapterId, int catalogTheme, int from) {
        // Passes a null path and zero words, so the fragment's path check sends it to the remote
        // catalog load.
        startWithPath(context, bookId, bookName, chapterId, catalogTheme, null, 0, from);
    }

    public static void startWithPath(Context context, long bookId, String bookName, long chapterId, int catalogTheme, String path, int words, int from) {
        // The extra keys must match the reads in onCreate and the argument keys in initViews, or
        // values fall back to their defaults.
        Intent intent = new Intent(context, CatalogActivity.class);
        intent.putExtra("bookId", bookId);
        intent.putExtra("chapterId", chapterId);
        intent.putExtra("bookName", bookName);
        intent.putExtra("catalogTheme", catalogTheme);
        intent.putExtra("path", path);
        intent.putExtra("words", words);
        intent.putExtra("source", from);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        Intent intent = getIntent();
        bookId = intent.getLongExtra("bookId", 0);
        // A missing chapterId becomes -1 and a missing catalogTheme becomes 1, so the fragment
        // uses the configured reader theme rather than the day theme.
        chapterId = intent.getLongExtra("chapterId", -1);
        bookName = intent.getStringExtra("bookName");
        source = intent.getIntExtra("source", 0);
        catalogTheme = intent.getIntExtra("catalogTheme", 1);
        path = intent.getStringExtra("path");
        words = intent.getIntExtra("words",0);
        // The fields are set before super.onCreate, so they are already filled for anything the
        // base class runs from inside onCreate.
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.catalog_activity;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        CommonTitleView titleView = findViewById(R.id.title_view);
        titleView.setBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        Bundle arguments = new Bundle();
        arguments.putLong("bookId", bookId);
        arguments.putLong("chapterId", chapterId);
        arguments.putString("bookName", bookName);
        arguments.putInt("source", source);
        arguments.putInt("catalogTheme", catalogTheme);
        arguments.putString("path", path);
        arguments.putInt("words",words);
        // The argument keys here mirror the ones CatalogFragment.initViews reads back.
        CatalogFragment f = (CatalogFragment) BaseFragment.createFragment(arguments, CatalogFragment.class);
        // commitAllowingStateLoss does not throw when the state has already been saved; the
        // transaction may be lost if the activity is restored.
        getSupportFragmentManager().beginTransaction().add(R.id.root, f).commitAllowingStateLoss();
    }

    @Override
    public void onEmptyHook() {

    }
}
