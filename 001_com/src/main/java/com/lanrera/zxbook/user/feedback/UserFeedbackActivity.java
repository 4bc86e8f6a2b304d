/*
 * Runs a feedback form: 20 to 200 characters of content, a contact of at least 5 characters, and
 * images uploaded through ImageUploadHelper. The commit button is enabled only while the content
 * and contact limits hold, and submitFeedback checks them again, adding a 50-character contact
 * cap, before FeedbackManager.commitFeedback. On success the unread state is notified, the
 * returned value is parsed as a feedback id to send the log file, and the screen closes. The
 * static launch methods read the login state on an io thread and open the form directly or after a
 * login.
 */
package com.lanrera.zxbook.user.feedback;

import io.reactivex.Observable;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.lanrera.android.log.Logger2;
import com.lanrera.android.util.ToastUtil;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.stat.StatsUtils;
import com.lanrera.zxbook.user.account.UserManager;
import com.lanrera.zxbook.utils.LoggingObserver;
import com.lanrera.zxbook.utils.ResourceUtil;
import com.lanrera.zxbook.view.CommonTitleView;
import com.lanrera.zxbook.view.dialog.LoadingDialog;
import com.lanrera.zxbook.widget.swipeback.SwipeBackActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class UserFeedbackActivity extends SwipeBackActivity {

    @BindView(R.id.et_content)
    EditText etContent;
    @BindView(R.id.tv_count)
    TextView tvCount;
    @BindView(R.id.tv_commit)
    TextView tvCommit;
    @BindView(R.id.listview_image)
    RecyclerView listviewImage;
    @BindView(R.id.et_contact)
    EditText etContact;
    @BindView(R.id.feedback_hint)
    TextView tvFeedbackHint;
    @BindView(R.id.ctv_feedback)
    CommonTitleView mCtvTitle;

    /**
     * Created in initView and released and nulled in onDestroy; activity and permission results
     * are forwarded to it.
     */
    private ImageUploadHelper imagePicker;
    /**
     * Uploaded image URLs in the same order as the image entries in the adapter, so a position
     * from onImageRemove indexes both.
     */
    private List<String> imagePaths = new ArrayList<>();
    private LoadingDialog loadingDialog;
    private FeedbackImageAdapter imageAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_user_feedback;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        etContent.setFocusable(true);
        etContent.setFocusableInTouchMode(true);
        loadingDialog = new LoadingDialog(this);

        imagePicker = new ImageUploadHelper(this);
        // Only a successful upload records the URL and shows the local path, keeping imagePaths
        // and the adapter aligned.
        imagePicker.setUploadCallback(aBoolean -> {
            if (aBoolean) {
                imagePaths.add(imagePicker.getImageUrl());
                addImage(imagePicker.getImagePath());
            }
        });

        initTitle();

        etContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Under 20 characters the counter shows the minimum message in red. Over 200 it
                // shows the count in red, so 215 characters gives "215/200". Otherwise it shows
                // the count in the normal color.
                long length = editable.toString().length();
                if (length < 20) {
                    tvCount.setText(String.format(getResources().getString(R.string.feedback_content_less_than), 20));
                    tvCount.setTextColor(getResources().getColor(R.color.text_color_red));
                } else if (length > 200) {
                    tvCount.setText(String.format("%d/%d", length, 200));
                    tvCount.setTextColor(getResources().getColor(R.color.text_color_red));
                } else {
                    tvCount.setTextColor(getResources().getColor(R.color.text_color_black_20));
                    tvCount.setText(String.format("%d/%d", length, 200));
                }
                // The button state is re-evaluated after every content edit.
                updateCommitState();
            }
        });

        etContact.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Contact edits also re-evaluate the button, since it depends on both fields.
                updateCommitState();
            }
        });

        initImageList();
    }

    @Override
    public void initData() {
        updateFeedbackHint();
    }

    /**
     * Enabled only when content is 20 to 200 characters and contact is at least 5. For example, 25
     * characters of content with a 4-character contact stays disabled. The 50-character contact
     * cap is enforced only in submitFeedback.
     */
    private void updateCommitState() {
        Editable contentText = etContent.getText();
        Editable contactText = etContact.getText();
        if (!TextUtils.isEmpty(contentText) && contentText.length() >= 20
                && contentText.length() <= 200) {
            if (!TextUtils.isEmpty(contactText) && contactText.length() >= 5) {
                tvCommit.setEnabled(true);
            } else {
                tvCommit.setEnabled(false);
            }
        } else {
            tvCommit.setEnabled(false);
        }
    }

    private void updateFeedbackHint() {
        // The hint text is formatted with this fixed value.
        String qq = "123456789";
        tvFeedbackHint.setText(ResourceUtil.getFormattedString(R.string.feedback_hint_, qq));
    }

    private void initImageList() {
        imageAdapter = new FeedbackImageAdapter();
        // The list starts with one empty ImageBean, the entry whose tap reaches onImageAdd.
        imageAdapter.addImage(new ImageBean());

        listviewImage.setAdapter(imageAdapter);
        // Images scroll horizontally.
        listviewImage.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));

        imageAdapter.setOnImageActionListener(new FeedbackImageAdapter.OnImageActionListener() {
            @Override
            public void onImageAdd(int position) {
                imagePicker.checkPermissionsAndPick();
            }

            @Override
            public void onImageRemove(int position) {
                // Positions past the last uploaded URL, such as the empty entry, are only logged.
                if (position >= imagePaths.size()) {
                    Logger2.debug(TAG, "position out of size");
                    return;
                }
                imagePaths.remove(position);
            }
        });
    }

    /**
     * isLoggedIn is read on the io scheduler. Logged-in users open the form directly, and others
     * go through loginAndOpen. The chain is subscribed with LoggingObserver.
     */
    public static void launch(Activity context, String source) {
        Observable.just(true)
                .observeOn(io.reactivex.schedulers.Schedulers.io())
                .map(aBoolean -> UserManager.getInstance().isLoggedIn())
                .doOnNext(isLogon -> {
                    if (isLogon) {
                        openSelf(context);
                    } else {
                        loginAndOpen(context);
                    }
                })
                .subscribe(new LoggingObserver());
    }

    /**
     * Same as launch with an empty source.
     */
    public static void launch(Activity context) {
        launch(context, "");
    }

    @OnClick
    public void onViewClicked(View view) {
        // Only tv_commit submits, but the stats event after this check is reported for any view
        // routed here.
        if (view.getId() == R.id.tv_commit) {
            String contentStr = etContent.getText().toString();
            String contactStr = etContact.getText().toString();
            submitFeedback(contentStr, contactStr, imagePaths);
        }
        StatsUtils.reportEventOnPage("commit_feedback", "feedback");
    }

    private static void loginAndOpen(Activity context) {
        StatsUtils.logEvent("login_click", "feedback", new HashMap<String, String>());
        // A user id of -1 marks a failed login; on success the form opens first and the success
        // event is logged after it.
        UserManager.getInstance().loginAndGetUserId(context).doOnNext(userId -> {
            if (userId != -1) {
                openSelf(context);
                reportLoginSuccess();
            } else {
                showLoginFail();
            }
        }).subscribe(new LoggingObserver());
    }

    private void showToast(String msg) {
        ToastUtil.showShortToast(msg);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        imagePicker.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Replaces the trailing empty entry with the new image and adds a new empty entry while the
     * list has fewer than 4 entries. Two images plus the empty entry become three images plus an
     * empty entry. Three images plus the empty entry become four images with no empty entry, which
     * caps the form at four images. An empty path changes nothing.
     */
    private void addImage(String iamgePath) {
        if (TextUtils.isEmpty(iamgePath)) {
            return;
        }
        imageAdapter.images.remove(imageAdapter.images.size() - 1);
        imageAdapter.images.add(new ImageBean(iamgePath));
        if (imageAdapter.images.size() < 4) {
            imageAdapter.images.add(new ImageBean());
        }
        imageAdapter.notifyDataSetChanged();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        imagePicker.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void showLoading(int resId) {
        // Both loading helpers tolerate a null dialog.
        if (loadingDialog != null) {
            loadingDialog.setMessage(resId);
        }
    }

    private void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    private static void showLoginFail() {
        HashMap<String, String> props = new HashMap<>();
        props.put("login_type", UserManager.getInstance().getLoginType());
        StatsUtils.logEvent("login_fail", "feedback", props);
        ToastUtil.showLongToast(R.string.toast_login_fail);
    }

    private static void reportLoginSuccess() {
        HashMap<String, String> props = new HashMap<>();
        props.put("login_type", UserManager.getInstance().getLoginType());
        StatsUtils.logEvent("login_success", "feedback", props);
    }

    /**
     * Starts a new instance with a plain intent and no extras.
     */
    private static void openSelf(Activity context) {
        Intent intent = new Intent(context, UserFeedbackActivity.class);
        context.startActivity(intent);
    }

    private void initTitle() {
        mCtvTitle.setTitle(ResourceUtil.getString(R.string.feedback_title));
        mCtvTitle.setBackListener(v -> finish());
    }

    private void submitFeedback(String contentStr, String contactStr, List<String> imagePaths) {
        // Checks run in order: content over 200, contact over 50, contact under 5, content under
        // 20. The first failure shows a toast and stops. The contact cap of 50 is not covered by
        // the button state, so it can only fail here.
        if (contentStr.length() > 200) {
            showToast(String.format(ResourceUtil.getString(R.string.feedback_content_more_than), 200));
            return;
        }
        if (contactStr.length() > 50) {
            showToast(String.format(getResources().getString(R.string.feedback_contact_warning), 50));
            return;
        }
        if (contactStr.length() < 5) {
            showToast(String.format(getString(R.string.feedback_contact_less_than), 5));
            return;
        }

        if (contentStr.length() < 20) {
            showToast(String.format(ResourceUtil.getString(R.string.feedback_content_less_than), 20));
            return;
        }
        showLoading(R.string.loading_commit);
        // Results are handled on the thread set by io.reactivex.android.schedulers.AndroidSchedulers.mainThread(), where the dialog and toasts
        // are touched.
        addDisposable(FeedbackManager.getInstance().commitFeedback(contentStr, contactStr, imagePaths)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(value -> {
                    dismissLoading();
                    if (value.isSuccess()) {
                        // Unread listeners are notified before the success toast.
                        FeedbackManager.getInstance().notifyUnreadChanged();
                        showToast(getString(R.string.feedback_commit_success));
                        // The success value is parsed as the new feedback id, so "1024" sends the
                        // log for thread 1024. A non-numeric value is logged and the log upload is
                        // skipped.
                        String t = value.getValue();
                        try {
                            long feedbackId = Long.valueOf(t);
                            FeedbackManager.getInstance().sendLogFile(feedbackId)
                                    .subscribe(new LoggingObserver());
                        } catch (Exception e) {
                            Logger2.logError(TAG, e);
                        }
                        // The form closes whether or not the log upload started.
                        finish();
                    } else {
                        // A server-side failure shows the server's message and keeps the form open
                        // for another try.
                        showToast(value.getMessage());
                        Logger2.logError("feedback error : " + value.getMessage());
                    }
                }, e -> {
                    // A stream error hides the loading dialog and shows the generic failure toast.
                    dismissLoading();
                    Logger2.logError("feedback exception : " + e.toString());
                    showToast(getString(R.string.feedback_commit_fail));
                }));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The dialog is dismissed and the upload helper released; imagePicker is null from here
        // on.
        dismissLoading();
        imagePicker.release();
        imagePicker = null;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reports the "feedback" page exposure on every onStart.
        StatsUtils.pageExposedWithoutProps("feedback");
    }
}
