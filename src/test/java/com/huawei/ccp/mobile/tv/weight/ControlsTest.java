/*
 * Builds an ImageButtonView from an attribute set and checks that it shows the given text and
 * image. It then checks that PropagateView.showImageView starts a Glide load into its picture only
 * when the name in DateUtils.propagatePicsCache has a file in the propagate cache directory.
 */
package com.huawei.ccp.mobile.tv.weight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.request.Request;
import com.huawei.ccp.mobile.tv.R;
import com.huawei.ccp.mobile.tv.utils.DateUtils;
import com.huawei.mcloud.edm.EDMCacheUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ControlsTest {

    @Test
    public void imageButtonAndPropagateViewsWorkWhenPlaced() throws Exception {
        // A fully set-up activity gives the views a themed context and a window to be placed in.
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.image, "@mipmap/default_main_left")
                .addAttribute(R.attr.text, "Exit").build();
        ImageButtonView button = new ImageButtonView(a, attrs);
        assertEquals("Exit", ((TextView) button.findViewById(R.id.pop_txt)).getText().toString());
        assertNotNull(((ImageView) button.findViewById(R.id.pop_img)).getDrawable());

        File dir = new File(EDMCacheUtils.getPropagateFilePath(a));
        dir.mkdirs();
        // Only pic7.png is written, so pic8 has no file on disk and pic7 does.
        Files.write(new File(dir, "pic7.png").toPath(), new byte[] {1});
        // The cache is a static list that outlives a single test, so it is emptied before the
        // names under test go in.
        DateUtils.propagatePicsCache.clear();
        DateUtils.propagatePicsCache.add("pic8");
        PropagateView view = new PropagateView(a);
        a.setContentView(view);
        ImageView picture = view.findViewById(R.id.ivw_contain);
        view.showImageView();
        // Glide keeps a started request as the view's tag, so the absence of a Request tag means
        // no load began for pic8.
        assertFalse(picture.getTag() instanceof Request);
        DateUtils.propagatePicsCache.set(0, "pic7");
        view.showImageView();
        assertTrue(picture.getTag() instanceof Request);
    }
}
