package com.pinma.poster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.elrebex.base.R;
import com.elrebex.base.activity.PersonalSpaceActivity;
import com.elrebex.base.activity.VideoMakingActivity;
import com.elrebex.base.activity.VideoMultiPhotoEditActivity;
import com.elrebex.base.activity.VideoPhotoReplaceActivity;
import com.elrebex.base.activity.VideoPhotoSelectionActivity;
import com.elrebex.base.activity.VideoSinglePhotoEditActivity;
import com.elrebex.base.fragment.VideoImageEditFragment;
import com.elrebex.base.ui.dialog.DesignContentPreviewDialog;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.List;
import java.util.function.Supplier;

import javax.imageio.ImageIO;

/**
 * Job 26: a video template from the home feed is filled with album photos (one moved in its frame, one
 * replaced in the editor, its text changed) and made into a video by the server while the making screen
 * waits for it.
 */
public class VideoTemplateTest extends AppTest {

    /** Taps the picture at the position in the album grid of a photo picking screen, once the album is loaded. */
    private static void pickFromAlbum(Activity screen, int position, int pictures) {
        RecyclerView grid = screen.findViewById(R.id.recyv_media_selection_media_list);
        idleUntil(() -> grid.getAdapter().getItemCount() == pictures);
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 2000);
        grid.getChildAt(position).findViewById(R.id.imgv_photo_item).performClick();
        idle(100);
    }

    /** The photo frame (image edit page) of a video template screen, once its photo is shown in it. */
    private static VideoImageEditFragment photoFrame(FragmentActivity screen) {
        Supplier<VideoImageEditFragment> frame = () -> (VideoImageEditFragment) screen.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof VideoImageEditFragment && f.isVisible()).findFirst().orElse(null);
        idleUntil(() -> frame.get() != null && frame.get().getImageBitmap() != null);
        return frame.get();
    }

    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    @Test
    public void aVideoTemplateMadeFromAlbumPhotosComesBackFromTheServer() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        takePhoto(writePicture("a.jpg", 300, 400), 3);
        takePhoto(writePicture("b.jpg", 400, 300), 2);
        takePhoto(writePicture("c.jpg", 200, 200), 1);
        login("13800000060");

        // the home feed's video category: its first template, previewed and used
        FragmentActivity main = TemplatePreviewTest.openMain(app);
        Fragment home = TemplatePreviewTest.home(main);
        RecyclerView entries = home.getView().findViewById(R.id.recyv_content_entry);
        TemplatePreviewTest.waitFor(() -> entries.getAdapter().getItemCount() >= 6);
        entries.measure(0, 0);
        entries.layout(0, 0, 1080, 20000);
        for (int i = 0; i < entries.getChildCount(); i++) {
            TextView title = entries.getChildAt(i).findViewById(R.id.txt_category_title);
            if (title != null && "视频".contentEquals(title.getText())) {
                ((RecyclerView) entries.getChildAt(i).findViewById(R.id.recyv_category_templates)).getChildAt(0).performClick();
            }
        }
        TemplatePreviewTest.waitFor(() -> home.getChildFragmentManager().getFragments().stream().anyMatch(f -> f instanceof DesignContentPreviewDialog));
        DialogFragment preview = (DialogFragment) home.getChildFragmentManager().getFragments().stream().filter(f -> f instanceof DesignContentPreviewDialog).findFirst().get();
        preview.getDialog().findViewById(R.id.txt_start_design).performClick();

        // its two photo slots filled from the album; the second photo moved right and down in its frame
        VideoPhotoSelectionActivity selection = open(VideoPhotoSelectionActivity.class, shadowOf(main).getNextStartedActivity());
        pickFromAlbum(selection, 0, 3);
        pickFromAlbum(selection, 1, 3);
        RecyclerView slots = selection.findViewById(R.id.recyv_photo_selection_handle_content);
        slots.scrollToPosition(1);
        slots.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        slots.layout(0, 0, 1080, 400);
        slots.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.imgv_photo_item2_content).performClick();
        ShadowActivity.IntentForResult editing = shadowOf(selection).getNextStartedActivityForResult();
        VideoSinglePhotoEditActivity single = open(VideoSinglePhotoEditActivity.class, editing.intent);
        View photo = photoFrame(single).getView().findViewById(R.id.ctrl_image_edit_content);
        photo.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
        photo.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 160, 130, 0));
        photo.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 160, 130, 0));
        // moved down 30 px of the frame shown for the slot, which stands for the template's 640-high photo
        float movedDown = 30f * 640 / photoFrame(single).getView().findViewById(R.id.view_image_edit_frame).getLayoutParams().height;
        single.findViewById(R.id.btn_single_photo_edit_ok).performClick();
        shadowOf(selection).receiveResult(editing.intent, shadowOf(single).getResultCode(), shadowOf(single).getResultIntent());
        idle(100); // ButterKnife's click debounce (shared by all bound views) resets on the main looper
        assertTrue(selection.findViewById(R.id.btn_photo_selection_next).isEnabled());
        selection.findViewById(R.id.btn_photo_selection_next).performClick();
        VideoMultiPhotoEditActivity edit = open(VideoMultiPhotoEditActivity.class, shadowOf(selection).getNextStartedActivity());

        // in the editor, the first photo replaced by the third from the album, and the text changed
        VideoImageEditFragment first = photoFrame(edit);
        first.getView().findViewById(R.id.imgv_image_edit_replace).performClick();
        ShadowActivity.IntentForResult replacing = shadowOf(edit).getNextStartedActivityForResult();
        VideoPhotoReplaceActivity replace = open(VideoPhotoReplaceActivity.class, replacing.intent);
        pickFromAlbum(replace, 2, 3);
        shadowOf(edit).receiveResult(replacing.intent, shadowOf(replace).getResultCode(), shadowOf(replace).getResultIntent());
        idleUntil(() -> first.getImageBitmap().getWidth() == 200);
        edit.findViewById(R.id.txt_multi_photo_edit_text).performClick();
        idle(100);
        edit.findViewById(R.id.imgv_multi_photo_edit_text_modify).performClick();
        Dialog text = ShadowDialog.getLatestDialog();
        ((EditText) text.findViewById(R.id.et_template_text_edit_content)).setText("\"小明\"生日快乐"); // a name in quotes, as typed
        text.findViewById(R.id.txt_template_text_edit_confirm).performClick();
        idle(100);

        // made: the photos uploaded, the video generated and polled for until it is done
        edit.findViewById(R.id.btn_multi_photo_edit_make).performClick();
        VideoMakingActivity making = open(VideoMakingActivity.class, shadowOf(edit).getNextStartedActivity());
        RecyclerView recommended = making.findViewById(R.id.recyv_make_video_recommend_list);
        idleUntil(() -> recommended.getAdapter() != null);
        assertEquals("the other video template is recommended meanwhile", 1, recommended.getAdapter().getItemCount());
        TextView state = making.findViewById(R.id.txt_make_video_text);
        String made = making.getString(R.string.make_succeed);
        idleUntil(() -> made.contentEquals(state.getText()));
        assertEquals(made, state.getText().toString());
        assertEquals(View.GONE, making.findViewById(R.id.prg_make_video_progress).getVisibility());

        // the new video opens in the user's works, made on the server from the third photo, the second moved right and down as shown, and the text
        Intent works = shadowOf(making).getNextStartedActivity();
        assertEquals(PersonalSpaceActivity.class.getName(), works.getComponent().getClassName());
        long videoId = works.getLongExtra("EXTRA_WORKS_ID", 0);
        assertTrue(server.videoFile(videoId).length() > 0);
        List<File> used = server.videoPhotos(videoId);
        assertEquals(200, ImageIO.read(used.get(0)).getWidth());
        assertEquals(400, ImageIO.read(used.get(1)).getWidth());
        JsonObject info = server.videoInfo(videoId);
        assertTrue(info.getAsJsonArray("imageParam").get(1).getAsJsonObject().get("x").getAsInt() > 0);
        assertEquals("the second photo's move down", movedDown, info.getAsJsonArray("imageParam").get(1).getAsJsonObject().get("y").getAsInt(), 2);
        assertEquals("\"小明\"生日快乐", info.getAsJsonArray("textParam").get(0).getAsJsonObject().get("text").getAsString());
    }
}
