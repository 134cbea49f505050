/*
 * Opens template search from a bare activity, then searches three keywords by sending the
 * keyboard's search action. After clearing the field, the history must list the newest first with
 * each keyword once. Tapping a row searches it again and moves it to the top. Typing hides the
 * history title, and emptying the field brings the history and its title back.
 */
package com.pinma.poster;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elrebex.base.BaseApplication;
import com.elrebex.base.R;
import com.elrebex.base.activity.TemplateSearchActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The template search history: newest first, each keyword once, and a tapped row (BaseRecyclerAdapter's click) searched again. */
public class SearchHistoryTest extends AppTest {

    /**
     * Reads only attached rows in child order, so it reflects what is on screen, not the adapter's
     * full data.
     */
    private static List<String> rows(RecyclerView list) {
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            shown.add(((TextView) list.getChildAt(i).findViewById(R.id.txt_search_history)).getText().toString());
        }
        return shown;
    }

    @Test
    public void searchesAreListedNewestFirstOnceEachAndATappedOneMovesToTheTop() {
        BaseApplication.getInstance().initServices(); // as the main screen does before its search button opens this page
        // A plain Activity is enough as the screen that launches search; its started intent builds
        // the page.
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        TemplateSearchActivity.launch(home);
        TemplateSearchActivity page = Robolectric.buildActivity(TemplateSearchActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        idle(500);
        EditText field = page.findViewById(R.id.et_search);
        // Searching "海报" twice makes the history ["海报", "名片"]: the repeat moves it ahead of "名片"
        // instead of adding a second row.
        for (String keyword : new String[]{"海报", "名片", "海报"}) {
            field.setText(keyword);
            idle(300);
            // Sending IME_ACTION_SEARCH runs the same path as the keyboard's search key.
            field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            idle(300);
        }
        // Clearing the text brings the history list back for checking.
        page.findViewById(R.id.imgv_clear_text).performClick();
        idle(500);
        RecyclerView list = page.findViewById(R.id.recyv_search_history_content);
        assertEquals(Arrays.asList("海报", "名片"), rows(list));

        // The second row is "名片". Tapping it fills the field and searches it again, which moves it
        // to the top: ["名片", "海报"].
        list.getChildAt(1).performClick();
        idle(500);
        assertEquals("名片", field.getText().toString());
        page.findViewById(R.id.imgv_clear_text).performClick();
        idle(500);
        assertEquals(Arrays.asList("名片", "海报"), rows(list));

        // typing shows suggestions without the history title; deleting the text brings the history back with its title
        View title = page.findViewById(R.id.txt_search_history_title);
        field.setText("海报");
        // The title is hidden only after the suggestions arrive, so the test polls for it.
        idleUntil(() -> title.getVisibility() != View.VISIBLE);
        assertEquals("suggestions shown without the title", View.GONE, title.getVisibility());
        // Emptying the field shows the history again, with its order unchanged by the suggestion
        // search.
        field.setText("");
        idle(500);
        assertEquals(Arrays.asList("名片", "海报"), rows(list));
        assertEquals("the history title is shown", View.VISIBLE, title.getVisibility());
    }
}
