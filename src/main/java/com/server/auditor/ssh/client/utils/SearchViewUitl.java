/*
 * Collects every descendant view of a given class through a recursive depth-first walk that fills
 * one shared collection.
 */
package com.server.auditor.ssh.client.utils;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collection;

public class SearchViewUitl {

    public static <V extends View> Collection<V> findChildrenByClass(ViewGroup viewGroup, Class<V> clazz) {
        return gatherChildrenByClass(viewGroup, clazz, new ArrayList<V>());
    }

    private static <V extends View> Collection<V> gatherChildrenByClass(ViewGroup viewGroup,
                                                                        Class<V> clazz, Collection<V> childrenFound) {

        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            final View child = viewGroup.getChildAt(i);
            // isAssignableFrom also accepts subclasses. The root itself is never tested, only its
            // descendants, and a matching ViewGroup is still searched below.
            if (clazz.isAssignableFrom(child.getClass())) {
                childrenFound.add(clazz.cast(child));
            }
            if (child instanceof ViewGroup) {
                gatherChildrenByClass((ViewGroup) child, clazz, childrenFound);
            }
        }

        return childrenFound;
    }
}
