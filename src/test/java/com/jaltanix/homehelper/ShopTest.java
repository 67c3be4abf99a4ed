/*
 * Robolectric tests of the shop screens against TestServer. They cover the paged goods list with
 * its category and sort menus, a ware's detail page, the cart's selection, quantities, delete and
 * checkout through to a submitted order, the cart's mode after it is reopened, and price rounding.
 * Each test logs in its own member through Screens.loggedInAs, so carts and orders on the server
 * never overlap between tests. List positions start at 2, because the lists' adapters put two rows
 * before the first item.
 */
package com.jaltanix.homehelper;

import static com.jaltanix.homehelper.AppTestRunner.waitFor;
import static com.jaltanix.homehelper.Screens.frame;
import static com.jaltanix.homehelper.Screens.idle;
import static com.jaltanix.homehelper.Screens.next;
import static com.jaltanix.homehelper.Screens.row;
import static com.jaltanix.homehelper.Screens.rows;
import static com.jaltanix.homehelper.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.aspsine.irecyclerview.IRecyclerView;
import com.jaltanix.homehelper.activity.CheckCommentsActivity;
import com.jaltanix.homehelper.activity.F4_CommodDetail;
import com.jaltanix.homehelper.activity.F4_ConfirmOrderActivity;
import com.jaltanix.homehelper.activity.F4_ShoppingCartActivity;
import com.jaltanix.homehelper.activity.LoginActivity;
import com.jaltanix.homehelper.activity.MainActivity_two;
import com.jaltanix.homehelper.activity.PaySelectActivity;
import com.jaltanix.homehelper.activity.R;
import com.yyydjk.library.DropDownMenu;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import server.TestServer;

@RunWith(AppTestRunner.class)
public class ShopTest {

