/*
 * Turns page lifecycle calls into SessionDataThread tasks that run on LogSender's executor, so the
 * caller's thread only queues the work. Each method passes this tracker, the activity context or
 * fragment, the time, the page name, the flag and a PageEvent. Activities use Resume_1 and
 * Pause_1, fragments use Resume_2 and Pause_2, and named pages with a referring page use PageStart
 * and PageEnd.
 */
package com.huawei.it.hwa.android.mobstat;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.huawei.it.hwa.android.util.Logger;

class PageTracker {
    /**
     * Created eagerly; the private constructor makes this the only instance.
     */
    private static PageTracker pageTracker = new PageTracker();

    private PageTracker() {
    }

    /**
     * Calls a public no-argument getActivity on any object by reflection, so it does not depend on
     * the object's type. Any failure, including a null object or a result that is not a Context,
     * is caught, logged at debug level and gives null.
     */
    static Context getActivityContext(Object obj) {
        Context context = null;
        try {
            context = (Context) obj.getClass().getMethod("getActivity", new Class[0]).invoke(obj, new Object[0]);
        } catch (Throwable e) {
            Logger.debug("getContext:" + e.toString());
        }
        return context;
    }

    public static PageTracker getInstance() {
        return pageTracker;
    }

    public void pageStart(Context context, long time, String page_name, String ref_page, boolean flag) {
        // Only this method and pageEnd pass a referring page name along with the event.
        LogSender.getInstance().executor.execute(new SessionDataThread(this, context, time, page_name, ref_page, flag, PageEvent.PageStart));
    }

    public void resume(Context context, long time, String page_name, boolean flag) {
        LogSender.getInstance().executor.execute(new SessionDataThread(this, context, time, page_name, flag, PageEvent.Resume_1));
    }

    public void resumeFragment(Fragment fragment, long time, String page_name, boolean flag) {
        LogSender.getInstance().executor.execute(new SessionDataThread(this, fragment, time, page_name, flag, PageEvent.Resume_2));
    }

    public void onResumeObject(Object context, long time, String page_name, boolean flag) {
    }

    public void pageEnd(Context context, long time, String page_name, String ref_page, boolean flag) {
        LogSender.getInstance().executor.execute(new SessionDataThread(this, context, time, page_name, ref_page, flag, PageEvent.PageEnd));
    }

    public void pause(Context context, long time, String page_name, boolean flag) {
        LogSender.getInstance().executor.execute(new SessionDataThread(this, context, time, page_name, flag, PageEvent.Pause_1));
    }

    public void pauseFragment(Fragment fragment, long time, String page_name, boolean flag) {
        LogSender.getInstance().executor.execute(new SessionDataThread(this, fragment, time, page_name, flag, PageEvent.Pause_2));
    }
}
