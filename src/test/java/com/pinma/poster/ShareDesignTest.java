package com.pinma.poster;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.elrebex.base.R;
import com.elrebex.base.activity.PersonalSpaceActivity;
import com.elrebex.base.ui.dialog.DesignContentPreviewDialog;
import com.elrebex.base.ui.dialog.DesignSaveAndShareDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** Job 6: a saved design, opened from "my works", shared to WeChat or DouYin when neither is installed: the app asks to install it first. */
public class ShareDesignTest extends AppTest {

    @Test
    public void sharingASavedDesignToWechatOrDouyinWithoutTheAppAsksToInstallIt() {
        login("13800000050");
        FragmentActivity main = TemplatePreviewTest.openMain(app);
        assertEquals(4, TemplatePreviewTest.saveDesign(TemplatePreviewTest.openHomeTemplateInEditor(app, main)).state);

        main.findViewById(R.id.cardv_personal_space).performClick();
        FragmentActivity space = Robolectric.buildActivity(PersonalSpaceActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals(Arrays.asList("夏日促销海报"), TemplateSearchTest.shownDesigns(space, R.id.recyv_works_list));
        ((RecyclerView) space.findViewById(R.id.recyv_works_list)).getChildAt(0).performClick();
        idleUntil(() -> find(space.getSupportFragmentManager(), DesignContentPreviewDialog.class) != null);
        DialogFragment preview = find(space.getSupportFragmentManager(), DesignContentPreviewDialog.class);
        preview.getDialog().getWindow().getDecorView().findViewById(R.id.txt_saveshare_design).performClick();
        idleUntil(() -> find(preview.getChildFragmentManager(), DesignSaveAndShareDialog.class) != null);
        View share = find(preview.getChildFragmentManager(), DesignSaveAndShareDialog.class).getDialog().getWindow().getDecorView();

        ShadowToast.reset();
        share.findViewById(R.id.llayout_wechat_share).performClick();
        assertEquals(app.getString(R.string.please_install_wechat_first), ShadowToast.getTextOfLatestToast());

        // DouYin goes through its own SDK once the picture is downloaded, and that SDK finds no DouYin either
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        idle(100); // ButterKnife takes a second tap only after the first has been handled on the main looper
        share.findViewById(R.id.llayout_tiktok_share).performClick();
        String tiktok = app.getString(R.string.please_install_tiktok);
        idleUntil(() -> tiktok.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(tiktok, ShadowToast.getTextOfLatestToast());
    }
}
