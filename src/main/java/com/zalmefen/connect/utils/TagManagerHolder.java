/*
 * Holds one static Tag Manager ContainerHolder; each setContainerHolder call replaces the previous
 * one.
 */
package com.zalmefen.connect.utils;

import com.google.android.gms.tagmanager.ContainerHolder;

public class TagManagerHolder {
    private static ContainerHolder containerHolder;

    public static void setContainerHolder(ContainerHolder c) {
        containerHolder = c;
    }
}
