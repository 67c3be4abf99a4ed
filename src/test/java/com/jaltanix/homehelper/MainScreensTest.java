/*
 * Checks navigation on the main screens. The splash hands over to MainActivity_two, whose five
 * radio tabs each show one fragment; the older MainActivity keeps its ViewPager and radio group in
 * step; several simple screens render from an explicit intent. idle drains the main looper after
 * each click, so fragment transactions have committed before shownFragment reads them.
 */
package com.jaltanix.homehelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.jaltanix.homehelper.activity.F1_BabysitterAcitivty;
import com.jaltanix.homehelper.activity.F3_PublishOrderActivity;
import com.jaltanix.homehelper.activity.GuidpageActivity;
import com.jaltanix.homehelper.activity.MainActivity;
import com.jaltanix.homehelper.activity.MainActivity_two;
import com.jaltanix.homehelper.activity.R;
import com.jaltanix.homehelper.activity.RegisterActivity;
import com.jaltanix.homehelper.activity.UserRegisterActivity;
import com.jaltanix.homehelper.fragment.Fragment1;
import com.jaltanix.homehelper.fragment.Fragment2;
import com.jaltanix.homehelper.fragment.Fragment3;
import com.jaltanix.homehelper.fragment.Fragment4;
import com.jaltanix.homehelper.fragment.Fragment5;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.time.Duration;

@RunWith(AppTestRunner.class)
public class MainScreensTest {
    /**
     * TABS and FRAGMENTS are parallel arrays: entry i of one must match entry i of the other.
     */
    private static final int[] TABS = {R.id.button1, R.id.button2, R.id.button3, R.id.button4, R.id.button5};
    private static final Class<?>[] FRAGMENTS = {Fragment1.class, Fragment2.class, Fragment3.class, Fragment4.class, Fragment5.class};

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the class of the first visible fragment, or null if none is visible. Visibility is
     * checked rather than mere presence, because several tab fragments can sit in the manager at
     * once.
     */
    private static Class<?> shownFragment(MainActivity_two main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f.isVisible()) {
                return f.getClass();
            }
        }
        return null;
    }

    /** Splash, the five tabs, the centre image, back. */
    @Test
    public void splashThenTabsOfTheMainScreen() {
        GuidpageActivity splash = Robolectric.buildActivity(GuidpageActivity.class).setup().get();
        // Advances the main looper's clock by 2100 ms so the splash's delayed hand-over runs. The
        // splash must also finish itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity_two.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // The main screen is built from the splash's own intent, so any extras it passes are kept.
        MainActivity_two main = Robolectric.buildActivity(MainActivity_two.class, next).setup().get();
        idle();
        assertEquals(Fragment1.class, shownFragment(main));
        // Tabs are clicked from last to first, so the first tab is reached last from another tab.
        // This shows it is switched back to, not just left showing from the start.
        for (int i = TABS.length - 1; i >= 0; i--) {
            main.findViewById(TABS[i]).performClick();
            idle();
            assertEquals(FRAGMENTS[i], shownFragment(main));
        }
        // The centre image checks button3 and shows Fragment3, the same as tapping the third tab.
        main.findViewById(R.id.imagefra3).performClick();
        idle();
        assertEquals(R.id.button3, ((RadioGroup) main.findViewById(R.id.radiogroup)).getCheckedRadioButtonId());
        assertEquals(Fragment3.class, shownFragment(main));

        // Back on this screen finishes it rather than returning to an earlier tab.
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    /** The older main screen's pager and tabs follow each other. */
    @Test
    public void olderMainScreenPagerAndTabs() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        ViewPager pager = main.findViewById(R.id.viewpager);
        RadioGroup tabs = main.findViewById(R.id.radiogroup);
        // Paging and tabs follow each other both ways: page index 3 checks button4, and button2
        // moves the pager to index 1.
        pager.setCurrentItem(3);
        idle();
        assertEquals(R.id.button4, tabs.getCheckedRadioButtonId());
        main.findViewById(R.id.button2).performClick();
        idle();
        assertEquals(1, pager.getCurrentItem());
        // The centre image moves the pager to index 2 and checks button3.
        main.findViewById(R.id.imagefra3).performClick();
        idle();
        assertEquals(2, pager.getCurrentItem());
        assertEquals(R.id.button3, tabs.getCheckedRadioButtonId());
    }

    /** The simple screens open from an explicit intent. */
    @Test
    public void simpleScreensShowTheirViews() {
        Intent babysitter = new Intent().putExtra("titlename", "保姆");
        F1_BabysitterAcitivty b = Robolectric.buildActivity(F1_BabysitterAcitivty.class, babysitter).setup().get();
        assertEquals("保姆", ((TextView) b.findViewById(R.id.firsttitle)).getText().toString());
        F3_PublishOrderActivity p = Robolectric.buildActivity(F3_PublishOrderActivity.class).setup().get();
        assertEquals("确认下单", ((TextView) p.findViewById(R.id.firsttitle)).getText().toString());
        RegisterActivity r = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // Checking radio_babysitter clears group_two's selection back to -1, RadioGroup's value
        // for no selection. Only one choice is kept across both groups.
        r.findViewById(R.id.radio_cleaning).performClick();
        assertEquals(R.id.radio_cleaning, ((RadioGroup) r.findViewById(R.id.group_two)).getCheckedRadioButtonId());
        r.findViewById(R.id.radio_babysitter).performClick();
        assertEquals(-1, ((RadioGroup) r.findViewById(R.id.group_two)).getCheckedRadioButtonId());
        UserRegisterActivity u = Robolectric.buildActivity(UserRegisterActivity.class).setup().get();
        assertEquals("注册", ((TextView) u.findViewById(R.id.firsttitle)).getText().toString());
    }
}
