/*
 * Runs the AI background tool for a non-VIP user. A written photo is opened as tool 23, the
 * cut-out leads to the template list, the first template is picked, and the make page is waited on
 * until the server's four backgrounds have come back and the quota text shows one use spent. The
 * first result's pixels are then checked. The corner must be neither white nor transparent, and
 * the middle must still be the photo's dark block. The user cache must report 2 uses left.
 */
package com.pinma.poster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elrebex.base.activity.AIBackgroundMakeActivity;
import com.elrebex.base.activity.AIBackgroundTemplateListActivity;
import com.elrebex.base.activity.PhotoMattingActivity;
import com.elrebex.base.adapter.AIBackgroundMakeListAdapter;
import com.elrebex.base.user.UserCache;
import com.pinma.poster.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

/**
 * Native graphics mode makes Robolectric draw bitmaps for real, so the result's pixels can be read
 * and compared.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AIBackgroundTest extends ToolScreens {

    @Test
    public void aNonVipUsersCutOutGetsFourServerBackgroundsForOneFreeUse() throws Exception {
        login("13800000072");
        // The 300x400 PNG has a dark-grey block on white, and tool 23 is expected to open the
        // matting screen with it.
        Intent mattingIntent = openToolWithPicture(23, writePicture("photo.png", 300, 400));
        assertEquals(PhotoMattingActivity.class.getName(), mattingIntent.getComponent().getClassName());

        // the cut-out goes straight on to the background templates
        PhotoMattingActivity matting = Robolectric.buildActivity(PhotoMattingActivity.class, mattingIntent).setup().get();
        // Matting finishes asynchronously, and the screen then starts the template list by itself.
        idleUntil(() -> shadowOf(matting).peekNextStartedActivity() != null);
        Intent listIntent = shadowOf(matting).getNextStartedActivity();
        assertEquals(AIBackgroundTemplateListActivity.class.getName(), listIntent.getComponent().getClassName());

        AIBackgroundTemplateListActivity list = Robolectric.buildActivity(AIBackgroundTemplateListActivity.class, listIntent).setup().get();
        RecyclerView templates = list.findViewById(R.id.recyv_background_templates);
        idleUntil(() -> laidOut(templates) > 0);
        // The first cell must show the first template name the stub server lists.
        assertEquals("木桌", ((TextView) templates.getChildAt(0).findViewById(R.id.txt_template_name)).getText().toString());
        templates.getChildAt(0).performClick();
        Intent makeIntent = shadowOf(list).getNextStartedActivity();
        assertEquals(AIBackgroundMakeActivity.class.getName(), makeIntent.getComponent().getClassName());

        AIBackgroundMakeActivity make = Robolectric.buildActivity(AIBackgroundMakeActivity.class, makeIntent).setup().get();
        RecyclerView results = make.findViewById(R.id.recyv_make_list);
        TextView quota = make.findViewById(R.id.txt_quota);
        // The expected quota text is the format filled with 2, the uses left after this one.
        String oneUseSpent = make.getString(R.string.quota_format2, 2);
        // The wait ends only when all four cells are laid out, all four have finished and the
        // quota text has changed. Any one alone could be true while the others are still pending.
        idleUntil(() -> laidOut(results) == 4 && finished(results) == 4 && oneUseSpent.equals(quota.getText().toString()));
        assertEquals(4, finished(results));
        // the cell shows the cut-out on the background the server painted around it (not on the white canvas)
        Bitmap shown = ((AIBackgroundMakeListAdapter) results.getAdapter()).getItems().get(0).resultPreviewBitmap;
        // At (5,5), in the corner away from the subject, the pixel must be neither white nor
        // transparent, so the server's background sits under the cut-out.
        assertNotEquals(Color.WHITE, shown.getPixel(5, 5));
        assertNotEquals(0, Color.alpha(shown.getPixel(5, 5)));
        int subject = shown.getPixel(600, 600);
        // java.awt.Color.DARK_GRAY is (64,64,64), so the channel average at the subject must be
        // 0x40 within 8.
        assertEquals("the dark block of the photo", 0x40, (Color.red(subject) + Color.green(subject) + Color.blue(subject)) / 3, 8);
        // The cached user info must agree with the displayed quota of 2 uses left.
        assertEquals(2, UserCache.getInstance().getUserInfo().getBackgroundQuota());
        assertEquals(oneUseSpent, quota.getText().toString());
    }

    /**
     * Forces a measure pass and a layout into a 1080x4000 area, tall enough for every cell to be
     * bound. The child count then equals the number of cells shown.
     */
    private static int laidOut(RecyclerView list) {
        list.measure(0, 0);
        list.layout(0, 0, 1080, 4000);
        return list.getChildCount();
    }

    /** Cells whose background came back: no spinner and no failure notice. */
    private static int finished(RecyclerView results) {
        // Counts the cells that have both the spinner and the state text GONE. A cell still
        // loading or showing a failure is not counted.
        int done = 0;
        for (int i = 0; i < results.getChildCount(); i++) {
            View cell = results.getChildAt(i);
            if (cell.findViewById(R.id.progress_loading).getVisibility() == View.GONE && cell.findViewById(R.id.txt_state).getVisibility() == View.GONE) {
                done++;
            }
        }
        return done;
    }
}
