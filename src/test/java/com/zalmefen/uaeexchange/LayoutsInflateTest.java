/*
 * Inflates every layout listed in the generated R.layout class under AppTheme and fails with one
 * message that names each layout that threw, together with its innermost cause. Layouts whose root
 * tag is merge are inflated into a new FrameLayout root with attachment. The others are inflated
 * against a shared parent without attaching, so the parent only supplies layout parameters. The
 * loop goes on past failures, so one run reports all broken layouts.
 */
package com.zalmefen.uaeexchange;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LayoutsInflateTest {

    @After
    public void clearAppStatics() {
        AppStatics.reset();
    }

    @Test
    public void everyLayoutInflatesWithTheAppTheme() throws Exception {
        // Theme attributes that layouts refer to resolve against AppTheme through this wrapper
        // rather than through the application's own theme.
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        LayoutInflater inflater = LayoutInflater.from(context);
        FrameLayout parent = new FrameLayout(context);

        List<String> failures = new ArrayList<>();
        // Each public field of R.layout holds one layout's resource id, which is read with
        // getInt(null) since the fields are static.
        Field[] layouts = R.layout.class.getFields();
        for (Field field : layouts) {
            int id = field.getInt(null);
            try {
                if (isMerge(context, id)) {
                    // a <merge> layout (the support libraries have a few) only inflates into a root
                    inflater.inflate(id, new FrameLayout(context), true);
                } else {
                    inflater.inflate(id, parent, false);
                }
            } catch (Exception | LinkageError e) {
                // Inflation errors can wrap the real exception several levels deep; only the
                // deepest cause is reported, which keeps each line short.
                Throwable cause = e;
                while (cause.getCause() != null) {
                    cause = cause.getCause();
                }
                failures.add(field.getName() + ": " + cause);
            }
        }

        // Guards against a pass with nothing checked if R.layout had no fields.
        assertTrue(layouts.length > 0);
        assertTrue(failures.size() + " of " + layouts.length + " layouts failed:\n" + String.join("\n", failures),
                failures.isEmpty());
    }

    private static boolean isMerge(Context context, int id) throws Exception {
        XmlResourceParser parser = context.getResources().getLayout(id);
        try {
            // Advances past the start of the document to the first start tag, which is the
            // layout's root element.
            while (parser.next() != XmlResourceParser.START_TAG) {
                // skip to the root element
            }
            return "merge".equals(parser.getName());
        } finally {
            // Closed in finally, so a parser is not left open for each of the many layouts even
            // when reading throws.
            parser.close();
        }
    }
}
