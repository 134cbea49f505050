package com.pinma.poster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.elrebex.base.R;
import com.elrebex.base.activity.PersonalSpaceActivity;
import com.elrebex.base.model.EditContent;
import com.elrebex.base.ui.dialog.DesignContentPreviewDialog;
import com.elrebex.base.ui.dialog.DesignSaveAndShareDialog;
import com.elrebex.base.util.StorageUtils;
import com.elrebex.design.douyinapi.DouYinEntryActivity;
import com.bytedance.sdk.open.aweme.common.constants.ParamKeyConstants;
import com.bytedance.sdk.open.aweme.share.Share;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * Job 6: a saved design made from a VIP template, opened from "my works": shared to WeChat or DouYin when neither is
 * installed, the app asks to install it first; saved to the album by a user without VIP, it carries the watermark. A share
 * that DouYin reports done is not called failed.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareDesignTest extends AppTest {

    @Test
    public void aSavedVipDesignSharedWithoutTheAppAsksToInstallItAndIsSavedWithTheWatermark() throws Exception {
        login("13800000050");
        FragmentActivity main = TemplatePreviewTest.openMain(app);
        EditContent design = TemplatePreviewTest.saveDesign(TemplatePreviewTest.openHomeTemplateInEditor(app, main, 1));
        assertEquals(4, design.state);

        main.findViewById(R.id.cardv_personal_space).performClick();
        FragmentActivity space = Robolectric.buildActivity(PersonalSpaceActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals(Arrays.asList("双十一促销海报"), TemplateSearchTest.shownDesigns(space, R.id.recyv_works_list));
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

        // the DouYin share left its download in the album; saving adds the picture that leaves the app
        idle(100);
        File album = new File(StorageUtils.getPicturesAppDir());
        List<String> before = Arrays.asList(album.list());
        share.findViewById(R.id.llayout_save_album).performClick();
        File[] added = new File[1];
        idleUntil(() -> (added[0] = Arrays.stream(album.listFiles()).filter(f -> !before.contains(f.getName())).findFirst().orElse(null)) != null);
        BufferedImage saved = ImageIO.read(added[0]);
        BufferedImage picture = ImageIO.read(new URL(server.baseUrl() + "works/" + design.worksId + "/" + design.itemList.get(0).designId + "/thumb.jpg"));
        int changed = 0;
        for (int y = 0; y < picture.getHeight(); y++) {
            for (int x = 0; x < picture.getWidth(); x++) {
                int a = saved.getRGB(x, y), b = picture.getRGB(x, y);
                changed += Math.abs((a & 0xFF) - (b & 0xFF)) + Math.abs((a >> 8 & 0xFF) - (b >> 8 & 0xFF)) + Math.abs((a >> 16 & 0xFF) - (b >> 16 & 0xFF)) > 48 ? 1 : 0;
            }
        }
        assertTrue(changed + " pixels changed", changed > picture.getWidth() * picture.getHeight() / 50);

        // where DouYin is installed, it hands back a share that went through: the app tells of no failure
        ShadowToast.reset();
        Intent done = new Intent().putExtra(ParamKeyConstants.BaseParams.TYPE, Share.Response.TYPE).putExtra(ParamKeyConstants.BaseParams.ERROR_CODE, 0);
        assertTrue(Robolectric.buildActivity(DouYinEntryActivity.class, done).setup().get().isFinishing());
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
