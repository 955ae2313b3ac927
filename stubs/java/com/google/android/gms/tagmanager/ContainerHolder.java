// Stand-in for Google Tag Manager's ContainerHolder: the container a load gave and its status.
// No newer container ever becomes available here, so the availability listener is only kept.
package com.google.android.gms.tagmanager;

import com.google.android.gms.common.api.Status;

public final class ContainerHolder {
    private final Container container;
    private final Status status;
    private ContainerAvailableListener containerAvailableListener;

    public interface ContainerAvailableListener {
        void onContainerAvailable(ContainerHolder containerHolder, String containerVersion);
    }

    ContainerHolder(Container container, Status status) {
        this.container = container;
        this.status = status;
    }

    public Container getContainer() {
        return container;
    }

    public Status getStatus() {
        return status;
    }

    public void setContainerAvailableListener(ContainerAvailableListener listener) {
        containerAvailableListener = listener;
    }
}
