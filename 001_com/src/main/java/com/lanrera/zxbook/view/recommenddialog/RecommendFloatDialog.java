/*
 * Shows a full-screen floating dialog on the main screen, built from a RecommendDialogBean passed
 * in the arguments. Once the view exists, the window type from the bean picks one of three
 * ViewStub holders: a recharge panel, a grid of recommended books, or a clickable image. Each
 * holder inflates its stub on demand and binds the bean. Clicks are reported back through the
 * fragment's ItemClickListener and the optional DialogListener. Rx subscriptions share one
 * CompositeDisposable, which is cleared in onDestroy together with the listener.
 */
package com.lanrera.zxbook.view.recommenddialog;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.Observable;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrera.android.log.Logger2;
import com.lanrera.android.util.AppHelper;
import com.lanrera.android.util.JsonUtil;
import com.lanrera.android.util.PackageUtil;
import com.lanrera.android.util.StringUtil;
import com.lanrera.android.util.ToastUtil;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.ItemAdapter;
import com.lanrera.zxbook.base.arch.ItemClickListener;
import com.lanrera.zxbook.base.arch.ViewHolderFactory;
import com.lanrera.zxbook.base.img.ImageUtils;
import com.lanrera.zxbook.base.stat.StatsUtils;
import com.lanrera.zxbook.common.pay.PayType;
import com.lanrera.zxbook.user.account.UserManager;
import com.lanrera.zxbook.user.purchase.PurchaseManager;
import com.lanrera.zxbook.user.purchase.RechargeParam;
import com.lanrera.zxbook.user.recharge.RechargePlanBean;
import com.lanrera.zxbook.utils.ResourceUtil;
import com.lanrera.zxbook.view.dialog.CommonDialog;
import com.lanrera.zxbook.view.dialog.LoadingDialog;
import com.lanrera.zxbook.view.dialog.LoadingTransformer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * 首页弹窗(悬浮在主界面上的)
 */
