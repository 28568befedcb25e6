/*
 * Page lifecycle events; SessionDataThread maps each handled kind to page_start or page_end.
 */
package com.huawei.it.hwa.android.mobstat;

enum PageEvent {
    Resume_1, //Activity中记录Resume
    Resume_2, //Fragment的Resume
    Pause_1, //Activity中记录Pause行为
    Pause_2, //Fragment的Pause
    Pause_3,
    PageStart,
    PageEnd
}
