/*
 * Shows a floating entry widget that is either a tappable image or a carousel of book covers,
 * chosen from a bean fetched from FloatWindowService. loadWidgetInfo does the fetch unless the
 * user closed the widget earlier the same local day, and then hands the bean to applyWidgetBean,
 * which inflates one of two layouts. In book mode, startBookAnimation swaps two stacked cover
 * views and schedules itself again every 5 seconds on a Handler. resetBookViews then moves the
 * cover that has just left back behind the other one and gives it the next book. The close button
 * hides the widget and stores the day number, so the next load that day skips the request.
 */
package com.lanrera.zxbook.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanrera.android.log.Logger2;
import com.lanrera.network.ApiClient;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.img.ImageUtils;
import com.lanrera.zxbook.base.stat.StatsUtils;
import com.lanrera.zxbook.common.router.UriRouter;
import com.lanrera.zxbook.common.widget.floatwindow.FloatWidgetBean;
import com.lanrera.zxbook.common.widget.floatwindow.FloatWindowService;
import com.lanrera.zxbook.reader.ReaderActivity;
import com.lanrera.zxbook.utils.ResourceUtil;
import com.lanrera.zxbook.utils.device.FlymeUtils;
import com.lanrera.zxbook.view.recommenddialog.RecommendDialogBean;

import java.util.HashMap;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * 浮窗：图片入口或书籍轮播
 */
public class FloatWidget extends RelativeLayout {
    /**
     * Transition that is currently running or last started. cancelAnimation cancels it before a
     * new one is built and when the view is detached.
     */
    private AnimatorSet animatorSet;
    /**
     * Horizontal and vertical offsets, read from dimension resources when the view is built. A
     * cover waiting to come in sits at (+X, -Y) and the visible cover sits at (0, 0).
     */
    private final int slideDistanceX = ResourceUtil.getDimensionPixelSize(R.dimen.distance_81);
    private final int slideDistanceY = ResourceUtil.getDimensionPixelSize(R.dimen.distance_4);
    /**
     * Created only by showBooksWidget. startBookAnimation treats null as "book mode never shown"
     * and uses it to repeat every 5 seconds.
     */
    private Handler handler;
    /**
     * Bean currently displayed. Click handling, stat parameters and book rotation all read it.
     */
    FloatWidgetBean widgetBean;
    DialogListener dialogListener;

    public FloatWidget(Context context) {
        this(context, null);
    }

