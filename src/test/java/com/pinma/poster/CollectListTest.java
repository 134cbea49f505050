package com.pinma.poster;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;

import com.elrebex.base.R;
import com.elrebex.base.activity.PersonalSpaceActivity;
import com.elrebex.base.api.ApiManager;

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
        ApiManager.getInstance().updateStatusById(1, 1003).subscribe(response -> collected[0] = response.isSucceed());
        TemplatePreviewTest.waitFor(() -> collected[0]);

        FragmentActivity main = TemplatePreviewTest.openMain(app);
        main.findViewById(R.id.cardv_personal_space).performClick();
        Activity space = Robolectric.buildActivity(PersonalSpaceActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        idle(1000);
        space.findViewById(R.id.txt_collects).performClick();
        assertEquals(Arrays.asList("招聘海报"), TemplateSearchTest.shownDesigns(space, R.id.recyv_collect_list));
    }
}
