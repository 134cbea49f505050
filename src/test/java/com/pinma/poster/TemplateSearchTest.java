package com.pinma.poster;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.elrebex.base.R;
import com.elrebex.base.activity.TemplateSearchActivity;
import com.elrebex.base.adapter.DesignContentListAdapter;
import com.elrebex.base.model.DesignContent;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Job 2: a keyword typed in the home search box opens the search screen with the matching templates of the server's catalogue. */
public class TemplateSearchTest extends AppTest {

    /** Lays out a list of designs and returns the names of the designs its rows show. */
    static List<String> designNames(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        List<?> contents = ((DesignContentListAdapter) list.getAdapter()).getContents();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((DesignContent) contents.get(list.getChildViewHolder(list.getChildAt(i)).getLayoutPosition())).getName());
        }
        return names;
    }

    /** Waits until the screen's list of designs has content from the server, then returns the names shown. */
    static List<String> shownDesigns(Activity screen, int listId) {
        TemplatePreviewTest.waitFor(() -> screen.findViewById(listId) != null && ((RecyclerView) screen.findViewById(listId)).getAdapter().getItemCount() > 0);
        return designNames(screen.findViewById(listId));
    }

    @Test
    public void theHomeSearchBoxOpensTheResultsOfTheServersCatalogue() {
        FragmentActivity main = TemplatePreviewTest.openMain(app);
        EditText search = main.findViewById(R.id.et_search);
        search.setText("招聘");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);

        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(TemplateSearchActivity.class.getName(), opened.getComponent().getClassName());
        Activity results = Robolectric.buildActivity(TemplateSearchActivity.class, opened).setup().get();
        // the poster page first shows its first category, then the keyword's results replace it
        List<String> found = Arrays.asList("招聘海报");
        TemplatePreviewTest.waitFor(() -> results.findViewById(R.id.recyv_template_content) != null && found.equals(designNames(results.findViewById(R.id.recyv_template_content))));
        assertEquals(found, designNames(results.findViewById(R.id.recyv_template_content)));
    }
}
