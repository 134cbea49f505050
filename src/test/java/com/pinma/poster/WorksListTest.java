package com.pinma.poster;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;

import com.elrebex.base.R;
import com.elrebex.base.activity.PersonalSpaceActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;
import java.util.Collections;

/** Job 7: a signed-in user's saved design is listed under "my works" in the personal space, and not among the drafts. */
public class WorksListTest extends AppTest {

    @Test
    public void aSavedDesignIsListedAmongMyWorks() {
        login("13800000007");
        FragmentActivity main = TemplatePreviewTest.openMain(app);
        assertEquals(4, TemplatePreviewTest.saveDesign(TemplatePreviewTest.openHomeTemplateInEditor(app, main)).state);

        main.findViewById(R.id.cardv_personal_space).performClick();
        Activity space = Robolectric.buildActivity(PersonalSpaceActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals(Arrays.asList("夏日促销海报"), TemplateSearchTest.shownDesigns(space, R.id.recyv_works_list));

        // an uploaded design is no longer a draft
        space.findViewById(R.id.txt_drafts).performClick();
        idle(1000);
        assertEquals(Collections.emptyList(), TemplateSearchTest.designNames(space.findViewById(R.id.recyv_draft_list)));
    }
}
