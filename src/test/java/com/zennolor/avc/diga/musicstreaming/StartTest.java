package com.zennolor.avc.diga.musicstreaming;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Phone;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void diag() throws Exception {
        long t0 = System.currentTimeMillis();
        Phone p = new Phone().launchToMain();
        System.out.println("DONE T" + (System.currentTimeMillis() - t0) + " top=" + p.top() + "\n" + p.texts());
        p.screen(new java.io.File("/tmp/screens-start/diag-main"));
    }
}
