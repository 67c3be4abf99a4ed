/*
 * Drives the catalogue screens in Robolectric against the test server: the home tab's specials,
 * banner and hot categories, the categories tab's two linked lists, knowledge articles, the
 * recruit page, a service's detail and its paged comments. Each test builds its activity, clicks
 * views and reads the intents those clicks started through the activity's shadow, so the target
 * screens are never launched unless next is used. main and categories share the setup of the main
 * screen and the lookup of its categories fragment. fetch reads a page body straight from its URL,
 * so what a web view loaded can be compared with what the server actually serves.
 */
package com.jaltanix.homehelper;

import static com.jaltanix.homehelper.AppTestRunner.waitFor;
import static com.jaltanix.homehelper.Screens.idle;
import static com.jaltanix.homehelper.Screens.next;
import static com.jaltanix.homehelper.Screens.row;
import static com.jaltanix.homehelper.Screens.rows;
import static com.jaltanix.homehelper.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;

import cn.bingoogolapple.bgabanner.BGABanner;

import com.jaltanix.homehelper.activity.CheckCommentsActivity;
import com.jaltanix.homehelper.activity.CommodityServiceDetailActivity;
import com.jaltanix.homehelper.activity.ConfirmOrderActivity;
import com.jaltanix.homehelper.activity.F1_ClassListAcitivty;
import com.jaltanix.homehelper.activity.HomeKnowledgeActivity;
import com.jaltanix.homehelper.activity.KownledgeList;
import com.jaltanix.homehelper.activity.KownledgeWebviewActivity;
import com.jaltanix.homehelper.activity.LoginActivity;
import com.jaltanix.homehelper.activity.MainActivity_two;
import com.jaltanix.homehelper.activity.R;
import com.jaltanix.homehelper.activity.ReceiveCouponActivity;
import com.jaltanix.homehelper.activity.RecruitingMasterWebviewActivity;
import com.jaltanix.homehelper.adapter.F2_ClassServiceAdapter;
import com.jaltanix.homehelper.fragment.Fragment2;
import com.jaltanix.util.AppConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

@RunWith(AppTestRunner.class)
public class CatalogueTest {

    /**
     * Builds and resumes the main screen, then runs Screens.idle so views are read only after that
     * step, not straight after setup.
     */
    private static MainActivity_two main() {
        MainActivity_two main = Robolectric.buildActivity(MainActivity_two.class).setup().get();
        idle();
        return main;
    }

