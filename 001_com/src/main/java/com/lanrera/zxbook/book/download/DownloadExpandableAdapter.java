/*
 * Adapts a list of chapter groups to an Android ExpandableListView for batch downloading. Each
 * group row shows either a volume heading or a group title with a download or charge tip and a
 * three-state checkbox, and each child row shows one chapter's status. setData copies the groups
 * into an adapter-owned list, and getGroupView and getChildView reuse rows through holders stored
 * in view tags. Group checkbox clicks go to an OnGroupCheckListener, and expanding or collapsing a
 * group triggers a full rebind. DownloadGroup derives its aggregate state from each chapter's
 * isExpanded and isLocked flags.
 */
package com.lanrera.zxbook.book.download;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.book.catalog.ChapterItem;
import com.lanrera.zxbook.book.detail.BookDetailChargeBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 批量下载列表适配器
 */
public class DownloadExpandableAdapter extends BaseExpandableListAdapter {

    Context context;
    /**
     * Adapter-owned list filled by setData; it stays null until the first setData, and
     * getGroupCount reports zero groups while it is null.
     */
    List<DownloadGroup> groups;
    /**
     * Only its nullness is read here: while it is null, isChildSelectable returns false, so every
     * child checkbox is disabled and unchecked.
     */
    BookDetailChargeBean chargeBean;
    OnGroupCheckListener listener;
    /**
     * Queried while binding for each group's expanded state, and used by the group row click to
     * expand or collapse that group.
     */
    ExpandableListView listView;

    public DownloadExpandableAdapter(Context context, ExpandableListView listView) {
        this.context = context;
        this.listView = listView;
    }

