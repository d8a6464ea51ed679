/*
 * Holds a fixed integer identifier for one drawable resource, referenced by name.
 */
package com.example.animatedexpandablelistview;

public final class R$drawable {
    public static final int ic_launcher = 2130837735;
}
