/*
 * Maps each PageEvent ordinal to a fixed case number from 1 to 6, so a switch can branch on a
 * constant int. Any ordinal that is not set stays 0.
 */
package com.huawei.it.hwa.android.mobstat;

class PageEventSwitchMap {
    /**
     * Sized by the enum's value count, so every ordinal is a valid index.
     */
    static final int[] map = new int[PageEvent.values().length];

    static {
        // Each entry is guarded on its own: if a constant is missing at run time, its
        // NoSuchFieldError is ignored and the other entries are still filled in.
        try {
            map[PageEvent.Resume_1.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            map[PageEvent.Resume_2.ordinal()] = 2;
        } catch (NoSuchFieldError e2) {
        }
        try {
            map[PageEvent.Pause_1.ordinal()] = 3;
        } catch (NoSuchFieldError e3) {
        }
        try {
            map[PageEvent.Pause_2.ordinal()] = 4;
        } catch (NoSuchFieldError e4) {
        }
        try {
            map[PageEvent.PageStart.ordinal()] = 5;
        } catch (NoSuchFieldError e5) {
        }
        try {
            map[PageEvent.PageEnd.ordinal()] = 6;
        } catch (NoSuchFieldError e6) {
        }
    }
}
