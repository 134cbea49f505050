/*
 * Keeps two drafts of the same home template, each with typed text, by leaving each editor through
 * its back press, then opens the draft list. The second row is reopened through the preview dialog
 * and checked for its typed text. Its editor is then left with the cancel button. The first row is
 * deleted through the more-operations dialog and its confirmation, and the remaining draft's id
 * must equal the worksId captured in the first editor.
 */
package com.pinma.poster;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.elrebex.base.R;
import com.elrebex.base.activity.EditActivity;
import com.elrebex.base.activity.PersonalSpaceActivity;
import com.elrebex.base.adapter.DesignContentListAdapter;
import com.elrebex.base.manager.DesignManager;
import com.elrebex.base.model.DesignContent;
import com.elrebex.base.model.EditContent;
import com.elrebex.base.ui.dialog.DesignContentPreviewDialog;
import com.elrebex.base.ui.dialog.DesignMoreOperateDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

/** Job 8: every design kept on the device through the editor's back is listed among the drafts, where one opens again with its edits and another is deleted. */
public class DraftRestoreTest extends AppTest {

    @Test
    public void everyKeptDraftIsListedAndOneIsRestoredWithItsEditsAnotherDeleted() {
        FragmentActivity main = TemplatePreviewTest.openMain(app);
        EditActivity first = LeaveEditorTest.openHomeTemplate(app, main);
        // Captured while the first editor is open, so its worksId identifies the first draft after
        // the list changes.
        EditContent kept = DesignManager.getInstance().getCurrentContent();
        LeaveEditorTest.type(first, "小满的草稿");
        LeaveEditorTest.leave(first, first::onBackPressed, R.id.txt_sd_desc);
        EditActivity second = LeaveEditorTest.openHomeTemplate(app, main);
        LeaveEditorTest.type(second, "第二份草稿");
        LeaveEditorTest.leave(second, second::onBackPressed, R.id.txt_sd_desc);

        main.findViewById(R.id.cardv_personal_space).performClick();
        Activity space = Robolectric.buildActivity(PersonalSpaceActivity.class, nextStarted(main)).setup().get();
        space.findViewById(R.id.txt_drafts).performClick();
        RecyclerView drafts = space.findViewById(R.id.recyv_draft_list);
        // The draft list fills asynchronously, so the wait is on the adapter reaching two items.
        idleUntil(() -> drafts.getAdapter().getItemCount() == 2);
        // Both rows show the same template name, so names alone cannot tell the drafts apart; the
        // worksId check at the end does.
        assertEquals(Arrays.asList("夏日促销海报", "夏日促销海报"), TemplateSearchTest.designNames(drafts));

        // the latest first: the earlier draft is the second
        drafts.getChildAt(1).performClick();
        // A one-element array lets the lambda store the dialog it finds, since a lambda may only
        // capture effectively final locals.
        DesignContentPreviewDialog[] preview = new DesignContentPreviewDialog[1];
        // Waits until the dialog both exists and has created its view, because requireView throws
        // before that.
        idleUntil(() -> (preview[0] = find(((FragmentActivity) space).getSupportFragmentManager(), DesignContentPreviewDialog.class)) != null && preview[0].getView() != null);
        preview[0].requireView().findViewById(R.id.txt_start_design).performClick();
        EditActivity restored = LeaveEditorTest.startedEditor(space);
        assertEquals("小满的草稿", EditorTest.text(restored.getEditManager().getElementList().get(0)));
        LeaveEditorTest.leave(restored, restored::onBackPressed, R.id.txt_cancel);
        // The restored design reads the same state 2 after cancelling that DraftListTest expects
        // after a failed upload.
        assertEquals(2, DesignManager.getInstance().getCurrentContent().state);

        // The list is laid out again after the editor has come and gone, so getChildAt(0) refers
        // to a current row.
        CreateDesignTest.layout(drafts);
        drafts.getChildAt(0).findViewById(R.id.clayout_more).performClick();
        DesignMoreOperateDialog[] more = new DesignMoreOperateDialog[1];
        idleUntil(() -> (more[0] = find(((FragmentActivity) space).getSupportFragmentManager(), DesignMoreOperateDialog.class)) != null && more[0].getView() != null);
        more[0].requireView().findViewById(R.id.btn_delete).performClick();
        // The delete confirmation is a plain Dialog, not a fragment, so it is reached through
        // ShadowDialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.txt_confirm_ok).performClick();
        idleUntil(() -> drafts.getAdapter().getItemCount() == 1);
        assertEquals(1, drafts.getAdapter().getItemCount());
        // Row 0, the later draft, was deleted, so the one left must be the first draft captured
        // above.
        assertEquals(kept.worksId, ((DesignContent) ((DesignContentListAdapter) drafts.getAdapter()).getContents().get(0)).getID());
    }
}
