package com.fennelin.util.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.fennelin.ls.common.AppConfig;
import com.fennelin.util.screen.ScreenUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FoundationRulesTest {

    /** SApplication stores numbers as Strings; readers get them through getInt. */
    @Test
    public void configIntsAreParsedFromTheStringsTheAppStores() {
        assertEquals(4, AppConfig.getInt("LOCK_SCREEN_CONTENT_BAR_FLAG", 1));
        assertTrue(ScreenUtil.screenWidth > 0);
        assertEquals(ScreenUtil.screenWidth, AppConfig.getInt("SCREEN_WIDTH", 0));
        assertEquals("com.fennelin.ls.intent.action.LockScreenAct", AppConfig.getLockScreenAction());
    }

    /** A post from a worker reaches, on the main thread, every listener of that code and no other. */
    @Test
    public void busDeliversOnMainThreadToListenersOfTheCode() throws Exception {
        final List<String> got = new ArrayList<String>();
        final MessageBus bus = MessageBus.getInstance();
        MessageListener once = new MessageListener() {
            @Override
            public void onMessage(Message2 msg) {
                bus.unregister(1, this); // unregistering during delivery is safe
                got.add("once:" + msg.getData() + ":" + (Looper.myLooper() == Looper.getMainLooper()));
            }
        };
        MessageListener other = new MessageListener() {
            @Override
            public void onMessage(Message2 msg) {
                got.add("code" + msg.getCode());
            }
        };
        bus.register(1, once);
        bus.register(1, other);
        bus.register(2, other);
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                bus.post(new Message2(1, "img"));
            }
        });
        worker.start();
        worker.join();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[once:img:true, code1]", got.toString());

        bus.post(new Message2(1, "again"));
        bus.unregister(1, other);
        bus.unregister(2, other);
        assertEquals("[once:img:true, code1, code1]", got.toString());
    }
}