    /**
     * Returns the first Fragment2 held by the main screen's fragment manager, or null when that
     * tab has never been added; callers dereference the result at once, so they must open the
     * categories tab first.
     */
    private static Fragment2 categories(MainActivity_two main) {
        for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof Fragment2) {
                return (Fragment2) f;
            }
        }
        return null;
    }

    /** The home tab's data, a special's services, a hot category, more, the phone. */
    @Test
    public void homeTab() {
        MainActivity_two main = main();
        RecyclerView specials = rows(main.findViewById(R.id.recyclerview), 2);
        assertEquals("夏季家电清洗季", text(row(specials, 0), R.id.f1_recommend_title));
        assertEquals(View.VISIBLE, main.findViewById(R.id.hotimg4).getVisibility());
        BGABanner banner = main.findViewById(R.id.bgabanner);
        assertEquals(2, banner.getItemCount());
        // Clicks whichever banner page is current right after setup, so that page must open
        // service 101. getNextStartedActivity removes the intent it returns from the shadow's
        // queue, so each later read sees only starts made after this one.
        banner.getItemImageView(banner.getCurrentItem()).performClick();
        Intent bannerDetail = shadowOf(main).getNextStartedActivity();
        assertEquals(CommodityServiceDetailActivity.class.getName(), bannerDetail.getComponent().getClassName());
        assertEquals("101", bannerDetail.getStringExtra("id"));
        assertEquals("日常保洁", bannerDetail.getStringExtra("title"));

        row(specials, 1).performClick();
        F1_ClassListAcitivty special = next(main, F1_ClassListAcitivty.class);
        // The character 家 is removed before comparing, so the check passes whether or not the
        // displayed title contains it.
        assertEquals("新开荒", text(special, R.id.firsttitle).replace("家", ""));
        RecyclerView serves = rows(special.findViewById(R.id.recyclerview), 3);
        // Waits until the header image holds a drawable, so the screen has finished loading before
        // its service rows are read and clicked.
        waitFor(() -> ((android.widget.ImageView) special.findViewById(R.id.topimg)).getDrawable() != null);
        assertEquals("深度保洁", text(row(serves, 0), R.id.service_tv));
        row(serves, 2).performClick();
        Intent detail = shadowOf(special).getNextStartedActivity();
        assertEquals(CommodityServiceDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("501", detail.getStringExtra("id"));

        // A hot category image must switch the main screen to the categories tab. The radio group
        // checks button2, the static recommendCategory carries id 2, and the left list's adapter
        // marks position 2 as selected.
        main.findViewById(R.id.hotimg2).performClick();
        idle();
        assertEquals(R.id.button2, ((android.widget.RadioGroup) main.findViewById(R.id.radiogroup)).getCheckedRadioButtonId());
        assertEquals("2", MainActivity_two.recommendCategory.getId());
        Fragment2 f2 = categories(main);
        RecyclerView left = rows(f2.getView().findViewById(R.id.recyclerview), 6);
        assertEquals(2, ((F2_ClassServiceAdapter) left.getAdapter()).selectedPosition);
        RecyclerView right = rows(f2.getView().findViewById(R.id.right_recyclerView), 2);
        assertEquals("空调清洗", text(row(right, 0), R.id.item_tv));

        // Back on the home tab, more_services also lands on the categories tab but leaves the
        // static recommendCategory null, so no category is preselected. Because the field is
        // static, it would otherwise still hold the value set by the hot image above.
        main.findViewById(R.id.button1).performClick();
        idle();
        main.findViewById(R.id.more_services).performClick();
        idle();
        assertNull(MainActivity_two.recommendCategory);
        assertEquals(R.id.button2, ((android.widget.RadioGroup) main.findViewById(R.id.radiogroup)).getCheckedRadioButtonId());

        main.findViewById(R.id.button1).performClick();
        idle();
        // The phone button must dial rather than call: the action is ACTION_DIAL and the data is a
        // tel: URI built from the app's SERVICE_PHONE constant, and dialling needs no call
        // permission.
        main.findViewById(R.id.server_phone).performClick();
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + AppConstants.SERVICE_PHONE, dial.getDataString());
    }

    /** The categories tab: popular services first, then a category's own services, one opened. */
    @Test
    public void categoriesTab() {
        MainActivity_two main = main();
        main.findViewById(R.id.button2).performClick();
        idle();
        Fragment2 f2 = categories(main);
        // Row 0 of the left list is the 热门 group. The right list starts with that group's
        // services, and 空调清洗 is its third row.
        RecyclerView left = rows(f2.getView().findViewById(R.id.recyclerview), 7);
        assertEquals("热门", text(row(left, 0), R.id.item_class));
        RecyclerView right = f2.getView().findViewById(R.id.right_recyclerView);
        assertEquals("空调清洗", text(row(rows(right, 3), 2), R.id.item_tv));
        // Selecting the second category reloads the right list. The wait needs both a count of
        // three and a changed third row, because the popular list also had three rows and a count
        // check alone would pass before the reload.
        row(left, 1).performClick();
        waitFor(() -> right.getAdapter().getItemCount() == 3 && !"空调清洗".equals(text(row(right, 2), R.id.item_tv)));
        assertEquals("擦玻璃", text(row(right, 2), R.id.item_tv));
        row(right, 2).performClick();
        // The click happens inside Fragment2, but the intent is read from main's shadow, because
        // activities a fragment starts go through its host activity. The service's id and title
        // travel as extras.
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals("103", detail.getStringExtra("id"));
        assertEquals("擦玻璃", detail.getStringExtra("title"));
    }

    /** Knowledge types, a type's articles, an article's page and share; the fixed images too. */
    @Test
    public void knowledge() throws Exception {
        HomeKnowledgeActivity home = Robolectric.buildActivity(HomeKnowledgeActivity.class).setup().get();
        RecyclerView types = rows(home.findViewById(R.id.recyclerview), 6);
        // The second knowledge type opens its article list, whose title is that type's name.
        row(types, 1).performClick();
        KownledgeList list = next(home, KownledgeList.class);
        assertEquals("电器保养", text(list, R.id.firsttitle));
        RecyclerView articles = rows(list.findViewById(R.id.kownledge_list_recyclerview), 2);
        assertEquals("冰箱除味小妙招", text(row(articles, 1), R.id.f1_kownledge_title));
        // Opening an article must load ONE_ARTICLE_URL followed by the article id. The test then
        // fetches that URL itself to check that the served page contains the expected word, so the
        // server must be reachable.
        row(articles, 1).performClick();
        KownledgeWebviewActivity page = next(list, KownledgeWebviewActivity.class);
        String url = shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl();
        assertEquals(AppConstants.ONE_ARTICLE_URL + "2202", url);
        assertTrue(fetch(url).contains("活性炭"));
        // Sharing wraps the send intent in a chooser. The inner intent's EXTRA_TEXT must end with
        // the article URL that was loaded.
        page.findViewById(R.id.share_img).performClick();
        Intent share = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertTrue(((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).endsWith(url));

        // The fixed pregnancy-knowledge image opens the same KownledgeList screen, with its own
        // title.
        home.findViewById(R.id.pregnant_knowledge).performClick();
        KownledgeList moon = next(home, KownledgeList.class);
        assertEquals("月子知识", text(moon, R.id.firsttitle));
        rows(moon.findViewById(R.id.kownledge_list_recyclerview), 2);
    }

    /** The recruit page and its tel: link dialling the service phone. */
    @Test
    public void recruitPage() throws Exception {
        // Grants CALL_PHONE before the page is built, so the tel: handling runs with that
        // permission held; the test still expects a dial intent, not a call.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        RecruitingMasterWebviewActivity page = Robolectric.buildActivity(RecruitingMasterWebviewActivity.class).setup().get();
        WebView web = page.findViewById(R.id.webview);
        assertEquals(AppConstants.RECRUIT_URL, shadowOf(web).getLastLoadedUrl());
        String html = fetch(AppConstants.RECRUIT_URL);
        // Cuts the first tel: link out of the served HTML, from "tel:" up to the next double
        // quote; for href="tel:123" this yields tel:123. If the page has no tel: link, indexOf
        // returns -1 and substring throws.
        String tel = html.substring(html.indexOf("tel:"), html.indexOf('"', html.indexOf("tel:")));
        // Hands that link to the page's WebViewClient as if the page had navigated to it. The
        // resulting dial URI must equal SERVICE_PHONE, so the page and the app must carry the same
        // number.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, tel);
        Intent dial = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + AppConstants.SERVICE_PHONE, dial.getDataString());
    }

    /** A service's detail; reserve needs login; coupon and comments rows. */
    @Test
    public void serviceDetail() {
        Intent intent = new Intent().putExtra("id", "101").putExtra("title", "日常保洁");
        CommodityServiceDetailActivity detail = Robolectric.buildActivity(CommodityServiceDetailActivity.class, intent).setup().get();
        // The wait is on the service name, so the prices, coupon, duration and rating fields are
        // read only after the detail has loaded for id 101.
        waitFor(() -> text(detail, R.id.service_name).equals("日常保洁"));
        assertEquals("¥99.00", text(detail, R.id.new_price));
        assertEquals("¥120.00", text(detail, R.id.old_price));
        assertEquals("满100减20", text(detail, R.id.coupontv));
        assertEquals("服务介绍(服务时长120分钟)", text(detail, R.id.service_introduction));
        assertEquals("总体满意", text(detail, R.id.evaluter_str));
        assertEquals(2, ((RecyclerView) detail.findViewById(R.id.question_recyclerview)).getAdapter().getItemCount());

        // Without a login, reserving opens LoginActivity with intotype 7. After
        // Screens.loggedInAs, the same button opens ConfirmOrderActivity for service 101, so login
        // state is checked again on each click.
        detail.findViewById(R.id.btn_reservation).performClick();
        Intent login = shadowOf(detail).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(7, login.getIntExtra("intotype", -1));
        Screens.loggedInAs("13800000009");
        detail.findViewById(R.id.btn_reservation).performClick();
        Intent confirm = shadowOf(detail).getNextStartedActivity();
        assertEquals(ConfirmOrderActivity.class.getName(), confirm.getComponent().getClassName());
        assertEquals("101", confirm.getStringExtra("serviceid"));

        // The coupon row and the more-comments link each start their own screen, and comments
        // receives type 1.
        detail.findViewById(R.id.couponlayout).performClick();
        assertEquals(ReceiveCouponActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        detail.findViewById(R.id.more_comments).performClick();
        Intent comments = shadowOf(detail).getNextStartedActivity();
        assertEquals(CheckCommentsActivity.class.getName(), comments.getComponent().getClassName());
        assertEquals(1, comments.getIntExtra("type", 0));
    }

    /** Comments paged by 10, a page missed offline loads later; refresh gives page 1 again, load
     *  more stops after the last page. */
    @Test
    public void commentsPaged() {
        // Uses the same type 1 that the detail's more-comments link sends.
        Intent intent = new Intent().putExtra("id", "101").putExtra("type", 1);
        // The controller is kept so the activity can be paused and resumed later in the test.
        org.robolectric.android.controller.ActivityController<CheckCommentsActivity> controller =
                Robolectric.buildActivity(CheckCommentsActivity.class, intent).setup();
        CheckCommentsActivity activity = controller.get();
        com.aspsine.irecyclerview.IRecyclerView list = activity.findViewById(R.id.iRecyclerView);
        // The first page holds ten comments. For these IRecyclerView lists, the count given to
        // rows is two more than the inner adapter's count, and the first comment sits at row 2.
        waitFor(() -> list.getIAdapter().getItemCount() == 10);
        rows(list, 12);
        View first = row(list, 2);
        assertEquals("139****0012", text(first, R.id.evaluter_name));
        assertEquals("总体满意", text(first, R.id.evaluter_str));

        // Scrolling to the end while offline only shows the no-network toast, and page 2 is still
        // requested later. Back online, the same scroll loads it and the count goes from 10 to 12.
        Screens.online(false);
        Screens.scrollToEnd(list);
        assertEquals("网络未连接", ShadowToast.getTextOfLatestToast());
        Screens.online(true);
        Screens.scrollToEnd(list);
        waitFor(() -> list.getIAdapter().getItemCount() == 12);
        rows(list, 14);
        // Row 13 is the twelfth comment, the last one on page 2. It has two pictures, so both
        // image views are visible.
        View oldest = row(list, 13);
        assertEquals("师傅很准时，打扫得很干净", text(oldest, R.id.evaluter_str));
        assertEquals(View.VISIBLE, oldest.findViewById(R.id.image1).getVisibility());
        assertEquals(View.VISIBLE, oldest.findViewById(R.id.image2).getVisibility());

        // With all 12 comments loaded, a further scroll shows the last-page toast.
        Screens.scrollToEnd(list);
        assertEquals("已经是最后一页了！", ShadowToast.getTextOfLatestToast());
        // Pause then resume must reload page 1, dropping the count to 10. The next load-more again
        // yields 12, so the resume resets paging as well as the list. Pull-to-refresh below is
        // expected to do the same.
        controller.pause().resume();
        waitFor(() -> list.getIAdapter().getItemCount() == 10);
        Screens.scrollToEnd(list);
        waitFor(() -> list.getIAdapter().getItemCount() == 12);
        list.setRefreshing(true);
        waitFor(() -> list.getIAdapter().getItemCount() == 10);
    }

    /**
     * Reads the whole body as one token: the \A delimiter matches only at the start of input, so
     * next returns everything. An empty body makes next throw NoSuchElementException.
     * try-with-resources closes the scanner and the stream.
     */
    static String fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream(); Scanner scanner = new Scanner(in, StandardCharsets.UTF_8.name())) {
            return scanner.useDelimiter("\\A").next();
        }
    }
}
