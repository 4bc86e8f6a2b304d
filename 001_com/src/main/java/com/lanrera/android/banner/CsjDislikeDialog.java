/*
 * Supplies a custom dislike dialog for CSJ ads: its layout, the id of the list view the SDK fills,
 * and full-width layout params. Filter words are flattened to a single level at construction. The
 * confirm and cancel buttons forward to a DislikeListener that is set after construction, and they
 * do nothing while none is set.
 */
package com.lanrera.android.banner;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.FilterWord;
import com.bytedance.sdk.openadsdk.TTDislikeDialogAbstract;
import com.lanrera.android.csj.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义穿山甲的不喜欢弹窗，不喜欢内容简化显示
 */
public class CsjDislikeDialog extends TTDislikeDialogAbstract {

    /**
     * Holds only leaf words; any word with second options is replaced by its flattened options.
     */
    final List<FilterWord> filterWords;
    private DislikeListener listener;

    public CsjDislikeDialog(@NonNull Context context, List<FilterWord> filterWords) {
        super(context);
        this.filterWords = flattenWords(filterWords);
    }

    @Override
    public int getLayoutId() {
        return R.layout.csj_dislike_dialog;
    }

    @Override
    public int[] getTTDislikeListViewIds() {
        // The SDK is given btn_dislike as the view to hold its dislike list.
        return new int[]{R.id.btn_dislike};
    }

    @Override
    public ViewGroup.LayoutParams getLayoutParams() {
        return new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void setListener(DislikeListener listener) {
        this.listener = listener;
    }

    /**
     * 将层级词语展开成一层词语
     */
    private List<FilterWord> flattenWords(List<FilterWord> filterWords) {
        // Recursion handles any depth: A with options B and C, where C has option D, flattens to B
        // then D. A null list at any level contributes nothing, so a null input gives an empty
        // list.
        List<FilterWord> flatWords = new ArrayList<>();
        if (filterWords != null) {
            for (FilterWord filterWord : filterWords) {
                if (filterWord.hasSecondOptions()) {
                    flatWords.addAll(flattenWords(filterWord.getOptions()));
                } else {
                    flatWords.add(filterWord);
                }
            }
        }
        return flatWords;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both buttons must exist in csj_dislike_dialog, or setOnClickListener throws on a null
        // view.
        TextView confirm = findViewById(R.id.btn_confirm);
        TextView cancel = findViewById(R.id.btn_cancel);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener == null) {
                    return;
                }
                listener.onConfirm();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener == null) {
                    return;
                }
                listener.onCancel();
            }
        });
    }

    public interface DislikeListener {
        void onConfirm();

        void onCancel();
    }
}
