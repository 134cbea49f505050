/*
 * Logs in and collects template 1003 through ApiManager directly. It then opens the personal space
 * from the main screen and reads the titles in its collections tab. Next it saves a home template
 * as the user's own work and collects it with type 2. The work must be listed first in a newly
 * opened personal space. Tapping collect in its preview must take it off the list.
 */
package com.pinma.poster;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.elrebex.base.R;
import com.elrebex.base.activity.PersonalSpaceActivity;
import com.elrebex.base.api.ApiManager;
import com.elrebex.base.ui.dialog.DesignContentPreviewDialog;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;

/** Job 9: a template the user collected is listed in the collections tab of the personal space. */
public class CollectListTest extends AppTest {

    @Test
    public void aCollectedTemplateIsListedInTheCollectionsTab() {
        login("13800000009");
        // the preview dialog's collect call (status 1 = picture template)
        boolean[] collected = new boolean[1];
        // The flag is set only on a successful response, so waitFor keeps waiting while the call
        // has not succeeded.
        ApiManager.getInstance().addCollect(1, 1003).subscribe(response -> collected[0] = response.isSucceed());
        TemplatePreviewTest.waitFor(() -> collected[0]);

        FragmentActivity main = TemplatePreviewTest.openMain(app);
        main.findViewById(R.id.cardv_personal_space).performClick();
        Activity space = Robolectric.buildActivity(PersonalSpaceActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        idle(1000);
        space.findViewById(R.id.txt_collects).performClick();
        assertEquals(Arrays.asList("招聘海报"), TemplateSearchTest.shownDesigns(space, R.id.recyv_collect_list));

        // a collected work of the user's own: tapping collect in its preview takes it off the collect list
        long worksId = TemplatePreviewTest.saveDesign(TemplatePreviewTest.openHomeTemplateInEditor(app, main)).worksId;
        boolean[] workCollected = new boolean[1];
        ApiManager.getInstance().addCollect(2, worksId).subscribe(response -> workCollected[0] = response.isSucceed());
        TemplatePreviewTest.waitFor(() -> workCollected[0]);
        main.findViewById(R.id.cardv_personal_space).performClick();
        // A new personal space is built from the main screen's next intent, and the cast gives
        // access to its fragment manager for the preview dialog.
        FragmentActivity again = (FragmentActivity) Robolectric.buildActivity(PersonalSpaceActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        idle(1000);
        again.findViewById(R.id.txt_collects).performClick();
        // The list is compared in order: the work collected second is listed before the template.
        assertEquals(Arrays.asList("夏日促销海报", "招聘海报"), TemplateSearchTest.shownDesigns(again, R.id.recyv_collect_list));
        ((RecyclerView) again.findViewById(R.id.recyv_collect_list)).getChildAt(0).performClick();
        idle(1000);
        // The preview is a dialog fragment looked up in the activity's fragment manager; its
        // collect button, pressed on an item that is already collected, removes it.
        find(again.getSupportFragmentManager(), DesignContentPreviewDialog.class).getDialog().findViewById(R.id.imgv_collect).performClick();
        idle(2000);
        // The same activity's list must drop the work without being reopened.
        assertEquals(Arrays.asList("招聘海报"), TemplateSearchTest.shownDesigns(again, R.id.recyv_collect_list));
    }
}
