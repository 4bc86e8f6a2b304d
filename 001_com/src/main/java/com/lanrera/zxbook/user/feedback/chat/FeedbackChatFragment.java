/*
 * Shows one feedback thread as a chat list. loadData fetches the history from FeedbackManager and
 * turns each message into a ChatTimeItem followed by a user or customer-service item, all in one
 * ItemAdapter. Sending text, uploading a picked image and resending a pending upload each go
 * through FeedbackManager, and the returned message is appended by addNewMessage, which drops
 * nulls and messages from other threads. The fragment registers itself with three FeedbackManager
 * listener lists in initViews and removes itself in onDestroyView. The closed flag, taken from the
 * arguments or from onFeedbackUpdated, switches between the input bar and a tip, and a withdrawn
 * reply is removed together with its timestamp.
 */
package com.lanrera.zxbook.user.feedback.chat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import com.lanrera.android.log.Logger2;
import com.lanrera.android.util.NetworkUtil;
import com.lanrera.android.util.ToastUtil;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.ArchItem;
import com.lanrera.zxbook.base.arch.BaseFragment;
import com.lanrera.zxbook.base.arch.ItemAdapter;
import com.lanrera.zxbook.base.arch.ItemClickListener;
import com.lanrera.zxbook.base.arch.ViewHolderFactory;
import com.lanrera.zxbook.user.account.User;
import com.lanrera.zxbook.user.account.UserManager;
import com.lanrera.zxbook.user.feedback.FeedbackChoiceListener;
import com.lanrera.zxbook.user.feedback.FeedbackManager;
import com.lanrera.zxbook.user.feedback.FeedbackMessage;
import com.lanrera.zxbook.user.feedback.FeedbackUpdateListener;
import com.lanrera.zxbook.user.feedback.FeedbackWithdrawBean;
import com.lanrera.zxbook.user.feedback.FeedbackWithdrawListener;
import com.lanrera.zxbook.user.feedback.ImageUploadHelper;
import com.lanrera.zxbook.user.feedback.UserFeedbackActivity;
import com.lanrera.zxbook.utils.ResourceUtil;

import java.io.File;
import java.util.List;

public class FeedbackChatFragment extends BaseFragment implements ItemClickListener, FeedbackUpdateListener, FeedbackWithdrawListener, FeedbackChoiceListener {

    /**
     * Read from the arguments in loadData and stays 0 until then; incoming messages, updates and
     * withdrawals are matched against it.
     */
    private long feedbackId;
    private ItemAdapter archAdapter;
    /**
     * Set inside loadData's doOnNext; its icon is used for user bubbles, and an empty URL is used
     * when it is null.
     */
    private User currentUser;

    @BindView(R.id.chat_content_list)
    RecyclerView mChatContentList;
    @BindView(R.id.chat_input)
    EditText mChatInput;
    @BindView(R.id.chat_send)
    TextView mBtnSend;
    @BindView(R.id.feedback_hint)
    TextView mFeedbackTip;
    @BindView(R.id.chat_container)
    View mChatContainer;

    private ImageUploadHelper imagePicker;
    /**
     * Set from the "closed" argument and from onFeedbackUpdated; when true, sends and upload
     * clicks are refused with a toast.
     */
    private boolean feedbackClosed;
    /**
     * Created lazily and reused, so the same instance can be posted and later removed in
     * onDestroyView.
     */
    private ScrollToBottomTask scrollTask;

    /**
     * The feedback_id and closed extras use the same keys that this fragment reads from its
     * arguments.
     */
    public static void start(Context context, long feedbackId, boolean closed) {
        Intent intent = new Intent(context, FeedbackChatActivity.class);
        intent.putExtra("title", ResourceUtil.getString(R.string.feedback_my_feedback));
        intent.putExtra("type", "feedback_chat");
        intent.putExtra("feedback_id", feedbackId);
        intent.putExtra("closed", closed);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.frag_feedback_chat;
    }

    @Override
    public void initViews(View view) {
        // These mappings must exist before archAdapter is filled, because ItemAdapter picks the
        // layout and holder for a row from the item class.
        ViewHolderFactory.getInstance().register(UserChatItem.class, R.layout.item_feedback_chat_right, UserChatViewHolder.class);
        ViewHolderFactory.getInstance().register(ChatImageListItem.class, R.layout.item_feedback_chat_left, CustomerServerChatViewHolder.class);
        ViewHolderFactory.getInstance().register(ChatTimeItem.class, R.layout.item_feedback_chat_time_stamp, ChatTimeViewHolder.class);
        Bundle args = getArguments();
        // Without arguments neither showClosedTip nor showChatInput runs, so the layout's default
        // visibility stays in place.
        if (args != null) {
            feedbackClosed = args.getBoolean("closed");
            showClosedTipOrChatInput();
        }
        // The helper takes the fragment so that its permission and result flows come back here,
        // where onRequestPermissionsResult and onActivityResult forward them.
        imagePicker = new ImageUploadHelper(this);

        archAdapter = new ItemAdapter();
        mChatContentList.setAdapter(archAdapter);
        mChatContentList.setLayoutManager(new LinearLayoutManager(getContext()));
        archAdapter.setItemClickListener(this);

        FeedbackManager.getInstance().addMessageListener(this);
        FeedbackManager.getInstance().addReadStatusListener(this);
        FeedbackManager.getInstance().addWithdrawListener(this);

        bindListeners();
    }

