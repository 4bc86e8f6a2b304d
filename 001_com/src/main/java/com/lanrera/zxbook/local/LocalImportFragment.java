/*
 * Shows a list of book files found on storage, grouped by parent directory, with files already on
 * the user's shelf flagged as imported. The user selects files and imports them, or imports
 * through an external multi-choice file manager or the system picker; every route ends in
 * importPaths, which adds paths not yet on the shelf and then finishes the activity. Loading needs
 * WRITE_EXTERNAL_STORAGE: a denial shows a dialog that leads to settings, and onResume reloads
 * once the permission is granted. fileGroups is the same list object the adapter reads, and userId
 * is set during loading and read later by importPaths.
 */
package com.lanrera.zxbook.local;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;

import com.lanrera.android.log.Logger2;
import com.lanrera.android.util.AppHelper;
import com.lanrera.android.util.FileUtil;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.stat.StatsUtils;
import com.lanrera.zxbook.user.account.UserManager;
import com.lanrera.zxbook.user.shelf.BookShelfManager;
import com.lanrera.zxbook.user.shelf.BookShelfRecord;
import com.lanrera.zxbook.user.tag.UserTagManager;
import com.lanrera.zxbook.utils.LoggingObserver;
import com.lanrera.zxbook.view.CommonTitleView;
import com.lanrera.zxbook.view.StateLayout;
import com.lanrera.zxbook.view.dialog.CommonDialog;
import com.lanrera.zxbook.view.dialog.LoadingTransformer;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

/**
 * imports files from SD card
 */
public class LocalImportFragment extends Fragment {