public class RecommendFloatDialog extends DialogFragment implements ItemClickListener {
    private static final String TAG = "RecommendFloatDialog";
    /**
     * Optional callback receiver; it is checked for null before every use and cleared in
     * onDestroy, so callbacks after destruction are dropped.
     */
    private DialogListener listener;
    /**
     * Holds the login-check and payment subscriptions so onDestroy can dispose them before they
     * touch a destroyed view.
     */
    io.reactivex.disposables.CompositeDisposable disposables = new io.reactivex.disposables.CompositeDisposable();
    /**
     * Books currently ticked, keyed by adapter position. It stays null until bindBooks creates it,
     * so book item actions are only valid after the books layout is bound.
     */
    private Map<Integer, RecommendDialogBean.WindowContentBean.BooksBean> selectedBooks;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applies the dialog style before any view is created. The tracker call here is paired
        // with onDialogDestroy in onDestroy.
        setStyle(STYLE_NO_TITLE, R.style.recommendDialog);
        RecommendDialogTracker.onDialogCreate();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable
            ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Each ViewStub holder is created here, but no stub is inflated yet; dispatchToHolder
        // expands only the stub that the window type needs.
        View rootView = inflater.inflate(R.layout.layout_recommend_float_dialog, container, false);
        imageHolder = new ImageHolder(rootView.findViewById(R.id.vs_img));
        booksHolder = new BooksHolder(rootView.findViewById(R.id.vs_books));
        chargeHolder = new ChargeHolder(rootView.findViewById(R.id.vs_charge));
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Makes the window transparent and full screen with a 40% dim behind it, so the inflated
        // layout draws its own card.
        if (getDialog().getWindow() != null) {
            Window window = getDialog().getWindow();
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.MATCH_PARENT;
            params.dimAmount = 0.4F;
            window.setAttributes(params);
            window.setWindowAnimations(R.style.recommend_float_anmi_style);
        }
        // Touching outside does not close the dialog; it only closes through the close buttons or
        // an action.
        getDialog().setCanceledOnTouchOutside(false);
        // Maps BooksBean items to their layout and view holder in the shared factory, so the books
        // adapter can build rows for them.
        ViewHolderFactory.getInstance().register(RecommendDialogBean.WindowContentBean.BooksBean.class, R.layout.item_recmmend_float_book,
                FloatListViewHolder.class);
        Bundle arguments = getArguments();
        // Without arguments or a parcelable under "recommend_dialog_bean" there is nothing to
        // show, so the dialog closes itself.
        if (arguments == null) {
            Logger2.error(TAG, "onViewCreated: args null!");
            dismiss();
            return;
        }
        RecommendDialogBean dialogBean = arguments.getParcelable("recommend_dialog_bean");
        if (dialogBean == null) {
            Logger2.error(TAG, "onViewCreated: data null!!!");
            dismiss();
            return;
        }
        showRecommend(dialogBean);
    }

    /**
     * Each window type inflates and binds exactly one stub. Types with no case here leave the
     * dialog empty.
     */
    private void dispatchToHolder(@NonNull View view, @NonNull RecommendDialogBean data, @NonNull DialogType type) {
        switch (type) {
            case CHARGE:
                chargeHolder.inflate();
                chargeHolder.bindCharge(data, type);
                break;
            case RECOMMEND_BOOK:
                booksHolder.inflate();
                booksHolder.bindBooks(data, type);
                break;
            case PICTURE_SERVICE:
            case SUBSIDY:
            case FREE:
            case FREE_RECEIVE_SUCCESS:
            case NEW_USES_GIFT:
                imageHolder.inflate();
                imageHolder.bindImage(data, type);
                break;
        }
    }

    @Override
    public void onItemAction(ItemAction itemAction, Object data, int position) {
        // Recharge rows arrive as RechargeItem and move the payment selection.
        if (itemAction == ItemAction.ITEM_RECHARGE_PLAN) {
            if (data instanceof RechargeItem) {
                chargeHolder.selectChannel((RechargeItem) data);
            }
        } else {
            // Any other action is cast to BooksBean. The map mirrors the item's selected flag: it
            // adds the position when the item is selected and removes it otherwise, and a repeated
            // add leaves the map unchanged.
            RecommendDialogBean.WindowContentBean.BooksBean item = (RecommendDialogBean.WindowContentBean.BooksBean) data;
            if (item.selected) {
                if (!selectedBooks.containsKey(position)) {
                    selectedBooks.put(position, item);
                }
            } else {
                if (selectedBooks.containsKey(position)) {
                    selectedBooks.remove(position);
                }
            }
        }
    }

    public interface DialogListener {

        /**
         * Called when a non-success image dialog is tapped.
         */
        void onDialogAction(DialogType type, RecommendDialogBean recommendDialogBean);

        /**
         * Receives the position-to-book map when the add button is pressed with at least one book
         * selected.
         */
        void onBooksSelected(Map<Integer, RecommendDialogBean.WindowContentBean.BooksBean> selectedBooks);

        /**
         * Called instead of showing the image when a FREE dialog opens for a logged-in user.
         */
        void onFreeReward(DialogType type, RecommendDialogBean recommendDialogBean);
    }

    public void setListener(DialogListener listener) {
        this.listener = listener;
    }

    /**
     * An unknown windowType closes the dialog. If the view does not exist yet, the call does
     * nothing and logs no exposure.
     */
    public void showRecommend(@NonNull RecommendDialogBean dialogBean) {
        DialogType type = DialogType.fromId(dialogBean.windowContent.windowType);
        if (type == null) {
            Logger2.error(TAG, "onViewCreated: dialogType null!!!");
            dismiss();
            return;
        }
        View rootView = getView();
        if (rootView == null) {
            return;
        }
        // The exposure event is logged before binding, with the dialog type key as its only
        // parameter.
        StatsUtils.logEvent("exposed_main_float_dialog", null, buildStatParams(type));
        dispatchToHolder(rootView, dialogBean, type);
    }

    private Map<String, String> buildStatParams(DialogType type) {
        Map<String, String> params = new HashMap<>();
        params.put("dialog_type", type.getKey());
        return params;
    }

    /**
     * Base for the three stub holders; it keeps the stub and the view it produced.
     */
    private abstract static class ViewStubHolder {

        ViewStub stub;
        View inflatedView;

        public ViewStubHolder(ViewStub viewStub) {
            this.stub = viewStub;
        }

        // ViewStub 还未展开（或尚无内容视图）时才展开
        @CallSuper
        View inflate() {
            // A stub that is still attached has not been inflated yet, so it is inflated once.
            // After that, the stub has left the hierarchy and the stored view is returned instead.
            if (stub.getParent() != null || inflatedView == null) {
                inflatedView = stub.inflate();
            }
            return inflatedView;
        }
    }

    private class ChargeHolder extends ViewStubHolder {

        private List<RechargeItem> payChannels;
        private ItemAdapter payAdapter;
        private RechargeItem selectedChannel;
        public ChargeHolder(ViewStub stub) {
            super(stub);
        }

        View closeButton;
        TextView tipsText;
        View chargeButton;

        @Override
        View inflate() {
            // Subclasses look up their child views after the base inflation, so the lookups run on
            // the real content view.
            View contentView = super.inflate();
            closeButton = contentView.findViewById(R.id.iv_close);
            closeButton.setOnClickListener(v -> {
                dismiss();
            });
            tipsText = contentView.findViewById(R.id.tips);
            chargeButton = contentView.findViewById(R.id.btn_charge);
            return contentView;
        }

        public void bindCharge(RecommendDialogBean data, DialogType type) {
            // The charge panel needs the JSON in windowContent.ext; without it the dialog closes.
            if (data == null || data.windowContent == null || data.windowContent.ext == null) {
                dismiss();
                return;
            }
            // 初始化充值列表
            ViewHolderFactory.getInstance().register(RechargeItem.class, R.layout.item_recommend_dialog_charge,
                    RechargeItemHolder.class);
            //充值按钮点击
            chargeButton.setOnClickListener(v -> {
                // The click always pays with whichever channel selectChannel last stored, starting
                // with the first channel built below.
                StatsUtils.logEvent("click_main_recommend_dialog", null, buildStatParams(type));
                payWith(selectedChannel);
            });
            //设置充值内容
            RechargePlanBean.PackagesBean data2 =
                    JsonUtil.fromJson(data.windowContent.ext, RechargePlanBean.PackagesBean.class);
            // If the ext JSON does not parse into a package, the dialog closes before any text or
            // list is bound.
            if (data2 == null) {
                dismiss();
                return;
            }
            // Formats the package as a two-line "pay X yuan / get Y book coins" prompt, using the
            // parsed money and creditsGift values.
            tipsText.setText(String.format("充%s元\n赠%s书币", StringUtil.formatHundredths(data2.money),
                    data2.creditsGift));
            int id = data.windowContent.id;
            // Both channels carry the window id and the same parsed package. The installed check
            // for each channel's app package is passed to the constructor.
            RechargeItem wx = new RechargeItem(PayType.WX, "wxpay", "微信", "微信支付", R.drawable.ic_wechatpay,
                    PackageUtil.isPackageInstalled(getContext(), "com.tencent.mm"), true, id, data2);
            RechargeItem ali = new RechargeItem(PayType.ALI, "alipay", "支付宝", "支付宝支付", R.drawable.ic_alipay,
                    PackageUtil.isPackageInstalled(getContext(), "com.eg.android.AlipayGphone"), false, id, data2);
            selectedChannel = wx;
            payChannels = Arrays.asList(wx, ali);
            payAdapter = new ItemAdapter();
            payAdapter.setItemClickListener(RecommendFloatDialog.this);
            payAdapter.setItems(payChannels);
            payAdapter.notifyDataSetChanged();
            // The list is looked up on inflatedView, so inflate must run before bindCharge, as
            // dispatchToHolder does.
            RecyclerView recyclerView = inflatedView.findViewById(android.R.id.list);
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            recyclerView.setAdapter(payAdapter);
        }

        void selectChannel(RechargeItem item) {
            for (RechargeItem payChannel : payChannels) {
                // Compares by reference, so at most one channel stays selected, and only if the
                // item belongs to this list.
                payChannel.selected = (item == payChannel);
            }
            selectedChannel = item;
            payAdapter.notifyDataSetChanged();
        }

        private void payWith(RechargeItem item) {
            // When summaryHidden is false, a confirmation prompt is shown. The early return below
            // then stops before any recharge starts.
            if (item == null) {
                return;
            }
            if (!item.summaryHidden) {
                new CommonDialog.Builder(getActivity())
                        .setTitle("请先安装" + item.tag)
                        .setPositiveButton(R.string.confirm)
                        .setPositiveColor(ResourceUtil.getColor3(R.color.color_black_40))
                        .setOnClickListener((dialog, which) -> dialog.dismiss())
                        .show();
            }
            RechargePlanBean.PackagesBean payItem = item.getPackageBean();
            if (payItem == null) {
                return;
            }
            if (!item.summaryHidden) {
                return;
            }
            // Builds the recharge request from the channel's pay type and subtitle plus the
            // package's plan id, id, money, credits and gift.
            RechargeParam params = new RechargeParam(item.payType, item.subtitle, payItem.planId, payItem.id, payItem.money, payItem.credits,
                    payItem.creditsGift, item.getAmount());
            // A loading dialog covers the request. A true result closes this dialog, while false
            // or an error leaves it open, since both subscribe handlers are empty.
            io.reactivex.disposables.Disposable payDisposable = PurchaseManager.getInstance().recharge(params)
                    .compose(new LoadingTransformer<Boolean>(() -> new LoadingDialog(getContext(), "正在支付....")))
                    .doOnNext((success) -> {
                        if (success) {
                            dismiss();
                        }
                    }).subscribe(success -> { }, error -> { });
            disposables.add(payDisposable);
        }
    }

    private ChargeHolder chargeHolder;


    private class BooksHolder extends ViewStubHolder {

        public BooksHolder(ViewStub stub) {
            super(stub);
        }

        private ImageView closeButton;

        @Override
        View inflate() {
            View contentView = super.inflate();
            closeButton = contentView.findViewById(R.id.iv_recommend_book_close);
            // Forces the inflated book panel visible.
            contentView.setVisibility(View.VISIBLE);
            closeButton.setOnClickListener(v -> {
                dismiss();
            });
            return contentView;
        }

        public void bindBooks(RecommendDialogBean data, DialogType type) {
            RecyclerView bookRecyclerView = inflatedView.findViewById(R.id.rv_recommend);
            TextView button = inflatedView.findViewById(R.id.button_add);

            // Three columns fit the at most three books that are kept below.
            bookRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
            ItemAdapter itemAdapter = new ItemAdapter();
            bookRecyclerView.setAdapter(itemAdapter);
            // Creating a new map here resets any earlier selection each time the books are bound.
            selectedBooks = new HashMap<>();

            List<RecommendDialogBean.WindowContentBean.BooksBean> books = new ArrayList<>();

            for (int i = 0; i < data.windowContent.books.size(); i++) {
                // Only the first three books are shown, and all of them start selected. For
                // example, five books give positions 0, 1 and 2 in the map and an adapter with
                // three items.
                if (i < 3) {
                    selectedBooks.put(i, data.windowContent.books.get(i));
                    data.windowContent.books.get(i).selected = true;
                    books.add(data.windowContent.books.get(i));
                }
            }

            itemAdapter.setItemClickListener(RecommendFloatDialog.this);
            itemAdapter.setItems(books);
            itemAdapter.notifyDataSetChanged();

            button.setOnClickListener(v -> {
                StatsUtils.logEvent("click_main_recommend_dialog", null, buildStatParams(type));
                // Every click is logged first. With nothing selected, the user gets a toast and
                // the dialog stays open.
                if (selectedBooks.size() == 0) {
                    ToastUtil.showShortToast(getString(R.string.please_select_recommend_book));
                    return;
                }
                if (listener != null) {
                    listener.onBooksSelected(selectedBooks);
                }
                dismiss();
            });
        }
    }

    private BooksHolder booksHolder;

    // 图片类弹窗（新用户礼包、图片服务、免费、补贴、领取成功）
    private class ImageHolder extends ViewStubHolder {

        private ImageView contentImage;
        private ImageView closeButton;

        public ImageHolder(ViewStub stub) {
            super(stub);
        }

        @Override
        View inflate() {
            View contentView = super.inflate();
            closeButton = contentView.findViewById(R.id.iv_to_user_close);
            contentImage = contentView.findViewById(R.id.img_show_to_user);
            closeButton.setOnClickListener(v -> {
                dismiss();
            });
            return contentView;
        }

        public void bindImage(RecommendDialogBean data, DialogType type) {
            // The login state is read on an io thread, and the result is handled on the main
            // thread, where the views are touched.
            io.reactivex.disposables.Disposable disposable = Observable.fromCallable((Callable<Boolean>) () ->
                    UserManager.getInstance().isLoggedIn()
            ).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnNext(logged -> {
                        // A logged-in user opening a FREE dialog gets the reward callback right
                        // away. The dialog closes without loading the image.
                        if (type == DialogType.FREE && logged) {
                            if (listener != null) {
                                listener.onFreeReward(type, data);
                            }
                            dismiss();
                            return;
                        }
                        // Loads the window image with a corner radius of 4 into the content image
                        // view.
                        ImageUtils.loadUrlWithRadius(AppHelper.getContext(), contentImage, data.windowContent.img,
                                4);
                        inflatedView.setOnClickListener(v -> {

                            // The whole panel is clickable. Success dialogs only close, while
                            // other types notify the listener and log a click, but only when a
                            // listener is set.
                            if (listener != null && type != DialogType.FREE_RECEIVE_SUCCESS) {
                                listener.onDialogAction(type, data);
                                StatsUtils.logEvent("click_main_recommend_dialog", null, buildStatParams(type));
                            }
                            dismiss();
                        });
                    }).subscribe();
            disposables.add(disposable);

        }
    }

    private ImageHolder imageHolder;

    @Override
    public void show(FragmentManager manager, String tag) {
        // Adds the fragment with commitAllowingStateLoss, so showing it after the host saved its
        // state does not throw IllegalStateException.
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        ft.commitAllowingStateLoss();
    }

    @Override
    public void dismiss() {
        // Every close path in this class goes through here, and state loss is allowed for the same
        // reason as in show.
        dismissAllowingStateLoss();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing disposes pending login checks and payments, so their callbacks cannot call
        // dismiss or touch views after destruction.
        disposables.clear();
        listener = null;
        RecommendDialogTracker.onDialogDestroy();
    }

}