    private void showClosedTipOrChatInput() {
        if (feedbackClosed) {
            showClosedTip();
        } else {
            showChatInput();
        }
    }

    private void showClosedTip() {
        mFeedbackTip.setVisibility(View.VISIBLE);
        mChatContainer.setVisibility(View.GONE);
    }

    private void showChatInput() {
        mFeedbackTip.setVisibility(View.GONE);
        mChatContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void loadData() {
        Bundle args = getArguments();
        if (args != null) {
            feedbackId = args.getLong("feedback_id");
        }
        // doOnNext runs before observeOn, so the current user is fetched on the emitting thread
        // and is ready when showHistory reads its icon on the main thread.
        addDisposable(FeedbackManager.getInstance().refreshMessages(feedbackId).doOnNext(new Consumer<List<FeedbackMessage>>() {
            @Override
            public void accept(List<FeedbackMessage> feedbackMessages) throws Exception {
                currentUser = UserManager.getInstance().getCurrentUser();
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<List<FeedbackMessage>>() {
            @Override
            public void accept(List<FeedbackMessage> feedbackMessages) throws Exception {
                Logger2.debug(tag, "before upload, feedbackMessages size = " + feedbackMessages.size());
                showHistory(feedbackMessages);
                // The measured height is only logged and does not affect the scroll.
                int measuredHeight = mChatContentList.getMeasuredHeight();
                Logger2.debug(tag, "FeedbackChatFragment --- accept()  measuredHeight = " + measuredHeight);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                // A failed refresh is only logged, and the list stays as it was.
                Logger2.logDebug(tag, throwable);
            }
        }));
    }

    private void bindListeners() {
        mBtnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order: closed thread, then empty input, then network; each refusal
                // shows its own toast and sends nothing.
                if (feedbackClosed) {
                    ToastUtil.showShortToast(ResourceUtil.getString(R.string.feedback_closed_tip));
                    return;
                }

                String content = mChatInput.getText().toString();
                if (TextUtils.isEmpty(content)) {
                    ToastUtil.showShortToast(ResourceUtil.getString(R.string.enter_feedback_content_tip));
                    return;
                }

                if (!NetworkUtil.isNetworkAvailable(getContext())) {
                    ToastUtil.showShortToast(ResourceUtil.getString(R.string.network_exception));
                    return;
                }

                // Disabling the button blocks duplicate sends; sendMessage turns it back on in
                // both its error and its completion handler.
                mBtnSend.setClickable(false);
                sendMessage(content);
            }
        });
        mChatContentList.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                Logger2.debug(tag, "FeedbackChatFragment---onLayoutChange() called with: v = [" + v + "], left = [" + left + "], top = [" + top + "], right = [" + right + "], bottom = [" + bottom + "], oldLeft = [" + oldLeft + "], oldTop = [" + oldTop + "], oldRight = [" + oldRight + "], oldBottom = [" + oldBottom + "]");
                // Only a shrinking bottom edge triggers a scroll, for example when the keyboard
                // pushes bottom from 1800 to 1100; equal or growing bounds are ignored.
                if (bottom >= oldBottom) {
                    return;
                }
                // The delayed pass repeats the scroll after the new layout has settled.
                scrollToBottom(true);
            }
        });

        mFeedbackTip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserFeedbackActivity.launch(getActivity(), "feedback_chat");
            }
        });
    }

    @Nullable
    private ArchItem createMessageItem(String userIconUrl, FeedbackMessage message) {
        ArchItem item = null;
        // Type 1 becomes a user bubble, and types 2 to 4 become customer-service items that keep
        // their type and id; any other type yields null, so only its timestamp is shown.
        switch (message.type) {
            case 1:
                UserChatItem userChatItem = new UserChatItem(userIconUrl, message.content, message.imageList);
                item = userChatItem;
                break;
            case 2:
            case 3:
            case 4:
                // The message id is passed along; removeWithdrawnItem later finds customer-service
                // items by their extra field.
                ChatImageListItem chatImageListItem = new ChatImageListItem(message.content, message.type, message.imageList, message.id);
                item = chatImageListItem;
                break;
            default:
                break;
        }
        return item;
    }

    @Override
    public void onItemAction(ItemAction action, Object data, int position) {
        // Only upload clicks are handled, and a closed thread is refused before the item type is
        // looked at.
        if (action == ItemAction.FEEDBACK_UPLOAD) {
            if (feedbackClosed) {
                ToastUtil.showShortToast(ResourceUtil.getString(R.string.feedback_closed_tip));
                return;
            }
            if (data instanceof ChatImageListItem) {
                // Type 3 resends through sendLogFile; type 4 starts the image pick, whose result
                // comes back in onActivityResult and ends in uploadImage.
                switch (((ChatImageListItem) data).type) {
                    case 3:
                        resendPendingUpload();
                        break;
                    case 4:
                        imagePicker.checkPermissionsAndPick();
                        break;
                    default:
                        break;
                }
            }
        }
    }

    private void sendMessage(final String content) {
        // On success the message is appended; on error a toast is shown and the button is
        // re-enabled; on completion the input is cleared, so after a failure the text stays for
        // another try.
        addDisposable(FeedbackManager.getInstance().sendTextMessage(feedbackId, content).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<FeedbackMessage>() {
            @Override
            public void accept(FeedbackMessage feedbackMessage) throws Exception {
                addNewMessage(feedbackMessage);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                Logger2.logDebug(tag, throwable);
                ToastUtil.showShortToast(ResourceUtil.getString(R.string.send_msg_failure));
                mBtnSend.setClickable(true);
            }
        }, new Action() {
            @Override
            public void run() throws Exception {
                mBtnSend.setClickable(true);
                mChatInput.setText("");
            }
        }));
    }

    private void resendPendingUpload() {
        ToastUtil.showShortToast(ResourceUtil.getString(R.string.uploading));
        // Unlike sendMessage, this flow does not touch the send button, since it is started from
        // the upload button on a row.
        addDisposable(FeedbackManager.getInstance().sendLogFile(feedbackId).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<FeedbackMessage>() {
            @Override
            public void accept(FeedbackMessage feedbackMessage) throws Exception {
                addNewMessage(feedbackMessage);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                Logger2.logDebug(tag, throwable);
                ToastUtil.showShortToast(ResourceUtil.getString(R.string.upload_failure));
            }
        }));
    }

    private void uploadImage(File imageFile) {
        ToastUtil.showShortToast(ResourceUtil.getString(R.string.uploading));
        addDisposable(FeedbackManager.getInstance().sendImageMessage(feedbackId, imageFile).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<FeedbackMessage>() {
            @Override
            public void accept(FeedbackMessage feedbackMessage) throws Exception {
                addNewMessage(feedbackMessage);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                Logger2.logDebug(tag, throwable);
                ToastUtil.showShortToast(ResourceUtil.getString(R.string.upload_failure));
            }
        }));
    }

    private void showHistory(List<FeedbackMessage> feedbackMessages) {
        // Falls back to an empty icon URL when no user was loaded.
        String headImgUrl = "";
        if (currentUser != null) {
            headImgUrl = currentUser.icon;
        }
        for (FeedbackMessage feedbackMessage : feedbackMessages) {
            // The timestamp row is added before the type check, so a message of an unknown type
            // still leaves its timestamp in the list.
            ChatTimeItem ct = toChatItem(feedbackMessage);
            archAdapter.addItem(ct);
            ArchItem item = createMessageItem(headImgUrl, feedbackMessage);
            if (item == null) {
                continue;
            }
            archAdapter.addItem(item);
        }
        // The adapter is notified once after the whole batch is added, then the list jumps to the
        // last row without delay.
        archAdapter.notifyDataSetChanged();
        scrollToBottom(false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for the helper's own request code is handled; cancelled picks
        // and other requests are ignored.
        if (requestCode == ImageUploadHelper.RESULT_LOAD_IMAGE && resultCode == Activity.RESULT_OK) {
            // loadImageFile turns the result intent into a File asynchronously, and the upload
            // starts on the main thread.
            addDisposable(imagePicker.loadImageFile(data).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<File>() {
                @Override
                public void accept(File file) throws Exception {
                    uploadImage(file);
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    Logger2.logDebug(tag, throwable);
                    ToastUtil.showShortToast(ResourceUtil.getString(R.string.upload_failure));
                }
            }));
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        imagePicker.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onFeedbackChosen(FeedbackMessage message) {
        addNewMessage(message);
    }

    @Override
    public void onDestroyView() {
        // The pending delayed scroll is removed before the views are torn down; the null check
        // covers views that are already unbound.
        if (scrollTask != null && mChatContentList != null) {
            mChatContentList.removeCallbacks(scrollTask);
            scrollTask = null;
        }
        super.onDestroyView();
        imagePicker.release();
        imagePicker = null;
        // Leaving the screen marks the thread read and reports it to FeedbackManager through
        // notifyFeedbackClosed before the listeners are removed.
        FeedbackManager.getInstance().markAsRead(feedbackId);
        FeedbackManager.getInstance().notifyFeedbackClosed(feedbackId);
        FeedbackManager.getInstance().removeMessageListener(this);
        FeedbackManager.getInstance().removeReadStatusListener(this);
        FeedbackManager.getInstance().removeWithdrawListener(this);

    }

    private void addNewMessage(FeedbackMessage msg) {
        if (msg == null) {
            Logger2.debug(tag, "message is null when addNewMsg");
            return;
        }
        // Messages for another thread are dropped; for example, a reply for thread 12 arriving
        // while thread 7 is open is ignored.
        if (msg.feedbackId != feedbackId) {
            Logger2.debug(tag, "message is not match");
            return;
        }
        ChatTimeItem chatTimeItem = toChatItem(msg);
        archAdapter.addItem(chatTimeItem);
        ArchItem item = createMessageItem(currentUser == null ? "" : currentUser.icon, msg);
        if (item != null) {
            archAdapter.addItem(item);
        }
        scrollToBottom(false);
        // The thread is marked read again because the new message is now on screen.
        FeedbackManager.getInstance().markAsRead(feedbackId);
    }

    /**
     * Scrolls to the last item right away and, if requested, once more after a short delay.
     */
    private void scrollToBottom(boolean scrollDelayed) {
        // The same task instance serves both the immediate run and the delayed post, which is what
        // lets onDestroyView cancel the pending post with removeCallbacks.
        Logger2.debug(tag, "FeedbackChatFragment --- scrollToBottom()");
        if (scrollTask == null) {
            scrollTask = new ScrollToBottomTask();
        }
        if (scrollDelayed) {
            mChatContentList.postDelayed(scrollTask, 50);
        }
        scrollTask.run();
    }

    @Override
    public void onFeedbackUpdated(long id, boolean closed) {
        // Reacts only when the id matches and the state actually changes; for example, closed
        // going from true to false shows the input bar again.
        if (feedbackId == id && feedbackClosed != closed) {
            feedbackClosed = closed;
            showClosedTipOrChatInput();
        }
    }

    private class ScrollToBottomTask implements Runnable {

        @Override
        public void run() {
            if (archAdapter != null) {
                // Scrolls to the index of the last row, getItemCount() - 1.
                mChatContentList.scrollToPosition(archAdapter.getItemCount() - 1);
            } else {
                Logger2.debug(tag, tag + " mArchAdapter is null");
            }
        }
    }

    @NonNull
    private ChatTimeItem toChatItem(FeedbackMessage feedbackMessage) {
        // Each message's timestamp row carries its createTime, and it always sits directly before
        // the message row.
        ChatTimeItem ct = new ChatTimeItem();
        ct.timestamp = feedbackMessage.createTime;
        return ct;
    }

    @Override
    public void onWithdrawn(FeedbackWithdrawBean bean) {
        // Withdrawals for another thread, or with a message id of zero or less, are ignored.
        if (bean.feedbackId != feedbackId || bean.messageId<=0) {
            Logger2.debug(tag, tag + " onFeedbackWithdraw feedbackId not math:" + bean);
            return;
        }
        boolean removed = removeWithdrawnItem(bean);
        Logger2.debug(tag, tag + " onFeedbackWithdraw removeItemFromAdapter:" + removed);
    }

    private boolean removeWithdrawnItem(FeedbackWithdrawBean bean) {
        // The string built from the bean is compared with the extra field of each customer-service
        // item.
        String id = bean.buildId();
        List<ArchItem> items = archAdapter.getItems();
        for (int i = 0; i < items.size(); i++) {
            ArchItem item = items.get(i);
            if (item instanceof ChatImageListItem) {
                if (id.equals(((ChatImageListItem) item).extra)) {
                    Logger2.debug(tag, tag + " removeItemFromAdapter:" + i);
                    // Only the first matching item is removed; for [time0, msg0, time1, msg1],
                    // removing msg1 at index 3 leaves time1 at index 2, and the check below
                    // removes it too.
                    items.remove(i);
                    //尝试移除时间戳
                    if (i > 0 && items.get(i - 1) instanceof ChatTimeItem) {
                        items.remove(i - 1);
                    }
                    // A full refresh follows because two rows may have been removed.
                    archAdapter.notifyDataSetChanged();
                    return true;
                }
            }
        }
        return false;
    }
}