    /**
     * Sent as EXTRA_MIME_TYPES to the external file manager, except on builds where
     * isFlymeLegacyVersion returns true, which get an empty array.
     */
    private static final String[] mimeTypes = new String[]{
            "text/rtf",
            "text/plain",
            "application/x-mobipocket-ebook",// mobi, prc
            "application/epub+zip",// epub
            "application/fb2+zip",// fb2
            "application/x-prc",// prc not mime standard
            "application/vnd.amazon.ebook",//azw
    };

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_local_load, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views and adapter must exist before loading starts, because the load result is written
        // into fileGroups and then used to expand listView groups.
        initViews(view);
        checkPermissionAndLoad();
        // Nothing is selected yet, so this first refresh hides the import footer.
        refreshList();
    }

    private void initViews(@NonNull View view) {
        titleView = (CommonTitleView) view.findViewById(R.id.custom_title_view);
        rl_content = (RelativeLayout) view.findViewById(R.id.fragment_local_load_content);
        listView = (ExpandableListView) view.findViewById(R.id.fragment_local_load_list);
        importFooter = (RelativeLayout) view.findViewById(R.id.fragment_loacl_import_footer);
        mStateLayout = (StateLayout) view.findViewById(R.id.state_layout);

        // The header row opens an external picker instead of selecting a scanned file.
        View header = LayoutInflater.from(getContext()).inflate(R.layout.import_file_header, listView, false);
        listView.addHeaderView(header);
        header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickFromFileManager();
            }
        });
        adapter = new ImportFileAdapter(getContext());
        // The adapter shares this exact list; loads refill it with clear and addAll rather than
        // replacing it, so the adapter keeps seeing current data.
        adapter.groups = fileGroups;
        listView.setAdapter(adapter);
        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                BookFile child = (BookFile) adapter.getChild(groupPosition, childPosition);
                // Toggling the flag changes nothing on screen by itself; refreshList recomputes
                // footer visibility and redraws the rows.
                child.selected = !child.selected;
                refreshList();
                return true;
            }
        });
        importFooter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                importSelectedFiles();
            }
        });
        adapter.setOnGroupSelectListener(new ImportFileAdapter.OnGroupSelectListener() {
            @Override
            public void onGroupSelect(int groupPosition, ImportFileAdapter.FileGroup group) {
                // Tapping a group header selects every file in it, unless all are already
                // selected, in which case it clears them all.
                if (group.isAllSelected()) {
                    group.deselectAll();
                } else {
                    group.selectAll();
                }
                refreshList();
            }
        });
    }

    public void refreshList() {
        updateFooterVisibility();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        super.onResume();
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        // mDialog is non-null only while the denial dialog exists, so a return from settings with
        // the permission granted reloads once and drops the dialog.
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            if (mDialog != null) {
                mDialog.dismiss();
                mDialog = null;
                checkPermissionAndLoad();
            }
        }
    }


    /**
     * Stops at the first selected file; the footer is shown only when at least one file in any
     * group is selected.
     */
    private void updateFooterVisibility() {
        boolean selected = false;
        List<ImportFileAdapter.FileGroup> fileGroups = this.fileGroups;
        for (int i = 0; i < fileGroups.size(); i++) {
            ImportFileAdapter.FileGroup group = fileGroups.get(i);
            for (int k = 0; k < group.files.size(); k++) {
                if (group.files.get(k).selected) {
                    selected = true;
                    break;
                }
            }
            if (selected) {
                break;
            }
        }
        if (selected) {
            importFooter.setVisibility(View.VISIBLE);
        } else {
            importFooter.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onViewCreated, so titleView is already set; the null check covers a view that
        // was never created.
        setupTitleBar();
    }

    private void setupTitleBar() {
        if (titleView != null) {
            titleView.setTitle(R.string.import_book_fragment);
            titleView.setBackListener(v -> {
                FragmentActivity activity = getActivity();
                if (activity != null) {
                    activity.onBackPressed();
                }
            });
        }
    }

      /*
       * import selected files to shelf. Number of files must be at least 1.
       */

    public void importSelectedFiles() {
        // Paths are gathered in group order, then file order within each group.
        List<String> checked = new ArrayList<>();
        for (ImportFileAdapter.FileGroup group : fileGroups) {
            for (BookFile file : group.files) {
                if (file.selected) {
                    checked.add(file.path);
                }
            }
        }
        // With no selection, neither the stats event nor the import runs.
        if (checked.size() == 0) {
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("file_count", String.valueOf(checked.size()));
        StatsUtils.onEvent("import_from_import", "page_local_import", params);
        importPaths(checked);
    }

    /**
     * @param paths 图书在「文件目录」中的绝对路径
     */
    public void importPaths(List<String> paths) {
        // copied so that paths already on the shelf can be removed, also from immutable lists
        final List<String> pathList = new ArrayList<>(paths);
        // Queries under userId, which stays -1 until checkPermissionAndLoad's callable has run.
        BookShelfManager manager = BookShelfManager.getInstance();
        manager.queryRecordsAsync(userId).doOnSubscribe(new Consumer<Disposable>() {
            @Override
            public void accept(Disposable disposable) throws Exception {
                // Registering the subscription lets onDestroyView cancel an import that is still
                // running.
                addDisposable(disposable);
            }
        }).doOnNext(new Consumer<List<BookShelfRecord>>() {
            @Override
            public void accept(List<BookShelfRecord> shelfRecords) throws Exception {
                for (BookShelfRecord record : shelfRecords) {
                    // removeAll with a singleton drops every copy of that path, so duplicates in
                    // the input are removed together.
                    pathList.removeAll(Collections.singleton(record.path));
                }
                List<BookShelfRecord> list = new ArrayList<>();
                for (int i = 0; i < pathList.size(); i++) {
                    // Placeholder values; only path and bookName are filled in before the record
                    // is stored.
                    BookShelfRecord bookShelfRecord = new BookShelfRecord(0, "", "", "", 0, 0);

                    bookShelfRecord.path = pathList.get(i);

                    String path = bookShelfRecord.path;
                    // Book name is the file name without its last extension:
                    // "/sdcard/books/a.b.txt" gives "a.b". index > 0 keeps a name like ".txt" whole
                    // instead of leaving it empty.
                    int index = path.lastIndexOf("/");
                    String bookName = path.substring(index + 1);
                    index = bookName.lastIndexOf(".");
                    if (index > 0) {
                        bookName = bookName.substring(0, index);
                    }
                    bookShelfRecord.bookName = bookName;
                    list.add(bookShelfRecord);
                }
                // With nothing new to add, no records are written, but the chain still goes on and
                // finishes the activity.
                if (list.size() != 0) {
                    BookShelfManager.getInstance().addRecords(list, userId);
                }
            }
        }).observeOn(Schedulers.io()).doOnNext(new Consumer<List<BookShelfRecord>>() {
            @Override
            public void accept(List<BookShelfRecord> aBoolean) throws Exception {

                // Recorded once per import call, whatever number of records was added.
                UserTagManager.getInstance().recordBehavior("local_import");

                FragmentActivity activity = getActivity();
                if (activity != null) {
                    activity.finish();
                }
            }
        }).subscribe(new LoggingObserver<List<BookShelfRecord>>());
    }

    public void addDisposable(Disposable disposable) {
        disposables.add(disposable);
    }

    private boolean isFlymeLegacyVersion() {
        String display = Build.DISPLAY;

        if (!display.startsWith("Flyme OS")) {
            return false;
        }
        String[] split = display.split(" ");
        String version = null;
        for (int i = split.length - 1; i >= 0; i--) {
            version = split[i];
            if (version.contains(".")) {
                break;
            }
        }
        if (version != null) {
            String[] split1 = version.split("\\.");
            if (split1 != null && split1.length > 0) {
                Integer first = Integer.valueOf(split1[0]);
                return first <= 4;
            } else {
                return false;
            }
        }
        return false;
    }

    /**
     * queries the user's shelf, then starts the Meizu file manager with those books disabled
     */
    public void pickFromFileManager() {
        // query user's books
        Observable.fromCallable(new Callable<Long>() {
            @Override
            public Long call() throws Exception {
                return UserManager.getInstance().getCurrentUserId();
            }
        }).subscribeOn(Schedulers.io()).map(new Function<Long, List<BookShelfRecord>>() {
            @Override
            public List<BookShelfRecord> apply(Long aLong) throws Exception {
                return BookShelfManager.getInstance().queryRecordsDeduplicated(aLong);
            }
        }).observeOn(AndroidSchedulers.mainThread()).doOnNext(new Consumer<List<BookShelfRecord>>() {
            @Override
            public void accept(List<BookShelfRecord> records) throws Exception {
                // Shelf paths go to the external picker under extra_disable_files, labelled with
                // the str_imported text.
                ArrayList<String> paths = new ArrayList<>();
                for (BookShelfRecord record : records) {
                    paths.add(record.path);
                }

                //如果没安装Meizu filemanager
                if (!isMeizuFileManagerInstalled()) {
                    Logger2.info(TAG, "accept: no meizu filemanager!");
                    // The result of this fallback comes back to this fragment with request code
                    // 124.
                    startSystemFilePicker(paths);
                    return;
                }
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("file/*.txt");
                intent.setClassName("com.meizu.filemanager", "com.meizu.filemanager.choosefile.MultiChoiceActivity");
                // Legacy builds get an empty mime-type array instead of the list above.
                intent.putExtra(Intent.EXTRA_MIME_TYPES, isFlymeLegacyVersion() ? new String[0] : mimeTypes);
                intent.putStringArrayListExtra("extra_disable_files", paths);
                intent.putExtra("extra_checkbox_text", getString(R.string.str_imported));
                intent.putExtra("init_directory", "/sdcard");
                intent.putExtra("extra_bottom_button_text", getString(R.string.str_import));

                // Logs the component the intent resolves to.
                Logger2.error(TAG, intent.resolveActivity(getActivity().getPackageManager()).toString());
                // Started on the activity with request code 123, unlike the system picker, which
                // uses the fragment's own startActivityForResult, so the result reaches the
                // activity's onActivityResult and the case 123 branch below depends on it being
                // passed on.
                getActivity().startActivityForResult(intent, 123);
            }
        }).subscribe(new LoggingObserver<List<BookShelfRecord>>() {
            @Override
            public void onError(Throwable t) {
                // A failure in the user id, the shelf query or the picker launch closes the
                // screen.
                super.onError(t);
                FragmentActivity activity = getActivity();
                if (activity != null) {
                    activity.finish();
                }
            }
        });
    }

    private void startSystemFilePicker(ArrayList<String> disablePaths) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        // CATEGORY_OPENABLE limits the picker to URIs that can be opened as streams, and only one
        // text/plain file is returned.
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("text/plain");
        startActivityForResult(intent, 124);
    }

    private boolean isMeizuFileManagerInstalled() {
        // Counts the package as installed when it has a launch intent.
        return AppHelper.getContext().getPackageManager().getLaunchIntentForPackage("com.meizu.filemanager") != null;
    }

    /**
     * convert file:// to path, convert content:// to actual path if possible
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger2.debug(TAG, "onActivityResult() called with: requestCode = [" + requestCode + "], resultCode = [" + resultCode + "], data = [" + data + "]");
        // Only a null data intent is skipped; the request code decides which picker produced the
        // result.
        if ((data != null)) {
            switch (requestCode) {
                //返回filemanager的结果
                case 123:
                    if (data.getExtras() != null) {
                        // The file manager returns Uri parcelables under "fileList"; toPathList
                        // casts each one.
                        ArrayList<Parcelable> fileList = data.getParcelableArrayListExtra("fileList");
                        if (fileList != null) {
                            List<String> pathList = toPathList(fileList);
                            importPaths(pathList);
                            HashMap<String, String> params = new HashMap<>();
                            // The stats count is taken after toPathList has filtered out
                            // unsupported or missing files.
                            params.put("file_count", String.valueOf(pathList.size()));
                            StatsUtils.onEvent("import_from_filemanager", "page_local_import", params);
                        }
                    }
                    break;
                case 124:
                    Context context = getContext();
                    if (context == null) {
                        return;
                    }
                    Uri uri = data.getData();
                    String path = FileUtil.getPathFromUri(context, uri);
                    if (path == null) {
                        path = uri.toString();
                    }
                    Logger2.debug(TAG, "onActivityResult: path: " + path);
                    if (path != null) {
                        importPaths(Collections.singletonList(path));
                        StatsUtils.onEvent("import_from_sdcard", "page_local_import", null);
                    }
                    break;
                default:
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private List<String> toPathList(ArrayList<Parcelable> fileList) {
        List<String> pathList = new ArrayList<>();
        for (Parcelable uri : fileList) {
            String path = ((Uri) uri).getPath();
            // For this provider the URI path starts with "/files", so cutting 6 characters turns
            // "/files/sdcard/a.txt" into "/sdcard/a.txt".
            if (uri.toString().startsWith("content://com.meizu.filemanager.fileprovider/files")) {
                path = path.substring(6);
            }
            // A file is kept only when its extension is supported and the file exists at the
            // resulting path.
            if (isSupportedBookFile(path)) {
                File file = new File(path);
                if (file.exists()) {
                    pathList.add(path);
                }
            }
        }
        return pathList;
    }

    private boolean isSupportedBookFile(String path) {
        // An empty path counts as supported.
        if (TextUtils.isEmpty(path)) {
            return true;
        }
        // Text after the last dot, lowercased: "/x/Book.EPUB" gives "epub". With no dot the whole
        // path is lowercased and tested.
        String ext = path.substring(path.lastIndexOf(".") + 1, path.length()).toLowerCase();
        if (FileScanner.BOOK_EXTENSIONS.contains(ext)) {
            return true;
        }
        return false;
    }

    private CommonTitleView titleView;

    private RelativeLayout importFooter;

    ImportFileAdapter adapter;

    /**
     * Package-private and shared by reference with the adapter's groups.
     */
    List<ImportFileAdapter.FileGroup> fileGroups = new ArrayList<>();

    private static final String TAG = "LocalImportFragment";
    private StateLayout mStateLayout;
    private RelativeLayout rl_content;
    private ExpandableListView listView;
    /**
     * Created on first load and reused, so its path caches last as long as this fragment.
     */
    private FilePathComparator comparator;

    /**
     * Sentinel until the first load resolves the current user.
     */
    private long userId = -1;
    private Dialog mDialog;
    /**
     * importPaths adds its subscription here; onDestroyView clears them.
     */
    private CompositeDisposable disposables = new CompositeDisposable();
    FileScanner scanner = new FileScanner();

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // clear disposes the pending subscriptions while keeping the container usable if the view
        // is created again.
        disposables.clear();
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        Logger2.debug(TAG, "onRequestPermissionsResult() called with: requestCode = [" + requestCode + "], permissions = [" + permissions + "], grantResults = [" + grantResults + "]");
        // Matches the request code used in checkPermissionAndLoad.
        if (requestCode == 12345) {
            for (int i = 0; i < permissions.length; i++) {
                String permission = permissions[i];
                if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission) && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    checkPermissionAndLoad();
                } else if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission) && grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    // The dialog cannot be cancelled; Cancel closes the activity, and Settings
                    // leaves it open so onResume can reload after the user returns.
                    mDialog = new CommonDialog.Builder(getActivity()).setMessage(R.string.external_storage_tips)
                            .setTitle(R.string.tips).setAccentColor(getResources().getColor(R.color.theme_color)).setNegativeText(R.string.cancel)
                            .setPositiveText(R.string.settings).setOnClickListener((dialog, which) -> {
                                switch (which) {
                                    case DialogInterface.BUTTON_NEGATIVE:
                                        FragmentActivity activity = getActivity();
                                        if (activity != null) {
                                            activity.finish();
                                        }
                                        break;

                                    case DialogInterface.BUTTON_POSITIVE:
                                        // Tries the application-management settings first and
                                        // falls back to general settings when that launch fails.
                                        if (!tryStartActivity(new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS))) {
                                            tryStartActivity(new Intent(Settings.ACTION_SETTINGS));
                                        }
                                        break;
                                }
                            }).setCancelable(false).show();
                }
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public boolean tryStartActivity(Intent intent) {
        try {
            startActivity(intent);
            return true;
        } catch (Exception ignored) {
            return false;
        }
    }

    public void checkPermissionAndLoad() {
        String external = Environment.getExternalStorageDirectory().getPath();
        if (ActivityCompat.checkSelfPermission(getContext(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // The fragment's requestPermissions sends the answer to onRequestPermissionsResult
            // with code 12345.
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 12345);
        } else {
            Observable.fromCallable(new Callable<Long>() {
                @Override
                public Long call() throws Exception {
                    // Side effect on the io thread: stores the id that importPaths later queries
                    // with.
                    userId = UserManager.getInstance().getCurrentUserId();
                    return userId;
                }
            }).subscribeOn(Schedulers.io()).flatMap((Function<Long, ObservableSource<List<BookShelfRecord>>>) currentUserId -> BookShelfManager.getInstance().queryRecordsAsync(currentUserId)).map(records -> {
                List<String> paths = new ArrayList<>();
                // The scanner fills the passed list in place.
                scanner.scanBooks(paths);
                if (comparator == null) {
                    comparator = new FilePathComparator();
                }

                // Sorting before grouping makes groups appear in the order of their first file and
                // keeps files sorted within each group.
                Collections.sort(paths, comparator);

                // Shelf paths for exact-match lookup; a scanned path is flagged only if identical.
                Set excluded = new HashSet();
                for (BookShelfRecord record : records) {
                    excluded.add(record.path);
                }

                List<ImportFileAdapter.FileGroup> groups = new ArrayList<>();
                HashMap<String, ImportFileAdapter.FileGroup> map = new HashMap<>();
                for (String path : paths) {
                    // Parent is everything before the last '/': "/sdcard/books/a.txt" gives parent
                    // "/sdcard/books" and name "a.txt"; a path with no '/' goes to group "/".
                    int i = path.lastIndexOf('/');
                    String parent;
                    if (i == -1) {
                        parent = "/";
                    } else {
                        parent = path.substring(0, i);
                    }
                    String name = path.substring(i + 1);
                    ImportFileAdapter.FileGroup fileGroup = map.get(parent);
                    if (fileGroup == null) {
                        fileGroup = new ImportFileAdapter.FileGroup();
                        fileGroup.files = new ArrayList<>();
                        groups.add(fileGroup);
                        map.put(parent, fileGroup);
                    }
                    BookFile e = new BookFile(name, path);
                    if (excluded.contains(path)) {
                        e.imported = true;
                    }
                    // Set on every file, but always to the same map key value.
                    fileGroup.name = parent;
                    fileGroup.files.add(e);
                }

                return groups;

            }).compose(new LoadingTransformer(mStateLayout)).observeOn(AndroidSchedulers.mainThread()).doOnNext(new Consumer<List<ImportFileAdapter.FileGroup>>() {
                @Override
                public void accept(List<ImportFileAdapter.FileGroup> fileGroups) throws Exception {
                    // Refilling instead of reassigning keeps the list the adapter holds.
                    LocalImportFragment.this.fileGroups.clear();
                    LocalImportFragment.this.fileGroups.addAll(fileGroups);
                    refreshList();
                    // Every group starts expanded after each load.
                    for (int i = 0; i < fileGroups.size(); i++) {
                        listView.expandGroup(i);
                    }
                }
            }).subscribe(new LoggingObserver<List<ImportFileAdapter.FileGroup>>());
        }
    }

}
