package com.jaltanix.homehelper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.jaltanix.homehelper.activity.GuidpageActivity;
import com.jaltanix.homehelper.activity.MainActivity_two;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void splashOpensMain() {
        GuidpageActivity splash = Robolectric.buildActivity(GuidpageActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity_two.class.getName(), next.getComponent().getClassName());
        MainActivity_two main = Robolectric.buildActivity(MainActivity_two.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
