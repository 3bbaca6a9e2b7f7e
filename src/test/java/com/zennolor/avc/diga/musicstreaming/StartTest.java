package com.zennolor.avc.diga.musicstreaming;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import standin.Phone;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void diag() throws Exception {
        long t0 = System.currentTimeMillis();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> { System.out.println("UNCAUGHT in " + t); e.printStackTrace(System.out); });
        Phone p = new Phone().launch();
        Object last = null;
        for (int i = 0; i < 100; i++) {
            if (p.top() != null && p.top() != last) { last = p.top(); System.out.println("T" + (System.currentTimeMillis() - t0) + " i=" + i + " top=" + last + " extras=" + (last == null ? null : ((android.app.Activity) last).getIntent().getExtras()) + "\n" + p.texts()); }
            if (p.find("agreeCheckBox") != null) { p.tap("agreeCheckBox"); p.find("agreeTextView").performClick(); }
            p.settle(0.1);
        }
        p.screen(new java.io.File("/tmp/screens-start/diag-main"));
    }
}
