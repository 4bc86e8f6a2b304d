/*
 * Feeds an ExpandableListView with book files grouped by folder. Each FileGroup is a header row
 * with a select-all control, and each BookFile under it is a row with an icon, a name, a size and
 * either a checkbox or an imported tip. The get*View methods reuse recycled rows through view
 * holders stored as tags and rebind them from the groups list each time. Selection state lives on
 * the BookFile objects and the adapter only reads it. Select-all clicks go to an
 * OnGroupSelectListener, which must change the files and refresh the list itself for the label to
 * update.
 */
package com.lanrera.zxbook.local;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.DrawableRes;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanrera.zxbook.R;

import java.util.List;

public class ImportFileAdapter extends BaseExpandableListAdapter {
    /**
     * Package-visible and read directly by the count and item methods; while it is null the list
     * shows no groups.
     */
    List<FileGroup> groups;
    Context context;
    OnGroupSelectListener listener;

    public ImportFileAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getGroupCount() {
        return groups == null ? 0 : groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A group with a null file list reports no children.
        List<BookFile> files = groups.get(groupPosition).files;
        return files == null ? 0 : files.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return groups.get(groupPosition).files.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are the objects' hashCode values, and hasStableIds reports false, so the list does
        // not rely on them staying the same across data changes.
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

    @Override
    public View getGroupView(final int groupPosition, final boolean isExpanded, View convertView, final ViewGroup parent) {
        FileGroupViewHolder holder;
        // A recycled row already holds its FileGroupViewHolder in its tag, so only new rows are
        // inflated. Every row is rebound because it may have shown another group.
        if (convertView == null) {
            holder = createGroupView(context, groupPosition, isExpanded, parent);
            convertView = holder.rootView;
            convertView.setTag(holder);
        } else {
            holder = (FileGroupViewHolder) convertView.getTag();
        }
        bindGroupView(holder, groupPosition, isExpanded, parent);
        return convertView;
    }

    private FileGroupViewHolder createGroupView(Context context, int groupPosition, boolean isExpanded, ViewGroup parent) {
        // Inflated without a parent, so the list does not apply the layout root's layout
        // parameters.
        @SuppressLint("InflateParams")
        View view = LayoutInflater.from(context).inflate(R.layout.import_file_group, null);
        return new FileGroupViewHolder(view);
    }

    private void bindGroupView(FileGroupViewHolder holder, final int groupPosition, boolean isExpanded, ViewGroup parent) {
        final FileGroup group = (FileGroup) getGroup(groupPosition);
        final String name = group.name;
        // Only the last path segment is shown; for example, /sdcard/Books shows Books, and a name
        // without '/' is shown whole.
        holder.nameView.setText(name.substring(name.lastIndexOf('/') + 1, name.length()));
        holder.itemRoot.setOnClickListener(null);

        // When every file is imported there is nothing to select, so the control is hidden.
        // Otherwise its label offers cancel when every file is selected or imported, and
        // select-all when any file can still be selected.
        if (group.isAllImported()) {
            holder.selectAllView.setVisibility(View.GONE);
        } else {
            holder.selectAllView.setVisibility(View.VISIBLE);
            holder.selectAllView.setText(group.isAllSelected() ? context.getString(R.string.cancel_selected) : context.getString(R.string.select_all));
        }
        // The listener decides what select-all does; the adapter passes the position and the group
        // and changes nothing itself.
        holder.selectAllView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onGroupSelect(groupPosition, group);
                }
            }
        });
        // The divider shows on every group except the first.
        holder.divider.setVisibility(groupPosition != 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        FileItemViewHolder holder;
        if (convertView == null) {
            holder = createChildView(context, groupPosition, childPosition, isLastChild, parent);
            convertView = holder.rootView;
            convertView.setTag(holder);
        } else {
            holder = (FileItemViewHolder) convertView.getTag();
        }
        bindChildView(holder, groupPosition, childPosition, isLastChild, parent);
        return convertView;
    }

    private FileItemViewHolder createChildView(Context context, int groupPosition, int childPosition, boolean isLastChild, ViewGroup parent) {
        @SuppressLint("InflateParams")
        View view = LayoutInflater.from(context).inflate(R.layout.import_file_item, null);
        return new FileItemViewHolder(view);
    }

    private void bindChildView(FileItemViewHolder holder, int groupPosition, int childPosition, boolean isLastChild, ViewGroup parent) {
        BookFile file = (BookFile) getChild(groupPosition, childPosition);
        holder.icon.setImageResource(getIconRes(file.path));
        holder.nameView.setText(file.name);
        holder.sizeView.setText(Formatter.formatShortFileSize(context, file.size));
        // Imported files show the imported tip in place of the checkbox. For other files the
        // checkbox mirrors the file's selected flag, which must be set on every bind because rows
        // are reused.
        if (file.imported) {
            holder.checkBox.setVisibility(View.GONE);
            holder.importedTip.setVisibility(View.VISIBLE);
            holder.importedTip.setText(R.string.imported);
        } else {
            holder.checkBox.setChecked(file.selected);
            holder.checkBox.setVisibility(View.VISIBLE);
            holder.importedTip.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Imported rows report to the list that they are not selectable.
        return !((BookFile) getChild(groupPosition, childPosition)).imported;
    }

    public void setOnGroupSelectListener(OnGroupSelectListener listener) {
        this.listener = listener;
    }

    @DrawableRes
    private int getIconRes(String path) {
        if (path == null) {
            return R.drawable.ic_book_txt;
        }

        // The extension is taken after the last dot anywhere in the path and matched
        // case-insensitively. epub gets its own icon, while txt, other types and paths with no dot
        // all use the txt icon.
        int index = path.lastIndexOf(".");
        String ext = null;
        if (index >= 0) {
            ext = path.substring(index + 1);
        }

        if ("txt".equalsIgnoreCase(ext)) {
            return R.drawable.ic_book_txt;
        } else if ("epub".equalsIgnoreCase(ext)) {
            return R.drawable.ic_book_epub;
        }
        return R.drawable.ic_book_txt;
    }

    /**
     * One folder's worth of files, where name holds the folder or file path. The bulk methods act
     * through BookFile, so imported files keep their state.
     */
    public static class FileGroup {
        String name;  //目录/文件名
        List<BookFile> files; //book file

        /**
         * True when no file can still be selected, that is, when each file is imported or already
         * selected; an empty group also returns true.
         */
        public boolean isAllSelected() {
            boolean isAll = true;
            for (BookFile bookFile : files) {
                if (bookFile.canSelect()) {
                    isAll = false;
                    break;
                }
            }
            return isAll;
        }

        /**
         * Also true for an empty group, which hides its select-all control.
         */
        public boolean isAllImported() {
            for (BookFile singleFile : files) {
                if (!singleFile.imported) {
                    return false;
                }
            }
            return true;
        }

        public void selectAll() {
            for (BookFile singleFile : files) {
                singleFile.select();
            }
        }

        public void deselectAll() {
            for (BookFile singleFile : files) {
                singleFile.deselect();
            }
        }
    }

    /**
     * Holds the child row's views, looked up once when the row is inflated.
     */
    public static class FileItemViewHolder extends ViewHolder {
        public RelativeLayout itemRoot;
        public ImageView icon;
        public TextView nameView;
        public TextView sizeView;
        public CheckBox checkBox;
        public TextView importedTip;

        public FileItemViewHolder(View rootView) {
            super(rootView);
            itemRoot = rootView.findViewById(R.id.local_book_item_view);
            icon = rootView.findViewById(R.id.local_book_file_icon);
            nameView = rootView.findViewById(R.id.local_book_file_name);
            sizeView = rootView.findViewById(R.id.local_book_file_summary);
            checkBox = rootView.findViewById(R.id.local_book_file_import);
            importedTip = rootView.findViewById(R.id.local_book_file_imported_tip);
        }
    }

    public static class FileGroupViewHolder extends ViewHolder {
        public RelativeLayout itemRoot;
        public ImageView divider;
        public TextView nameView;
        public TextView selectAllView;

        public FileGroupViewHolder(View rootView) {
            super(rootView);
            itemRoot = rootView.findViewById(R.id.file_group_item_view);
            divider = rootView.findViewById(R.id.file_group_divider);
            nameView = rootView.findViewById(R.id.file_group_name);
            selectAllView = rootView.findViewById(R.id.file_group_checkbox);
        }
    }

    /**
     * some more used views in adapter to avoid using findViewById everytime
     */
    public static class ViewHolder {
        public View rootView;

        public ViewHolder(View rootView) {
            this.rootView = rootView;
        }
    }

    /**
     * Receives header select-all clicks with the group's position and the group itself.
     */
    public interface OnGroupSelectListener {
        void onGroupSelect(int groupPosition, ImportFileAdapter.FileGroup group);
    }
}
