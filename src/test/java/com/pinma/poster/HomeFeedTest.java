/*
 * Drives the poster home screen through the running app and checks what it shows from the server.
 * The main activity's window is measured and laid out at full screen size so that the tool row and
 * a template row can be checked for at least two whole items each. The content list is then laid
 * out very tall so that every category row binds, and their titles and template counts are
 * gathered. Each of the four banners is clicked in turn, and the intent it starts is checked.
 * Last, the search box's focus and cancel steps are checked against the history panel.
 */
package com.pinma.poster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.elrebex.base.R;
import com.elrebex.base.activity.AICreatorActivity;
import com.elrebex.base.activity.PhotoPickerActivity;
import com.elrebex.base.activity.TemplateSearchActivity;
import com.elrebex.base.activity.WebViewActivity;

import org.junit.Test;

/**
 * Job 1: the poster home screen shows the server's banners, each opening what its type names (a template search, the
 * AI hub, a web page, a tool), and the server's template categories, each with its templates; the search history only while
 * the search box has focus; the tool row and each template row show several items side by side.
 */
public class HomeFeedTest extends AppTest {

    @Test
    public void homeShowsTheServersBannersAndCategoriesWithTheirTemplates() {
        FragmentActivity main = TemplatePreviewTest.openMain(app);
        // Without a real measure and layout pass, the rows have no children at screen positions,
        // so itemsWithin would count nothing.
        int width = main.getResources().getDisplayMetrics().widthPixels;
        int height = main.getResources().getDisplayMetrics().heightPixels;
        View decor = main.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, width, height);
        // Two or more whole items inside the screen width means the items sit side by side rather
        // than one per row.
        assertTrue("tools side by side", itemsWithin(decor.findViewById(R.id.recyv_home_function), width) >= 2);
        assertTrue("templates side by side", itemsWithin(decor.findViewById(R.id.recyv_category_templates), width) >= 2);

        RecyclerView entries = TemplatePreviewTest.home(main).getView().findViewById(R.id.recyv_content_entry);
        // measure(0, 0) passes an UNSPECIFIED spec of size 0. The 20000-pixel-tall layout then
        // lets the RecyclerView attach far more than one screen of category rows.
        entries.measure(0, 0);
        entries.layout(0, 0, 1080, 20000);

        StringBuilder titles = new StringBuilder();
        int templates = 0;
        for (int i = 0; i < entries.getChildCount(); i++) {
            TextView title = entries.getChildAt(i).findViewById(R.id.txt_category_title);
            // Entries without a category title are not category rows and are skipped. Only the
            // titled ones add to the titles and the template count.
            if (title != null) {
                titles.append(title.getText()).append(' ');
                RecyclerView row = entries.getChildAt(i).findViewById(R.id.recyv_category_templates);
                templates += row.getAdapter().getItemCount();
            }
        }
        // Only the first two titles and their order are fixed; any further categories may follow.
        // The joined titles are the failure message.
        assertTrue(titles.toString(), titles.toString().startsWith("促销 招聘 "));
        assertTrue(templates > 0);

        RecyclerView banners = entries.findViewById(R.id.recyv_home_banner);
        // The banners arrive asynchronously, so the count is waited for before the adapter is
        // indexed.
        idleUntil(() -> banners.getAdapter().getItemCount() == 4);
        assertEquals(4, banners.getAdapter().getItemCount());
        Intent[] opened = new Intent[4];
        for (int i = 0; i < 4; i++) {
            // findViewHolderForAdapterPosition returns null for a position that is not laid out.
            // Each banner is therefore scrolled to and laid out at 1080x480 before its holder is
            // clicked.
            banners.scrollToPosition(i);
            banners.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY));
            banners.layout(0, 0, 1080, 480);
            banners.findViewHolderForAdapterPosition(i).itemView.performClick();
            // Each slot holds the intent started by the banner at the same adapter position, which
            // the assertions below depend on.
            opened[i] = nextStarted(main);
        }
        assertEquals(TemplateSearchActivity.class.getName(), opened[0].getComponent().getClassName());
        assertEquals("海报", opened[0].getStringExtra("EXTRA_SEARCH_KEYWORD"));
        assertEquals(AICreatorActivity.class.getName(), opened[1].getComponent().getClassName());
        assertEquals(WebViewActivity.class.getName(), opened[2].getComponent().getClassName());
        // The web page URL is built from the test server's base URL, so it follows whatever host
        // and port the server uses.
        assertEquals(server.baseUrl() + "h5/activity.html", opened[2].getStringExtra("EXTRA_WEB_URL"));
        assertEquals(PhotoPickerActivity.class.getName(), opened[3].getComponent().getClassName());

        View home = TemplatePreviewTest.home(main).getView();
        View history = home.findViewById(R.id.llayout_search_history);
        // The history panel and the cancel text start hidden. Focusing the search box shows the
        // history, and cancel hides it again and leaves the refreshable content visible.
        assertEquals(View.GONE, history.getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.txt_cancel).getVisibility());
        home.findViewById(R.id.et_search).requestFocus();
        assertEquals(View.VISIBLE, history.getVisibility());
        home.findViewById(R.id.txt_cancel).performClick();
        assertEquals(View.GONE, history.getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.srlayout_content_refresh).getVisibility());
    }

    /** The row's items laid out whole between its left edge and the screen's right edge. */
    private static int itemsWithin(RecyclerView row, int screenWidth) {
        // at[0] is the row's x position on screen. Child bounds are relative to the row, so adding
        // them gives screen coordinates.
        int[] at = new int[2];
        row.getLocationOnScreen(at);
        int count = 0;
        for (int i = 0; i < row.getChildCount(); i++) {
            View item = row.getChildAt(i);
            // A zero width means the child is not laid out, and a negative left edge means it is
            // cut off on the left. For example, with the row at x=32 and an item whose right edge
            // is 500, 532 <= 1080 counts the item; a right edge of 1060 gives 1092 and does not.
            if (item.getWidth() > 0 && item.getLeft() >= 0 && at[0] + item.getRight() <= screenWidth) {
                count++;
            }
        }
        return count;
    }
}
