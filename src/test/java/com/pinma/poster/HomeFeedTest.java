package com.pinma.poster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.elrebex.base.R;

import org.junit.Test;

/** Job 1: the poster home screen shows the server's template categories, each with its templates; the search history only while the search box has focus. */
public class HomeFeedTest extends AppTest {

    @Test
    public void homeShowsTheServersCategoriesWithTheirTemplates() {
        FragmentActivity main = TemplatePreviewTest.openMain(app);
        RecyclerView entries = TemplatePreviewTest.home(main).getView().findViewById(R.id.recyv_content_entry);
        entries.measure(0, 0);
        entries.layout(0, 0, 1080, 20000);

        StringBuilder titles = new StringBuilder();
        int templates = 0;
        for (int i = 0; i < entries.getChildCount(); i++) {
            TextView title = entries.getChildAt(i).findViewById(R.id.txt_category_title);
            if (title != null) {
                titles.append(title.getText()).append(' ');
                RecyclerView row = entries.getChildAt(i).findViewById(R.id.recyv_category_templates);
                templates += row.getAdapter().getItemCount();
            }
        }
        assertTrue(titles.toString(), titles.toString().startsWith("促销 招聘 "));
        assertTrue(templates > 0);

        View home = TemplatePreviewTest.home(main).getView();
        View history = home.findViewById(R.id.llayout_search_history);
        assertEquals(View.GONE, history.getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.txt_cancel).getVisibility());
        home.findViewById(R.id.et_search).requestFocus();
        assertEquals(View.VISIBLE, history.getVisibility());
        home.findViewById(R.id.txt_cancel).performClick();
        assertEquals(View.GONE, history.getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.srlayout_content_refresh).getVisibility());
    }
}