    @Override
    public int getGroupCount() {
        return groups == null ? 0 : groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A null chapters list counts as no children, but groups itself must already have been set
        // through setData.
        List<ChapterItem> children = groups.get(groupPosition).chapters;
        return children == null ? 0 : children.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return groups.get(groupPosition).chapters.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids come from hashCode, and hasStableIds returns false, so the list view does not rely
        // on them to track rows across data changes.
        return getGroup(groupPosition).hashCode();
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return getChild(groupPosition, childPosition).hashCode();
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    /**
     * Copies the caller's groups into the internal list rather than keeping the caller's list, so
     * later edits to that list are not shown until setData runs again; a null argument leaves zero
     * groups.
     */
    public void setData(List<DownloadGroup> groups, BookDetailChargeBean chargeBean) {
        if (this.groups == null) {
            this.groups = new ArrayList<>();
        }

        this.chargeBean = chargeBean;
        this.groups.clear();
        if (groups != null) {
            this.groups.addAll(groups);
        }
        this.notifyDataSetChanged();
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View view;
        DownloadGroupHolder holder;
        // A new row is inflated and its holder stored in the tag; a recycled row reads the holder
        // back, so a recycled group view's tag must be a DownloadGroupHolder.
        if (convertView == null) {
            holder = createGroupHolder(context, groupPosition, isExpanded, parent);
            view = holder.itemView;
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (DownloadGroupHolder) view.getTag();
        }

        // Binding runs for new and recycled rows alike, because a recycled row still carries the
        // previous group's text, visibility and listeners.
        bindGroupView(holder, groupPosition, isExpanded, parent);
        return view;
    }

    private DownloadGroupHolder createGroupHolder(Context context, int groupPosition, boolean isExpanded, ViewGroup parent) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_download_group, parent, false);
        return new DownloadGroupHolder(itemView);
    }

    private void bindGroupView(DownloadGroupHolder holder, final int groupPosition, boolean isExpanded, ViewGroup parent) {
        final DownloadGroup group = (DownloadGroup) getGroup(groupPosition);
        final String name = group.title;
        holder.nameView.setText(name);
        // A volume row shows only the volume name and hides both containers, so it has no expand
        // click and no visible checkbox, though a checkbox listener is still attached below.
        if (group.isVolume) {
            //分卷行
            holder.volumeNameView.setVisibility(View.VISIBLE);
            holder.container.setVisibility(View.GONE);
            holder.rightContainer.setVisibility(View.GONE);
            holder.volumeNameView.setText(name);
        } else {
            //非分卷行
            holder.volumeNameView.setVisibility(View.GONE);//标题
            holder.container.setVisibility(View.VISIBLE);
            holder.rightContainer.setVisibility(View.VISIBLE);
            holder.tipView.setVisibility(View.VISIBLE);

            // An expanded group turns the arrow 90 degrees and hides the preview, since its
            // chapters appear below; a collapsed group shows the first chapter's summary as a
            // preview.
            if (listView.isGroupExpanded(groupPosition)) {
                holder.indicatorIcon.setRotation(90);
                holder.summaryView.setVisibility(View.GONE);
            } else {
                holder.indicatorIcon.setRotation(0);
                // An empty chapter list has no first chapter, so the preview is hidden instead of
                // read.
                boolean isSummaryVisible = group.chapters.size() > 0;
                if (isSummaryVisible) {
                    holder.summaryView.setVisibility(View.VISIBLE);
                    holder.summaryView.setText(group.chapters.get(0).getSummary());
                } else {
                    holder.summaryView.setVisibility(View.GONE);
                }
            }

            //tip文字
            if (group.isAllDownloaded()) {
                holder.tipView.setVisibility(View.VISIBLE);
                holder.tipView.setText(R.string.downloaded);
                holder.checkBox.setVisibility(View.GONE);

            } else if (group.getChargeType() == DownloadGroup.FREE) {
                holder.tipView.setVisibility(View.VISIBLE);
                holder.tipView.setText(R.string.free);
                holder.checkBox.setVisibility(View.VISIBLE);
                updateGroupCheckBox(holder.checkBox, group);

            } else if (group.getChargeType() == DownloadGroup.PART_FREE) {
                holder.tipView.setVisibility(View.VISIBLE);
                holder.tipView.setText(R.string.part_free);
                holder.checkBox.setVisibility(View.VISIBLE);
                updateGroupCheckBox(holder.checkBox, group);

            } else {
                holder.tipView.setVisibility(View.GONE);
                holder.checkBox.setVisibility(View.VISIBLE);
                updateGroupCheckBox(holder.checkBox, group);
            }

            // The toggle relies on onGroupExpanded and onGroupCollapsed to trigger a rebind, which
            // updates the arrow and preview.
            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listView.isGroupExpanded(groupPosition)) {
                        listView.collapseGroup(groupPosition);
                    } else {
                        listView.expandGroup(groupPosition);
                    }
                }
            });
        }

        // Set on every bind, so a recycled row drops the listener for its previous group. The
        // adapter changes no selection itself and only passes the bound position and group on.
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onGroupCheck(groupPosition, group);
                }
            }
        });
    }

    private void updateGroupCheckBox(CheckBox checkBox, DownloadGroup group) {
        // The background drawable, not the checked state, shows the three selection states;
        // getSelectState only returns these three constants, so the default branch changes
        // nothing.
        switch (group.getSelectState()) {
            case DownloadGroup.SELECT_ALL:
                checkBox.setBackgroundResource(R.drawable.checkbox_selected);
                break;
            case DownloadGroup.SELECT_NONE:
                checkBox.setBackgroundResource(R.drawable.checkbox_normal);
                break;
            case DownloadGroup.SELECT_PART:
                checkBox.setBackgroundResource(R.drawable.ic_checkbox_part);
                break;
            default:
                break;
        }
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        View view;
        DownloadChildHolder holder;

        // Same reuse pattern as getGroupView: the tag of a child row holds its
        // DownloadChildHolder.
        if (convertView == null) {
            holder = createChildHolder(context, groupPosition, childPosition, isLastChild, parent);
            view = holder.itemView;
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (DownloadChildHolder) view.getTag();
        }

        bindChildView(holder, groupPosition, childPosition, isLastChild, parent);
        return view;
    }

    private DownloadChildHolder createChildHolder(Context context, int groupPosition, int childPosition, boolean isLastChild, ViewGroup parent) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_download_child, parent, false);
        return new DownloadChildHolder(itemView);
    }

    private void bindChildView(DownloadChildHolder holder, int groupPosition, int childPosition, boolean isLastChild, ViewGroup parent) {
        final ChapterItem chapter = (ChapterItem) getChild(groupPosition, childPosition);
        holder.nameView.setText(chapter.getSummary());

        // The order sets priority: downloaded, then free, then bought, then no tip. A downloaded
        // free chapter therefore shows only the downloaded tip with a hidden checkbox.
        if (chapter.isExpanded()) {
            holder.checkBox.setVisibility(View.GONE);
            holder.tipView.setVisibility(View.VISIBLE);
            holder.tipView.setText(R.string.downloaded);

        } else if (chapter.isFree()) {
            holder.checkBox.setVisibility(View.VISIBLE);
            holder.tipView.setText(R.string.free);
            holder.tipView.setVisibility(View.VISIBLE);

        } else if (chapter.bought) {
            holder.checkBox.setVisibility(View.VISIBLE);
            holder.tipView.setVisibility(View.VISIBLE);
            holder.tipView.setText(R.string.purchased);

        } else {
            holder.checkBox.setVisibility(View.VISIBLE);
            holder.tipView.setVisibility(View.GONE);
        }

        // Checked mirrors isLocked, which serves as the selection flag, but only while the chapter
        // is selectable. For example, a locked chapter bound while chargeBean is null shows
        // unchecked and disabled.
        boolean isSelectable = isChildSelectable(groupPosition, childPosition);
        holder.checkBox.setChecked(isSelectable && chapter.isLocked());
        holder.checkBox.setEnabled(isSelectable);
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // A chapter is selectable only if it is not downloaded and charge data has been supplied
        // through setData.
        boolean isChapterNotDownload = !((ChapterItem) getChild(groupPosition, childPosition)).isExpanded();
        return isChapterNotDownload && chargeBean != null;
    }

    /**
     * The rebind refreshes the group row, whose arrow rotation and preview depend on the list
     * view's expanded state.
     */
    @Override
    public void onGroupCollapsed(int groupPosition) {
        super.onGroupCollapsed(groupPosition);
        this.notifyDataSetChanged();
    }

    @Override
    public void onGroupExpanded(int groupPosition) {
        super.onGroupExpanded(groupPosition);
        this.notifyDataSetChanged();
    }

    public void setListener(OnGroupCheckListener listener) {
        this.listener = listener;
    }

    /**
     * Holds the row's root view so getGroupView and getChildView can return it after reading the
     * holder from a tag.
     */
    public static class BaseViewHolder {
        public View itemView;

        public BaseViewHolder(View itemView) {
            this.itemView = itemView;
        }
    }

    /**
     * Looks each subview up once per inflated row, so recycled rows are bound without repeated
     * findViewById calls.
     */
    public static class DownloadGroupHolder extends BaseViewHolder {
        private ViewGroup container;//左部
        private TextView nameView;//分组标题
        private TextView summaryView;//分组，章节标题
        private LinearLayout rightContainer;//右部
        private TextView tipView;//tip文字
        private CheckBox checkBox;//复选框
        private TextView volumeNameView;
        private ImageView indicatorIcon;//指示器

        public DownloadGroupHolder(View itemView) {
            super(itemView);
            container = (ViewGroup) itemView.findViewById(R.id.download_list_group_item_left);
            indicatorIcon = (ImageView) itemView.findViewById(R.id.group_indicator_icon);
            nameView = (TextView) itemView.findViewById(R.id.download_group_item_name);
            summaryView = (TextView) itemView.findViewById(R.id.tv_summary);
            rightContainer = (LinearLayout) itemView.findViewById(R.id.download_list_group_item_right);
            tipView = (TextView) itemView.findViewById(R.id.download_group_item_tip);
            checkBox = (CheckBox) itemView.findViewById(R.id.download_group_item_checkbox);
            volumeNameView = (TextView) itemView.findViewById(R.id.tv_volume_name);
        }
    }

    /**
     * Child counterpart of DownloadGroupHolder, cached in the child row's tag.
     */
    public static class DownloadChildHolder extends BaseViewHolder {
        private ViewGroup container;//左部
        private TextView nameView;//章节标题
        private TextView tipView;//右部tip文字
        private CheckBox checkBox;//复选框

        public DownloadChildHolder(View itemView) {
            super(itemView);
            container = (ViewGroup) itemView.findViewById(R.id.download_chaper_item_container);
            nameView = (TextView) itemView.findViewById(R.id.download_chapter_item_name);
            checkBox = (CheckBox) itemView.findViewById(R.id.download_chapter_item_checkbox);
            tipView = (TextView) itemView.findViewById(R.id.download_chapter_item_tip);
        }
    }

    /**
     * One group row. Rows with isVolume set are headings; other rows aggregate state over
     * chapters, which every method here iterates without a null check.
     */
    public static class DownloadGroup {
        List<ChapterItem> chapters;
        String title;
        DownloadContract.View2 chargeInfo;
        boolean isVolume;

        /**
         * The selection constants and the charge constants share the values 1 to 3 but are
         * separate sets; compare each result only with the constants of the method that returned
         * it.
         */
        public static final int SELECT_ALL = 0x01;
        public static final int SELECT_NONE = 0x02;
        public static final int SELECT_PART = 0x03;

        public static final int FREE = 0x01;
        public static final int PART_FREE = 0x02;
        public static final int CHARGE = 0x03;

        public DownloadGroup(DownloadContract.View2 chargeInfo) {
            this.chargeInfo = chargeInfo;
        }

        /**
         * Downloaded chapters are ignored, and the result is true when every undownloaded chapter
         * is locked; an empty list gives true.
         */
        public boolean isAllSelected() {
            boolean allSelected = true;
            for (ChapterItem chapter : chapters) {
                if (!chapter.isExpanded() && !chapter.isLocked()) {
                    allSelected = false;
                    break;
                }
            }

            return allSelected;
        }

        /**
         * Example with chapters [downloaded, locked, unlocked]: the first is skipped, the second
         * clears allNone, the third clears allSelect, and SELECT_PART is returned early. When
         * every chapter is downloaded, neither flag changes and the result is SELECT_ALL. When no
         * undownloaded chapter is locked, the result is SELECT_NONE.
         */
        public int getSelectState() {
            boolean allSelect = true;
            boolean allNone = true;
            for (ChapterItem chapter : chapters) {
                if (!chapter.isExpanded()) {
                    if (!chapter.isLocked()) {
                        allSelect = false;
                    } else {
                        allNone = false;
                    }
                }

                if (!allSelect && !allNone) {
                    return SELECT_PART;
                }
            }

            if (allSelect) {
                return SELECT_ALL;
            }

            return SELECT_NONE;
        }

        /**
         * Stops at the first chapter that is not downloaded; an empty list returns true.
         */
        public boolean isAllDownloaded() {
            boolean allDownloaded = true;
            for (ChapterItem chapter : chapters) {
                if (!chapter.isExpanded()) {
                    allDownloaded = false;
                    break;
                }
            }

            return allDownloaded;
        }

        /**
         * The first chapter fixes FREE or CHARGE, and the first later chapter of the other kind
         * switches the result to PART_FREE and stops. For example, [free, free, paid] gives FREE,
         * FREE, then PART_FREE. An empty list returns 0, which matches no constant.
         */
        public int getChargeType() {
            int type = 0;
            for (int i = 0; i < chapters.size(); i++) {
                ChapterItem chapter = chapters.get(i);
                if (i == 0) {
                    type = chapter.isFree() ? FREE : CHARGE;

                } else if ((type == FREE && !chapter.isFree()) || (type == CHARGE && chapter.isFree())) {
                    type = PART_FREE;
                    break;
                }
            }
            return type;
        }

        /**
         * Downloaded chapters stay unlocked, consistent with getSelectState and isAllSelected,
         * which ignore them.
         */
        public void selectAll() {
            for (ChapterItem chapter : chapters) {
                if (!chapter.isExpanded()) {
                    chapter.setLocked(true);
                }
            }
        }

        /**
         * Also clears downloaded chapters, which has no effect on getSelectState because
         * downloaded chapters are skipped there.
         */
        public void deselectAll() {
            for (ChapterItem chapter : chapters) {
                chapter.setLocked(false);
            }
        }
    }

    /**
     * Called from a group row's checkbox with the bound position and group; any change to
     * selection and any refresh of the list is up to the implementer.
     */
    public interface OnGroupCheckListener {
        void onGroupCheck(int groupPosition, DownloadGroup group);
    }
}