    public FloatWidget(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FloatWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public FloatWidget(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Replaces any earlier content with the image layout. Tapping the close view hides the widget
     * for the rest of the day, and tapping the entry image goes to onEntryClicked.
     */
    private void showImageWidget(Context context, FloatWidgetBean bean) {
        removeAllViews();
        inflate(context, R.layout.view_float_widget, this);
        ImageView btnClose = findViewById(R.id.close);
        WebPImageView entryImg = findViewById(R.id.entryImg);
        final OnClickListener listener = v -> {
            int id = v.getId();
            if (id == R.id.close) {
                StatsUtils.onEvent("click_close_float_windows", null, buildStatParams(false));
                closeWidget();
            } else if (id == R.id.entryImg) {
                onEntryClicked();
            }
        };
        entryImg.setOnClickListener(listener);
        btnClose.setOnClickListener(listener);
        widgetBean = bean;
        String imageUrl;
        String closeImgUrl;
        // Dialog beans use the recommend images and jump beans use the plain ones. Any other bean
        // returns here, so the widget keeps its current visibility.
        if (bean.isDialog()) {
            imageUrl = bean.recommendImg;
            closeImgUrl = bean.recommendClose;
        } else if (bean.isJump()) {
            imageUrl = bean.img;
            closeImgUrl = bean.close;
        } else {
            return;
        }

        // 加载入口图
        if (ImageUtils.isWebpUrl(imageUrl)) {
            ImageUtils.loadWebp(entryImg, imageUrl);
        } else {
            ImageUtils.loadUrl(entryImg, imageUrl);
        }
        ImageUtils.loadUrlWithPlaceholder(btnClose, closeImgUrl, R.color.transparent, R.drawable.ic_close);
        setVisibility(VISIBLE);
    }

    /**
     * Replaces any earlier content with the two-cover layout. iv_book gets books[0] and
     * iv_book_next gets books[1], each tagged with its bean so the rotation can look up the next
     * index later.
     */
    private void showBooksWidget(Context context, FloatWidgetBean bean) {
        removeAllViews();
        inflate(context, R.layout.view_float_widget_books, this);

        ImageView btnClose = findViewById(R.id.close);
        ImageView ivBook = findViewById(R.id.iv_book);
        ImageView ivBookNext = findViewById(R.id.iv_book_next);
        TextView tvTitle = findViewById(R.id.tv_title);
        handler = new Handler();

        btnClose.setOnClickListener(v -> {
            StatsUtils.onEvent("click_close_float_windows", null, buildStatParams(true));
            closeWidget();
        });

        widgetBean = bean;
        setVisibility(VISIBLE);

        if (!widgetBean.books.isEmpty()) {
            RecommendDialogBean.WindowContentBean.BooksBean booksBean = widgetBean.books.get(0);
            ImageUtils.loadUrlWithRadius(getContext(), ivBook, booksBean.coverUrl, 2);
            ivBook.setTag(booksBean);
            ivBook.setOnClickListener(v -> {
                openBook(booksBean.bookId);
            });
            //第一本书的书名
            tvTitle.setText(booksBean.name);
        }

        // Rotation needs a second cover, so a single book stays static with no animation or
        // Handler loop.
        if (widgetBean.books.size() > 1) {
            RecommendDialogBean.WindowContentBean.BooksBean booksBean = widgetBean.books.get(1);
            ImageUtils.loadUrlWithRadius(getContext(), ivBookNext, booksBean.coverUrl, 2);
            ivBookNext.setTag(booksBean);
            ivBookNext.setOnClickListener(v -> {
                openBook(booksBean.bookId);
            });
            startBookAnimation();
        }
    }

    private void openBook(long bookId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("book_id", String.valueOf(bookId));
        StatsUtils.onEvent("click_float_windows_books", null, params);
        //打开书
        ReaderActivity.startReader(getContext(), bookId, 18);
    }

    /**
     * Runs one swap of the two covers and then posts itself again after 5000 ms. Calling it again
     * restarts the cycle, because the old animation and any pending posts are cancelled first.
     */
    public void startBookAnimation() {
        if (getContext() instanceof Activity) {
            Activity activity = (Activity) getContext();
            //Activity已销毁时不再执行
            if (activity == null || activity.isDestroyed()) {
                return;
            }
        }
        //尚未展示书籍浮窗
        if (handler == null) {
            return;
        }
        cancelAnimation(animatorSet);
        ImageView ivBook = findViewById(R.id.iv_book);
        ImageView ivBookNext = findViewById(R.id.iv_book_next);
        TextView tvTitle = findViewById(R.id.tv_title);
        if (ivBook == null) {
            return;
        }
        // Only iv_book's X offset is checked. If it is positive, iv_book is the cover parked on
        // the right and slides in. Otherwise iv_book_next slides in and iv_book slides out.
        if (ivBook.getTranslationX() > 0) {
            ivBook = findViewById(R.id.iv_book);
            ivBookNext = findViewById(R.id.iv_book_next);
        } else {
            ivBook = findViewById(R.id.iv_book_next);
            ivBookNext = findViewById(R.id.iv_book);
        }

        RecommendDialogBean.WindowContentBean.BooksBean booksBean = (RecommendDialogBean.WindowContentBean.BooksBean) ivBook.getTag();
        if (booksBean == null) {
            return;
        }
        final int slideDistanceX = this.slideDistanceX;
        final int slideDistanceY = this.slideDistanceY;
        // Timeline in ms: the outgoing cover rises by Y during 0–330 and moves left by X during
        // 330–1000. The incoming cover then moves from +X to 0 during 1000–1670 and drops from -Y
        // to 0 during 1670–2000. This leaves about 3 s at rest before the next 5 s tick.
        animatorSet = new AnimatorSet();
        //第一本书逐渐消失，向左收缩
        ObjectAnimator objectAnimator1 = ObjectAnimator.ofFloat(ivBookNext, "TranslationX", new float[]{0, -slideDistanceX});
        objectAnimator1.setDuration(670);
        objectAnimator1.setInterpolator(new LinearInterpolator());
        objectAnimator1.setStartDelay(330);
        //第一本书逐渐消失，向上收缩
        ObjectAnimator objectAnimator2 = ObjectAnimator.ofFloat(ivBookNext, "TranslationY", new float[]{0, -slideDistanceY});
        objectAnimator2.setDuration(330);
        objectAnimator2.setInterpolator(new LinearInterpolator());

        //第二本书逐渐显示，向右扩大
        ObjectAnimator objectAnimator3 = ObjectAnimator.ofFloat(ivBook, "TranslationX", new float[]{slideDistanceX, 0});
        objectAnimator3.setDuration(670);
        objectAnimator3.setStartDelay(1000);
        objectAnimator3.setInterpolator(new LinearInterpolator());
        //第二本书逐渐显示，向下扩大
        ObjectAnimator objectAnimator4 = ObjectAnimator.ofFloat(ivBook, "TranslationY", new float[]{-slideDistanceY, 0});
        objectAnimator4.setDuration(330);
        objectAnimator4.setStartDelay(1670);
        objectAnimator4.setInterpolator(new LinearInterpolator());
        final ImageView shownBook = ivBook;
        final ImageView hiddenBook = ivBookNext;
        // Hooked to the last animator to finish, so the covers are re-parked and retagged only
        // after the incoming one has fully settled.
        objectAnimator4.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                resetBookViews(shownBook, hiddenBook);
            }
        });
        animatorSet.playTogether(objectAnimator1, objectAnimator2, objectAnimator3, objectAnimator4);
        animatorSet.start();
        //第二本书的书名
        tvTitle.setText(booksBean.name);
        // Clearing first keeps only one pending tick, even if this is called from outside while a
        // tick is still queued.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(this::startBookAnimation, 5000);
    }

    public void stopAnimation() {
        cancelAnimation(animatorSet);
    }

    /**
     * Puts the outgoing cover back at (+X, -Y) behind the settled one. It then loads the book
     * after the shown one into it, which becomes the cover for the next swap.
     */
    private void resetBookViews(ImageView ivBook, ImageView ivBookNext) {
        if (getContext() instanceof Activity) {
            Activity activity = (Activity) getContext();
            //Activity已销毁时不再执行
            if (activity == null || activity.isDestroyed()) {
                return;
            }
        }
        if (null == ivBook || null == ivBookNext) {
            return;
        }
        ivBookNext.setTranslationX((float) slideDistanceX);
        ivBookNext.setTranslationY(-slideDistanceY);
        ivBook.setTranslationY(0);
        ivBook.setTranslationX(0);
        RecommendDialogBean.WindowContentBean.BooksBean booksBean = (RecommendDialogBean.WindowContentBean.BooksBean) ivBook.getTag();
        if (booksBean == null) {
            return;
        }
        // Wraps to the start. With 3 books and the shown one at index 2, the next cover is index
        // 0. If indexOf returns -1, the check passes and the index becomes 0. With duplicate
        // beans, the first match decides.
        int bookIndex = widgetBean.books.indexOf(booksBean);
        RecommendDialogBean.WindowContentBean.BooksBean newBean;
        if (bookIndex < widgetBean.books.size() - 1) {
            bookIndex++;
            newBean = widgetBean.books.get(bookIndex);
        } else {
            newBean = widgetBean.books.get(0);
        }
        ivBookNext.setTag(newBean);
        ImageUtils.loadUrlWithRadius(getContext(), ivBookNext, newBean.coverUrl, 2);
    }

    /**
     * Also clears the Handler queue, so stopAnimation and detaching end the 5-second loop, not
     * just the current swap.
     */
    private void cancelAnimation(AnimatorSet animatorSet) {
        if (null != animatorSet) {
            animatorSet.cancel();
        }
        if (null != handler) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * With status set and a windowContent present, it builds a RecommendDialogBean for the
     * listener, and nothing happens if no listener is set. Otherwise it logs a click and routes to
     * the bean's url.
     */
    private void onEntryClicked() {
        if (widgetBean == null) {
            return;
        }
        if (widgetBean.status && widgetBean.windowContent != null) {
            if (dialogListener != null) {
                RecommendDialogBean bean = new RecommendDialogBean();
                bean.hasWindow = true;
                bean.windowContent = widgetBean.windowContent;
                dialogListener.onWidgetClick(bean);
            }
        } else {
            StatsUtils.onEvent("click_float_windows", null, buildStatParams(false));
            openUrl();
        }
    }

    /**
     * Always records whether book mode is on. When a url exists, it adds its path, and for the
     * "/website" path it also adds the url and title query parameters.
     */
    @NonNull
    private HashMap<String, String> buildStatParams(boolean isBooks) {
        HashMap<String, String> params = new HashMap<>();
        params.put("float_windows_books", String.valueOf(isBooks));
        if (widgetBean != null && widgetBean.url != null) {
            Uri uri = Uri.parse(widgetBean.url);
            if (uri == null) {
                return params;
            }
            String path = uri.getPath();
            params.put("path", uri.getPath());
            if ("/website".equals(path)) {
                params.put("url", uri.getQueryParameter("url"));
                params.put("title", uri.getQueryParameter("title"));
            }
        }
        return params;
    }

    /**
     * Routing also requires isShow, so a bean with a url but isShow false only logs the click.
     */
    private void openUrl() {
        if (widgetBean != null && widgetBean.isShow && widgetBean.url != null) {
            UriRouter.route(getContext(), Uri.parse(widgetBean.url));
        }
    }

    /**
     * Hides the widget and stores today's day number. isClosedToday then makes loadWidgetInfo skip
     * the request until the day number changes.
     */
    private void closeWidget() {
        Logger2.info("FloatWidget", "close float widget!");
        setVisibility(GONE);
        saveCloseDay();
    }

    /**
     * When the dialog being shown has the same window type and uniqueKey as this widget, it hides
     * the widget and fetches a fresh bean, which may show different content.
     */
    public void hideIfSameWindow(RecommendDialogBean recommendDialogBean) {
        if (widgetBean != null && recommendDialogBean != null) {
            RecommendDialogBean.WindowContentBean windowContent1 = widgetBean.windowContent;
            RecommendDialogBean.WindowContentBean windowContent2 = recommendDialogBean.windowContent;
            if (windowContent1 != null && windowContent2 != null
                    && windowContent1.windowType == windowContent2.windowType
                    && TextUtils.equals(windowContent1.uniqueKey, windowContent2.uniqueKey)) {
                hide();
                loadWidgetInfo();
            }
        }
    }

    /**
     * Skips the request and logs a stat when the widget was closed today. Otherwise it passes a
     * Flyme flag as a string, fetches on the io scheduler and applies the result on the main
     * thread.
     */
    public void loadWidgetInfo() {
        if (isClosedToday()) {
            Logger2.debug("FloatWidget", "has close float widget today.");
            StatsUtils.onEvent("closed_float_window", null, null);
            return;
        }
        // All handling is done in the doOn callbacks. The empty success and error consumers in
        // subscribe still matter, because without an error consumer RxJava would pass failures to
        // its global error handler.
        ApiClient.getInstance().getService(FloatWindowService.class)
                .getFloatWidgetInfo(String.valueOf(FlymeUtils.isFlyme()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(bean -> {
                    if (bean == null || bean.getValue() == null) {
                        return;
                    }
                    applyWidgetBean(bean.getValue());
                    Logger2.info("FloatWidget", "load float widget finish!");
                })
                .doOnError(throwable -> {
                    // On a failed fetch, any earlier widget is hidden rather than left stale.
                    hide();
                    Logger2.info("FloatWidget", "error!", throwable);
                })
                .doOnComplete(() -> Logger2.info("FloatWidget", "complete"))
                .subscribe(bean -> {
                }, throwable -> {
                });
    }

    /**
     * Dialog and jump beans share the image layout, and book beans use the carousel. Any other
     * type hides the widget without logging an exposure.
     */
    private void applyWidgetBean(@NonNull FloatWidgetBean bean) {
        boolean isBooks = false;
        if (bean.isDialog() || bean.isJump()) {
            showImageWidget(getContext(), bean);
        } else if (bean.isBooks()) {
            showBooksWidget(getContext(), bean);
            isBooks = true;
        } else {
            hide();
            Logger2.info("FloatWidget", "disable");
            return;
        }
        StatsUtils.onEvent("exposed_float_window", null, buildStatParams(isBooks));
    }

    private void hide() {
        setVisibility(GONE);
    }

    /**
     * Compares the stored day with today's. The default 0 is the epoch day, so it never equals a
     * current day and a fresh install shows the widget.
     */
    private boolean isClosedToday() {
        SharedPreferences sharedPreferences = getContext().getSharedPreferences(getContext().getPackageName(), Context.MODE_PRIVATE);
        long closeDay = sharedPreferences.getLong("float_last_close_day", 0);
        return closeDay == getTodayDate();
    }

    private void saveCloseDay() {
        SharedPreferences sharedPreferences = getContext().getSharedPreferences(getContext().getPackageName(), Context.MODE_PRIVATE);
        sharedPreferences.edit().putLong("float_last_close_day", getTodayDate()).apply();
    }

    /**
     * Counts whole days since the epoch in local standard time. With a raw offset of 8 h, 23:30
     * and 00:10 local time fall on numbers one apart. getRawOffset leaves out daylight saving, so
     * during DST the day boundary falls one hour off local midnight.
     */
    private long getTodayDate() {
        return (System.currentTimeMillis() + TimeZone.getDefault().getRawOffset()) / TimeUnit.DAYS.toMillis(1);
    }

    public void setDialogListener(DialogListener dialogListener) {
        this.dialogListener = dialogListener;
    }

    /**
     * Receives a bean with hasWindow set and the widget's windowContent when the entry image is
     * tapped in dialog mode.
     */
    public interface DialogListener {
        void onWidgetClick(RecommendDialogBean recommendDialogBean);
    }

    /**
     * Stops the swap animation and the pending 5-second ticks once the view leaves the window.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        cancelAnimation(animatorSet);
    }
}
