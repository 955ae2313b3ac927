// Stand-in for Google Tag Manager (Play services). There is no server to fetch a newer container
// from, so a load always gives the app's bundled default container, read from the raw resource
// whose id the caller passes. Loaded containers receive the events pushed to the data layer.
package com.google.android.gms.tagmanager;

import android.content.Context;
import android.content.res.Resources;

import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class TagManager {
    private static TagManager instance;

    private final Context context;
    private final List<Container> containers = new CopyOnWriteArrayList<>();
    private final DataLayer dataLayer = new DataLayer(containers);

    private TagManager(Context context) {
        this.context = context;
    }

    public static synchronized TagManager getInstance(Context context) {
        if (instance == null) {
            instance = new TagManager(context.getApplicationContext());
        }
        return instance;
    }

    public void setVerboseLoggingEnabled(boolean enabled) {
        dataLayer.verbose = enabled;
    }

    public DataLayer getDataLayer() {
        return dataLayer;
    }

    /**
     * A resource that can't be read gives a holder with no container and a failed status.
     */
    public PendingResult<ContainerHolder> loadContainerPreferNonDefault(String containerId, int defaultContainerResourceId) {
        // Read at once on the calling thread; Tag Manager loads the container in the background
        // and completes the result later.
        try {
            InputStream in = context.getResources().openRawResource(defaultContainerResourceId);
            ByteArrayOutputStream binary = new ByteArrayOutputStream();
            try {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    binary.write(buffer, 0, n);
                }
            } finally {
                in.close();
            }
            Container container = new Container(containerId, binary.toByteArray());
            containers.add(container);
            return new PendingResult<>(new ContainerHolder(container, new Status(0)));
        } catch (IOException | Resources.NotFoundException e) {
            // any non-zero code is a failure
            return new PendingResult<>(new ContainerHolder(null, new Status(1)));
        }
    }
}
