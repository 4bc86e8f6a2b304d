/*
 * Covers coins and purchases against the test backend, which is started once for the class.
 * Server-side checks read the balance through coins and compare amounts before and after a
 * purchase or recharge. Screen tests build the real activities and wait for text with hasText,
 * which searches the view tree and lays out any RecyclerView it meets. recharge opens the plan
 * screen, lays its two lists out by hand so their rows exist, then taps a pay way and the first
 * plan.
 */
package com.lanrera.zxbook.user;

import static com.lanrera.zxbook.CoreTests.bg;
import static com.lanrera.zxbook.CoreTests.until;
import static com.lanrera.zxbook.user.UserTests.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.book.TitleActivity;
import com.lanrera.zxbook.user.purchase.PurchaseInfo;
import com.lanrera.zxbook.user.purchase.PurchaseManager;
import com.lanrera.zxbook.user.purchase.PurchaseResult;
import com.lanrera.zxbook.user.recharge.CoinBillActivity;
import com.lanrera.zxbook.user.recharge.RechargePlanActivity;
import com.lanrera.zxbook.user.recharge.UserCoinsActivity;
import com.lanrera.zxbook.user.setting.record.AutoBuyRecordManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CoinsAndPurchaseTest {
    @BeforeClass
    public static void server() throws Exception {
        startBackend();
    }

    /**
     * Reads totalAmount from fetchCreditsFromService, run through bg, so each check gets the
     * server's current figure.
     */
    private static int coins(long uid) throws Exception {
        return bg(() -> PurchaseManager.getInstance().fetchCreditsFromService(uid).totalAmount);
    }

    @Test
    public void buyChapterWithCoinsThenItIsPurchased() throws Exception {
        long uid = guest();
        int before = coins(uid);
        // Chapter ids here are the book id times 1000 plus the chapter number: 102002 is chapter 2
        // of book 102, the number hasBuyChapter(2) checks below.
        PurchaseResult r = bg(() -> PurchaseManager.buyChapters(102, new long[]{102002}, 10, false));
        assertTrue(r.message, r.success);
        // If the balance was N before, the server must report N - 10 left after a chapter priced
        // 10.
        assertEquals(before - 10, r.remainingCredits);
        PurchaseInfo info = bg(() -> PurchaseManager.fetchPurchaseInfoFromServer(uid, 102));
        assertTrue(info.hasBuyChapter(2));
        // bought chapters cost nothing again: the server answers with its price
        assertEquals(0, (int) bg(() -> PurchaseManager.buyChapters(102, new long[]{102002}, 10, true).serverPrice));
    }

    @Test
    public void autoBuyRecordIsKeptPerUserAndBook() throws Exception {
        long uid = guest();
        AutoBuyRecordManager records = AutoBuyRecordManager.getInstance();
        // Add and check share one background call, as do remove and check, so each check sees its
        // own change to the record for book 103 and this user.
        assertTrue(bg(() -> {
            records.addRecord(103, uid, "雾中钟声");
            return records.hasRecord(103, uid);
        }));
        assertFalse(bg(() -> {
            records.removeRecord(103, uid);
            return records.hasRecord(103, uid);
        }));
    }

    @Test
    public void purchasedBooksListShowsTheBook() throws Exception {
        guest();
        // Book 103 is bought here so the list has something in it; the page must show it by the
        // title the auto-buy test also uses for 103.
        assertTrue(bg(() -> PurchaseManager.buyChapters(103, new long[]{103003}, 15, false).success));
        Intent i = new Intent(RuntimeEnvironment.getApplication(), TitleActivity.class).putExtra("type", "purchased_book");
        Activity a = Robolectric.buildActivity(TitleActivity.class, i).setup().get();
        until("purchased book shown", () -> hasText(a.getWindow().getDecorView(), "雾中钟声"));
    }

    @Test
    public void coinsPageAndBills() throws Exception {
        long uid = guest();
        int total = coins(uid);
        Activity a = Robolectric.buildActivity(UserCoinsActivity.class).setup().get();
        until("coins header and where they came from", () -> hasText(a.getWindow().getDecorView(), total + "书币") && hasText(a.getWindow().getDecorView(), "新人礼包"));
        click(a.getWindow().getDecorView(), R.id.iv_coin_bill);
        // The bill icon must start CoinBillActivity; the captured intent then builds that
        // activity, so it opens with the extras the app sends.
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(CoinBillActivity.class.getName(), next.getComponent().getClassName());
        Activity bills = Robolectric.buildActivity(CoinBillActivity.class, next).setup().get();
        assertTrue(hasText(bills.getWindow().getDecorView(), "消费记录"));
    }

    /** The consume bills, fewer than a page: the list ends with its end text, not a loading line. */
    @Test
    public void consumeBillsEndWithTheEndText() throws Exception {
        guest();
        assertTrue(bg(() -> PurchaseManager.buyChapters(102, new long[]{102001}, 0, false).success)); // a free chapter: a bill of 0 coins
        Activity bills = Robolectric.buildActivity(CoinBillActivity.class).setup().get();
        ((android.support.v4.view.ViewPager) bills.findViewById(R.id.view_pager)).setCurrentItem(1);
        // Page 1 of the pager holds the consume bills; the 0-coin bill for book 102 must be listed
        // under its title, with the end view showing.
        View root = bills.getWindow().getDecorView();
        until("the list's end", () -> hasText(root, "城南旧事录") && root.findViewById(R.id.end_view).isShown());
        // Once the end view shows, the loading line must be hidden too.
        assertFalse(root.findViewById(R.id.loading_view).isShown());
    }

    @Test
    public void rechargeAnswersUnpaid() throws Exception {
        long uid = guest();
        int before = coins(uid);
        Activity a = recharge(0);
        // Result code 1002 is what these tests wait for as the unpaid answer; the server balance
        // must not have changed.
        until("payment answered", () -> shadowOf(a).getResultCode() == 1002);
        assertEquals(before, coins(uid));
    }

    /** WeChat pay: the server's signed WeChat order reaches WeChat's SDK (not installed here), and the recharge ends unpaid. */
    @Test
    public void wechatRechargeSendsTheServersOrder() throws Exception {
        guest();
        Activity a = recharge(1);
        // A one-slot array lets the lambda keep the intent it finds, since a local captured by a
        // lambda must be effectively final.
        Intent[] wx = {null};
        // getNextStartedActivity takes the intent off Robolectric's queue, so it is saved at the
        // moment it is seen.
        until("WeChat pay screen", () -> (wx[0] = shadowOf(a).getNextStartedActivity()) != null);
        com.lanrera.android.pay.wx.WxPayParams order = (com.lanrera.android.pay.wx.WxPayParams) wx[0].getSerializableExtra("params");
        assertEquals("Sign=WXPay", order.getPackageValue());
        assertEquals(32, order.getSign().length());
        // Building the wx pay activity and taking it through pause, stop and destroy acts out the
        // user coming back without paying.
        Robolectric.buildActivity(com.lanrera.android.pay.wx.WxPayActivity.class, wx[0]).setup().pause().stop().destroy(); // no WeChat: the user comes back
        until("payment answered", () -> shadowOf(a).getResultCode() == 1002);
    }

    /** The recharge screen with the pay way at the position and the first plan tapped. */
    private static Activity recharge(int way) throws Exception {
        Activity a = Robolectric.buildActivity(RechargePlanActivity.class).setup().get();
        View root = a.getWindow().getDecorView();
        RecyclerView plans = root.findViewById(R.id.rv_recharge_option);
        RecyclerView ways = root.findViewById(R.id.rv_pay_way);
        // Both lists must hold exactly two items before anything is tapped.
        until("plans and pay ways", () -> plans.getAdapter().getItemCount() == 2 && ways.getAdapter().getItemCount() == 2);
        // The lists are measured and laid out by hand so their rows are bound;
        // findViewHolderForAdapterPosition returns null for a row that was never laid out.
        plans.measure(0, 0);
        plans.layout(0, 0, 1000, 1000);
        ways.layout(0, 0, 1000, 1000);
        // Position 0 is the way rechargeAnswersUnpaid uses; position 1 is the one that leads to
        // the wx pay screen.
        ways.findViewHolderForAdapterPosition(way).itemView.performClick();
        plans.findViewHolderForAdapterPosition(0).itemView.performClick();
        return a;
    }

    /**
     * Searches the view tree depth first for a TextView whose text contains the given text,
     * stopping at the first match. A RecyclerView is first measured and laid out at 1080 by 4000
     * pixels so its rows exist as children; a row outside that area is not found. A tree with no
     * match gives false.
     */
    static boolean hasText(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) return true;
        if (v instanceof RecyclerView) {
            RecyclerView rv = (RecyclerView) v;
            rv.measure(0, 0);
            rv.layout(0, 0, 1080, 4000);
        }
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) if (hasText(g.getChildAt(i), text)) return true;
        }
        return false;
    }
}