    /**
     * Walks the tree depth first and collects ListViews in layout order without looking inside
     * them; chooseInMenu's menuIndex counts in this order.
     */
    private static List<ListView> lists(View root) {
        List<ListView> found = new ArrayList<>();
        if (root instanceof ListView) {
            found.add((ListView) root);
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(lists(((ViewGroup) root).getChildAt(i)));
            }
        }
        return found;
    }

    /**
     * The tab is found by its visible text. After a pick the tab shows the chosen label, so
     * shopTab reopens the sort menu by that label, not by its first title.
     */
    private static void chooseInMenu(DropDownMenu menu, String tab, int menuIndex, int position) {
        ArrayList<View> tabs = new ArrayList<>();
        menu.findViewsWithText(tabs, tab, View.FIND_VIEWS_WITH_TEXT);
        tabs.get(0).performClick();
        // The panel must be laid out before its ListView can take an item click.
        frame();
        shadowOf(lists(menu).get(menuIndex)).performItemClick(position);
        // Runs what the selection queued, such as the reload of the filtered list.
        idle();
    }

    private static String cart(String token) throws Exception {
        // Raw cart JSON from the server; its data array has one element per cart line, with
        // quantityOfGoods as a string.
        return TestServer.call("shoppingCart/cartDetail", "token", token);
    }

    /** Goods in pages (one missed offline loads later), category filter, price sort, refresh, open and buy. */
    @Test
    public void shopTab() {
        MainActivity_two main = Robolectric.buildActivity(MainActivity_two.class).setup().get();
        // Clicking button4 brings up the view that holds the goods list.
        main.findViewById(R.id.button4).performClick();
        idle();
        IRecyclerView list = main.findViewById(R.id.iRecyclerView);
        // The first page holds 10 goods; getIAdapter() counts goods only.
        waitFor(() -> list.getIAdapter() != null && list.getIAdapter().getItemCount() == 10);
        // 10 goods make 12 adapter rows, so the first ware is at position 2.
        rows(list, 12);
        View first = row(list, 2);
        assertEquals("多功能清洁剂", text(first, R.id.commod_name));
        assertEquals("¥19.90", text(first, R.id.commod_now_price));
        assertEquals("¥29.90", text(first, R.id.commod_old_price));

        // With every network down, scrolling to the end must toast the no-network message and load
        // nothing.
        Screens.online(false);
        Screens.scrollToEnd(list);
        assertEquals("网络未连接！", ShadowToast.getTextOfLatestToast());
        // Back online, the same scroll loads page two. The total reaches 13, so that page holds 3
        // goods, fewer than a full page of 10, and the next scroll shows the last-page toast.
        Screens.online(true);
        Screens.scrollToEnd(list);
        waitFor(() -> list.getIAdapter().getItemCount() == 13);
        Screens.scrollToEnd(list);
        assertEquals("已经是最后一页了！", ShadowToast.getTextOfLatestToast());
        // A refresh reloads from page one, so the count drops back to 10.
        list.setRefreshing(true);
        waitFor(() -> list.getIAdapter().getItemCount() == 10);

        DropDownMenu menu = main.findViewById(R.id.dropDownMenu);
        // The category list is the first ListView in the menu; its item 2 leaves 4 goods.
        chooseInMenu(menu, "商品类别", 0, 2);
        waitFor(() -> list.getIAdapter().getItemCount() == 4);
        // The sort list is the second ListView. The ware at position 5, last of the four, under
        // option 1 comes first under option 0, so the two options give opposite orders.
        chooseInMenu(menu, "排序", 1, 1);
        rows(list, 4);
        assertEquals("不粘炒锅", text(row(list, 2), R.id.commod_name));
        assertEquals("厨房纸巾6卷", text(row(list, 5), R.id.commod_name));
        chooseInMenu(menu, "从高到低", 1, 0);
        rows(list, 4);
        assertEquals("厨房纸巾6卷", text(row(list, 2), R.id.commod_name));

        // A row click opens the detail with the ware's id; 709 is the ware now at the top.
        row(list, 2).performClick();
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(F4_CommodDetail.class.getName(), detail.getComponent().getClassName());
        assertEquals("709", detail.getStringExtra("id"));
        // Without a stored token, the row's order button opens LoginActivity instead of the order
        // screen.
        row(list, 2).findViewById(R.id.order_btn).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        Screens.loggedInAs("13800000113");
        // With a token stored, the same button opens the confirm screen with intotype 0 and the
        // ware id.
        row(list, 2).findViewById(R.id.order_btn).performClick();
        F4_ConfirmOrderActivity buy = next(main, F4_ConfirmOrderActivity.class);
        assertEquals(0, buy.getIntent().getIntExtra("intotype", -1));
        assertEquals("709", buy.getIntent().getStringExtra("waresId"));
        RecyclerView line = rows(buy.findViewById(R.id.recyclerview), 1);
        assertEquals("¥22.00", text(row(line, 0), R.id.new_price));
    }

    /** A ware's detail; adding to the cart grows the member's cart and the count. */
    @Test
    public void goodsDetail() throws Exception {
        // A fresh member starts with an empty cart, so the cart count starts at 0.
        String token = Screens.loggedInAs("13800000014");
        F4_CommodDetail detail = Robolectric.buildActivity(F4_CommodDetail.class,
                new Intent().putExtra("id", "701").putExtra("title", "多功能清洁剂")).setup().get();
        // The detail loads over the network, so the test waits for the price before reading the
        // other fields.
        waitFor(() -> text(detail, R.id.new_price).equals("¥19.90"));
        assertEquals("¥29.90", text(detail, R.id.old_price));
        assertEquals("清洁效果好，味道也不刺鼻", text(detail, R.id.evaluter_str));
        assertEquals("满100减20", text(detail, R.id.coupontv));
        assertEquals("0", text(detail, R.id.sumofcart));

        // Each add sends the ware to the member's cart. After two adds, the first cart line on the
        // server has quantity 2, matching the count on screen.
        detail.findViewById(R.id.add_shopping_cart).performClick();
        waitFor(() -> "添加成功！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("1", text(detail, R.id.sumofcart));
        detail.findViewById(R.id.add_shopping_cart).performClick();
        waitFor(() -> text(detail, R.id.sumofcart).equals("2"));
        assertEquals("2", new JSONObject(cart(token)).getJSONArray("data").getJSONObject(0).getString("quantityOfGoods"));

        detail.findViewById(R.id.more_comments).performClick();
        // Each getNextStartedActivity takes one started intent, so the comments, cart and buy
        // intents are checked in the order they were started.
        Intent comments = shadowOf(detail).getNextStartedActivity();
        assertEquals(CheckCommentsActivity.class.getName(), comments.getComponent().getClassName());
        assertEquals(2, comments.getIntExtra("type", 0));
        detail.findViewById(R.id.shopping_cart).performClick();
        assertEquals(F4_ShoppingCartActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        detail.findViewById(R.id.buy_now).performClick();
        Intent buy = shadowOf(detail).getNextStartedActivity();
        assertEquals(F4_ConfirmOrderActivity.class.getName(), buy.getComponent().getClassName());
        assertEquals("701", buy.getStringExtra("waresId"));
    }

    /** The cart's selection, quantities, delete and checkout, then the goods order. */
    @Test
    public void cartAndGoodsOrder() throws Exception {
        // The member gets a default address, coupon 31 and one each of three wares, so the cart
        // opens with 3 lines in 5 adapter rows.
        String token = Screens.loggedInAs("13800000015");
        Screens.addAddress(token, "王五", "深南大道1号", true);
        TestServer.call("member/getCoupon", "token", token, "couponId", "31");
        for (String ware : new String[]{"701", "706", "711"}) {
            TestServer.call("shoppingCart/addWares", "token", token, "waresId", ware, "quantityOfGoods", "1");
        }
        F4_ShoppingCartActivity cart = Robolectric.buildActivity(F4_ShoppingCartActivity.class).setup().get();
        IRecyclerView list = cart.findViewById(R.id.iRecyclerView);
        waitFor(() -> list.getIAdapter().getItemCount() == 3);
        rows(list, 5);
        // Checkout with no line checked only shows a toast and starts nothing.
        cart.findViewById(R.id.close_account).performClick();
        assertEquals("请先选择要购买的商品！", ShadowToast.getTextOfLatestToast());

        ((CheckBox) row(list, 2).findViewById(R.id.checkbox)).setChecked(true);
        // Row 2 is the first cart line, ware 701 at 19.90, so one checked line gives a total of
        // 19.9.
        assertEquals("结算(1)", text(cart, R.id.close_account));
        assertEquals("19.9", text(cart, R.id.paytotle));
        // Plus raises the quantity to 2 for 39.8. Typing 5 gives 5 × 19.9 = 99.5, and the server
        // line shows 5 too.
        row(list, 2).findViewById(R.id.add).performClick();
        waitFor(() -> text(cart, R.id.paytotle).equals("39.8"));
        ((EditText) row(list, 2).findViewById(R.id.quantity)).setText("5");
        waitFor(() -> text(cart, R.id.paytotle).equals("99.5"));
        assertEquals("5", new JSONObject(cart(token)).getJSONArray("data").getJSONObject(0).getString("quantityOfGoods"));
        ((CheckBox) row(list, 3).findViewById(R.id.checkbox)).setChecked(true);
        // Checking row 3 raises the total to 248.5, so that line adds 248.5 − 99.5 = 149.
        assertEquals("248.5", text(cart, R.id.paytotle));

        // switchmd puts the cart into its delete mode. The box checked there marks row 4 for
        // removal, and delete_order removes it from the list and from the server cart.
        cart.findViewById(R.id.switchmd).performClick();
        frame();
        ((CheckBox) row(list, 4).findViewById(R.id.checkbox)).setChecked(true);
        cart.findViewById(R.id.delete_order).performClick();
        waitFor(() -> list.getIAdapter().getItemCount() == 2);
        assertEquals(2, new JSONObject(cart(token)).getJSONArray("data").length());
        // Back in checkout mode, both remaining lines are checked before checkout is clicked.
        cart.findViewById(R.id.switchmd).performClick();
        frame();
        ((CheckBox) row(list, 2).findViewById(R.id.checkbox)).setChecked(true);
        ((CheckBox) row(list, 3).findViewById(R.id.checkbox)).setChecked(true);
        cart.findViewById(R.id.close_account).performClick();

        F4_ConfirmOrderActivity confirm = next(cart, F4_ConfirmOrderActivity.class);
        // intotype is 2 when checkout starts from the cart and 0 when it starts from the goods
        // list.
        assertEquals(2, confirm.getIntent().getIntExtra("intotype", -1));
        RecyclerView goods = rows(confirm.findViewById(R.id.recyclerview), 2);
        // The amount due is the 248.5 total minus the 20 coupon: 248.5 − 20 = 228.5. The address
        // line is province, city, district and detail joined.
        waitFor(() -> text(confirm, R.id.shouldpay).equals("228.5"));
        assertEquals("20", text(confirm, R.id.coupon));
        assertEquals("广东省深圳市福田区深南大道1号", text(confirm, R.id.addresstv));
        assertEquals("5", text(row(goods, 0), R.id.sum));
        confirm.findViewById(R.id.submit).performClick();
        // Submitting waits on the server, so the test waits until an activity has started.
        waitFor(() -> shadowOf(confirm).peekNextStartedActivity() != null);
        Intent pay = shadowOf(confirm).getNextStartedActivity();
        assertEquals(PaySelectActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals(2, pay.getIntExtra("paypage", 0));
        assertEquals("228.5", pay.getStringExtra("totalprice"));
        // After submitting, the server cart is empty and the new order, found by the orderid
        // extra, has status 1.
        assertEquals(0, new JSONObject(cart(token)).getJSONArray("data").length());
        JSONObject order = new JSONObject(TestServer.call("member/orderDetail", "token", token, "orderId", pay.getStringExtra("orderid")));
        assertEquals(1, order.getJSONArray("data").getJSONObject(0).getInt("status"));
    }

    /** The cart opens in checkout mode after being left in edit mode; a quantity too long for a number changes nothing. */
    @Test
    public void cartReopensForCheckout() throws Exception {
        String token = Screens.loggedInAs("13800000016");
        // One ware gives one cart line, which makes 3 adapter rows.
        TestServer.call("shoppingCart/addWares", "token", token, "waresId", "701", "quantityOfGoods", "1");
        org.robolectric.android.controller.ActivityController<F4_ShoppingCartActivity> first =
                Robolectric.buildActivity(F4_ShoppingCartActivity.class).setup();
        rows(first.get().findViewById(R.id.iRecyclerView), 3);
        // The first screen is left in delete mode and then destroyed. The new screen counts the
        // checked line on the checkout button, which shows it opened in checkout mode.
        first.get().findViewById(R.id.switchmd).performClick();
        first.pause().stop().destroy();

        F4_ShoppingCartActivity cart = Robolectric.buildActivity(F4_ShoppingCartActivity.class).setup().get();
        IRecyclerView list = cart.findViewById(R.id.iRecyclerView);
        rows(list, 3);
        ((CheckBox) row(list, 2).findViewById(R.id.checkbox)).setChecked(true);
        assertEquals("结算(1)", text(cart, R.id.close_account));
        ((EditText) row(list, 2).findViewById(R.id.quantity)).setText("99999999999");
        // Lets any request queued by the edit run before the server cart is read.
        idle();
        assertEquals("1", new JSONObject(cart(token)).getJSONArray("data").getJSONObject(0).getString("quantityOfGoods"));
    }

    /** Prices round half up on their decimal value. */
    @Test
    public void pricesRoundHalfUp() {
        // 1.005 and 2.675 are stored as doubles a little below the half, so rounding them directly
        // would give 1.0 and 2.67. The expected 1.01 and 2.68 require rounding on the decimal
        // value; delta 0 requires exact results.
        assertEquals(1.01, com.jaltanix.util.PriceFormatter.roundToTwoDecimals(1.005), 0);
        assertEquals(2.68, com.jaltanix.util.PriceFormatter.roundToTwoDecimals(2.675), 0);
    }
}
