/*
 * Checks that CountryLoader, given the Robolectric application, hands its country list to a
 * callback, and that the list matches the packaged raw data by size and by its first and last
 * entries. The loader delivers its result later, so the test polls until the callback has filled
 * the list.
 */
package com.zalmefen.connect.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.zalmefen.connect.models.CountryItemModel;
import com.zalmefen.uaeexchange.AppStatics;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CountryLoaderTest {

    @After
    public void clearAppStatics() {
        // Static caches that still point at this test's application are cleared, so the next
        // test's new application does not read them.
        AppStatics.reset();
    }

    @Test
    public void countriesComeFromTheBundledRawFile() throws InterruptedException {
        final List<CountryItemModel> loaded = new ArrayList<>();
        new CountryLoader(RuntimeEnvironment.getApplication(), loaded::addAll);

        // Polls at most 100 times, 50 ms apart (about five seconds), and idles the main looper
        // each round so that a result posted back to it is delivered. The loop stops as soon as
        // the list has entries, and the asserts below then report a list that never arrived.
        for (int i = 0; i < 100 && loaded.isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals(7, loaded.size());
        assertEquals("AE", loaded.get(0).getShortname());
        assertEquals("United States", loaded.get(6).getName());
    }
}
