/*
 * A word template picked in the editor's text sheet lands on the canvas as a group filled in with
 * the user's company. The test signs in, stores a company name through the business data page, and
 * then opens a template in the editor. It opens the text sheet, waits for the server's three tags,
 * picks the third one and waits until the only template shown has id 3. After that template is
 * tapped, it waits for a new canvas group whose first text is the company. It then checks that the
 * sheet closed and that every member is a text element with the expected texts.
 */
package com.pinma.poster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elrebex.base.activity.BusinessialDataActivity;
import com.elrebex.base.activity.EditActivity;
import com.elrebex.base.activity.InfoEditActivity;
import com.elrebex.base.adapter.WordTemplateListAdapter;
import com.elrebex.base.edit.CanvasEditElementGroup;
import com.elrebex.base.edit.CanvasEditManager;
import com.elrebex.base.edit.CanvasEditTextElement;
import com.elrebex.base.manager.DesignManager;
import com.elrebex.base.ui.popupWindow.EditQuickInputWindow;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The editor's text sheet lists the server's word templates by tag; the one picked lands on the canvas as its group. */
public class WordTemplateTest extends AppTest {

    /** Enters the signed-in user's company on the business page, as BusinessInfoTest enters a brand. */
    private void enterCompany(String company) {
        BusinessialDataActivity page = Robolectric.buildActivity(BusinessialDataActivity.class).setup().get();
        page.findViewById(R.id.llayout_merchantname).performClick();
        // The click opens InfoEditActivity for a result; the recorded intent is used to build that
        // editor.
        ShadowActivity.IntentForResult edit = shadowOf(page).getNextStartedActivityForResult();
        InfoEditActivity editor = Robolectric.buildActivity(InfoEditActivity.class, edit.intent).setup().get();
        ((EditText) editor.findViewById(R.id.et_string)).setText(company);
        editor.findViewById(R.id.txt_confirm).performClick();
        // The built activities are not linked, so the editor's result code and intent are handed
        // back to the page by hand, as the system would do.
        shadowOf(page).receiveResult(edit.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        TextView shown = page.findViewById(R.id.txt_merchantname);
        // The page shows the new name only after idling, so the test polls until the field
        // matches.
        idleUntil(() -> company.contentEquals(shown.getText()));
    }

    @Test
    public void aPickedWordTemplateLandsAsItsGroupWithTheUsersCompany() throws Exception {
        login("13800000023");
        enterCompany("拼码文化");
        EditActivity editor = EditorTest.openTemplateInEditor(app);
        CanvasEditManager canvas = DesignManager.getInstance().getCanvasEditor();
        // The count before the pick is where the new group is expected, since it is appended after
        // the existing elements.
        int before = canvas.getElementList().size();

        editor.findViewById(R.id.txt_function_text).performClick();
        // Tapping the text function shows the sheet as a popup window, so the latest popup is that
        // sheet.
        EditQuickInputWindow sheet = (EditQuickInputWindow) shadowOf(app).getLatestPopupWindow();
        // the server's word template tags (the sheet leaves out the first of a page)
        RecyclerView tabs = sheet.getContentView().findViewById(R.id.recyclerTabLayout);
        idleUntil(() -> {
            // The list is laid out on each poll, because RecyclerView creates child views only
            // during layout and an unlaid list reports no children.
            CreateDesignTest.layout(tabs);
            return tabs.getChildCount() == 3;
        });
        List<String> tags = new ArrayList<>();
        for (int i = 0; i < tabs.getChildCount(); i++) {
            tags.add(((TextView) tabs.getChildAt(i)).getText().toString());
        }
        assertEquals(Arrays.asList("节日", "促销", "品牌"), tags);

        // The third tab is "品牌", whose list should show template 3 alone.
        tabs.getChildAt(2).performClick();
        RecyclerView templates = sheet.getContentView().findViewById(R.id.recyclerWordTemplate);
        idleUntil(() -> {
            CreateDesignTest.layout(templates);
            // The wait ends only with exactly one template shown and that template's id equal to
            // 3, so a list still holding another tag's items does not pass.
            return templates.getChildCount() == 1
                    && ((WordTemplateListAdapter.WordTemplateViewHolder) templates.getChildViewHolder(templates.getChildAt(0))).getContent().wordTemplateId == 3;
        });
        PhotoColourTest.tapItem(templates, 0);
        // Both conditions are polled: the group can appear before its first member holds the
        // company.
        idleUntil(() -> canvas.getElementList().size() > before
                && "拼码文化".equals(EditorTest.text(((CanvasEditElementGroup) canvas.getElementList().get(before)).getGroupMemberList().get(0).element)));

        // Picking a template must also close the sheet.
        assertFalse(sheet.isShowing());
        CanvasEditElementGroup group = (CanvasEditElementGroup) canvas.getElementList().get(before);
        List<String> texts = new ArrayList<>();
        for (CanvasEditElementGroup.GroupMember member : group.getGroupMemberList()) {
            // Every member must be a text element; a member of any other kind fails here before
            // the texts are compared.
            assertTrue(member.element instanceof CanvasEditTextElement);
            texts.add(EditorTest.text(member.element));
        }
        // the company where the detect json names it; the user has no mobile, so the template's stays
        assertEquals(Arrays.asList("拼码文化", "电话：13800000000"), texts);
    }
}
