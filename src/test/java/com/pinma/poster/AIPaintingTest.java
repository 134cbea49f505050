/*
 * Opens tool 18 to the advanced painting page, whose form lives in an AIPaintingAdvancedFragment.
 * Choosing four pictures must send this user to VipActivity. A prompt is then typed and generated,
 * which starts AIPaintingMakeActivity. That page is waited on until its extra content shows, and
 * the cached text-to-image quota must then be 2.
 */
package com.pinma.poster;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;

import com.elrebex.base.activity.AIPaintingAdvancedActivity;
import com.elrebex.base.activity.AIPaintingMakeActivity;
import com.elrebex.base.activity.ToolboxActivity;
import com.elrebex.base.activity.VipActivity;
import com.elrebex.base.fragment.AIPaintingAdvancedFragment;
import com.elrebex.base.manager.ToolManager;
import com.elrebex.base.user.UserCache;
import com.pinma.poster.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class AIPaintingTest extends ToolScreens {

    @Test
    public void aPromptIsPaintedByTheServerWithAFreeUseAndFourPicturesNeedVip() {
        login("13800000007");
        ToolboxActivity toolbox = Robolectric.buildActivity(ToolboxActivity.class).setup().get();
        ToolManager.getInstance().openTool(toolbox, 18);
        Intent advanced = shadowOf(toolbox).getNextStartedActivity();
        FragmentActivity page = Robolectric.buildActivity(AIPaintingAdvancedActivity.class, advanced).setup().get();
        // Gives the page time to attach its fragment and load its data before the form is searched
        // for.
        idle(1500);
        // The form's views belong to the fragment, so they are looked up through the fragment's
        // view and not the activity.
        View form = page.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof AIPaintingAdvancedFragment).findFirst().get().getView();

        form.findViewById(R.id.flayout_gen_num_four).performClick();
        // For this user the four-picture option starts the VIP page instead of being selected.
        assertEquals(VipActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());

        ((EditText) form.findViewById(R.id.et_painting_prompt)).setText("海边的灯塔");
        form.findViewById(R.id.llayout_generate).performClick();
        Intent make = shadowOf(page).getNextStartedActivity();
        assertEquals(AIPaintingMakeActivity.class.getName(), make.getComponent().getClassName());

        AIPaintingMakeActivity result = Robolectric.buildActivity(AIPaintingMakeActivity.class, make).setup().get();
        // The extra content becoming visible is the sign that the server's painting has arrived.
        idleUntil(() -> result.findViewById(R.id.llayout_extra_content).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, result.findViewById(R.id.llayout_extra_content).getVisibility());
        assertEquals(2, UserCache.getInstance().getUserInfo().getTxt2ImageQuota());
    }
}
