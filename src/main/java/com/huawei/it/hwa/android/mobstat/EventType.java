package com.huawei.it.hwa.android.mobstat;

/**
 * Event kinds handled by EventDataThread; each gives the record type it is sent under.
 */
enum EventType {
    /**
     * The enum is package-private, so only mobstat code uses these kinds.
     */
    Event,
    EventStart,
    EventEnd,
    EventDuration
}
