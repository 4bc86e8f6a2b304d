/*
 * A generic host screen that shows one fragment, chosen by the linkUrl extra. The static starters
 * put a title and a fixed path into the intent. initViews copies both into the fragment's
 * arguments and maps the path to the history, folder-detail or folder-select fragment.
 */
package com.lanrera.zxbook.book.history;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.BaseFragment;
import com.lanrera.zxbook.book.shelf.FolderFragment;
import com.lanrera.zxbook.book.shelf.SelectFolderFragment;
import com.lanrera.zxbook.widget.swipeback.SwipeBackActivity;

public class EmptyActivity extends SwipeBackActivity {

    public static void startHistory(Context context, String title){
        Intent starter = new Intent(context,EmptyActivity.class);
        starter.putExtra("title",title);
        starter.putExtra("linkUrl","/open_history");
        context.startActivity(starter);
    }

    public static void startGroupDetail(Activity context,String title){
        Intent starter = new Intent(context,EmptyActivity.class);
        starter.putExtra("title",title);
        starter.putExtra("linkUrl","/group_detail");
        context.startActivity(starter);
    }

    /**
     * Started through the parent fragment, so the result is delivered to that fragment's
     * onActivityResult with requestCode.
     */
    public static void startGroupSelect(Activity context, Fragment parent,String title,int requestCode){
        Intent starter = new Intent(context,EmptyActivity.class);
        starter.putExtra("title",title);
        starter.putExtra("linkUrl","/group_select");
        parent.startActivityForResult(starter,requestCode);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_empty;
    }

    @Override
    public void initData() {
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        Intent intent = getIntent();
        if(intent != null){
            String linkUrl = intent.getStringExtra("linkUrl");
            String title = intent.getStringExtra("title");
            Bundle args = new Bundle();
            args.putString("linkUrl",linkUrl);
            args.putString("title",title);
            // An empty or unknown path leaves this null, and the container stays empty.
            BaseFragment fragment = null;
            if(!TextUtils.isEmpty(linkUrl)){
                // For these values the whole string is already a path, so getPath returns it
                // unchanged, e.g. "/open_history".
                String path = Uri.parse(linkUrl).getPath();
                if(path != null){
                    switch (path){
                        case "/open_history":
                            fragment = BaseFragment.createFragment(args, HistoryFragment.class);
                            break;
                        case "/group_detail":
                            fragment = BaseFragment.createFragment(args, FolderFragment.class);
                            break;
                        case "/group_select":
                            fragment = BaseFragment.createFragment(args, SelectFolderFragment.class);
                            break;
                    }
                }
            }

            // After recreation the framework restores the previous fragment into the container, so
            // this check keeps a second copy from being added.
            if(fragment != null && getSupportFragmentManager().findFragmentById(R.id.container) == null){
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.add(R.id.container,fragment);
                // Allows the commit even if state was already saved, instead of throwing
                // IllegalStateException; the transaction can then be lost.
                transaction.commitAllowingStateLoss();
            }
        }
    }
}
