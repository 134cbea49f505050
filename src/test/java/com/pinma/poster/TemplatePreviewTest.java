package com.pinma.poster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.elrebex.base.R;
import com.elrebex.base.activity.EditActivity;
import com.elrebex.base.activity.LoginActivity;
import com.elrebex.base.activity.MainActivityForPoster;
import com.elrebex.base.fragment.HomeFragmentForPoster;
import com.elrebex.base.manager.DesignManager;
import com.elrebex.base.model.EditContent;
import com.elrebex.base.ui.dialog.DesignContentPreviewDialog;
import com.elrebex.base.util.LoginNavigator;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;
import java.util.Optional;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

/**
 * Job 3: a home template opens in the preview dialog with the server's recommended templates below it, a tapped
 * recommendation takes its place; collecting needs a login and then reaches the server.
 */
public class TemplatePreviewTest extends AppTest {

    static Fragment home(FragmentActivity main) {
        return main.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof HomeFragmentForPoster).findFirst().get();
    }

    /** Opens the poster main screen and waits until the home feed holds the server's 5 categories (beside at most 2 header rows). */
    static FragmentActivity openMain(android.app.Application app) {
        FragmentActivity main = Robolectric.buildActivity(MainActivityForPoster.class, LoginNavigator.getLaunchIntent(app, 0)).setup().get();
        RecyclerView entries = home(main).getView().findViewById(R.id.recyv_content_entry);
        waitFor(() -> entries.getAdapter().getItemCount() >= 5);
        return main;
    }

    /** Taps the first template of the home feed's first category; returns the preview dialog's view. */
    static View previewFirstHomeTemplate(FragmentActivity main, String[] name) {
        return previewHomeTemplate(main, 0, name);
    }

    /** Taps the template at the given place in the home feed's first category; returns the preview dialog's view. */
    static View previewHomeTemplate(FragmentActivity main, int index, String[] name) {
        Fragment home = home(main);
        RecyclerView entries = home.getView().findViewById(R.id.recyv_content_entry);
        entries.measure(0, 0);
        entries.layout(0, 0, 1080, 20000);
        RecyclerView firstRow = entries.findViewById(R.id.recyv_category_templates);
        firstRow.scrollToPosition(index);
        name[0] = TemplateSearchTest.designNames(firstRow).get(0);
        firstRow.findViewHolderForAdapterPosition(index).itemView.performClick();
        Supplier<Optional<Fragment>> preview = () -> home.getChildFragmentManager().getFragments().stream().filter(f -> f instanceof DesignContentPreviewDialog).findFirst();
        waitFor(() -> preview.get().isPresent());
        return ((DialogFragment) preview.get().get()).getDialog().getWindow().getDecorView();
    }

    /** Opens the first home template in the editor through its preview's "start design". */
    static EditActivity openHomeTemplateInEditor(android.app.Application app, FragmentActivity main) {
        return openHomeTemplateInEditor(app, main, 0);
    }

    /** Opens the home template at the given place in the first category in the editor through its preview's "start design". */
    static EditActivity openHomeTemplateInEditor(android.app.Application app, FragmentActivity main, int index) {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        previewHomeTemplate(main, index, new String[1]).findViewById(R.id.txt_start_design).performClick();
        idle(2000);
        EditActivity editor = Robolectric.buildActivity(EditActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        waitFor(() -> editor.getEditManager() != null && !editor.getEditManager().getElementList().isEmpty());
        return editor;
    }

    /** Taps the editor's save and waits until the design is uploaded (state 4) or kept on the device only (state 2). */
    static EditContent saveDesign(Activity editor) {
        editor.findViewById(R.id.txt_title_bar_right).performClick();
        EditContent content = DesignManager.getInstance().getCurrentContent();
        waitFor(() -> content.state == 2 || content.state == 4);
        return content;
    }

    /** Runs the main looper until the condition holds (at most 600 rounds, which leaves the server's answers many seconds of real time). */
    static void waitFor(BooleanSupplier done) {
        for (int round = 0; round < 600 && !done.getAsBoolean(); round++) {
            idle(100);
        }
    }

    @Test
    public void tappingAHomeTemplatePreviewsItWithItsRecommendationsAndCollectingAsksForLoginFirst() {
        FragmentActivity main = openMain(app);
        String[] name = new String[1];
        View dialog = previewFirstHomeTemplate(main, name);
        assertEquals(name[0], ((TextView) dialog.findViewById(R.id.txt_title)).getText().toString());

        RecyclerView rows = dialog.findViewById(R.id.recyv_preview_and_recommend);
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1080, 20000);
        RecyclerView recommended = rows.findViewById(R.id.recyv_recommend_list);
        waitFor(() -> recommended.getAdapter().getItemCount() > 0);
        List<String> names = TemplateSearchTest.designNames(recommended);
        assertEquals("双十一促销海报", names.get(0));
        assertFalse(names.contains(name[0]));
        recommended.getChildAt(0).performClick();
        assertEquals("双十一促销海报", ((TextView) dialog.findViewById(R.id.txt_title)).getText().toString());

        View collect = dialog.findViewById(R.id.imgv_collect);
        collect.performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertFalse(collect.isSelected());

        assertTrue(login("13800000001").isFinishing());
        collect.performClick();
        waitFor(collect::isSelected);
        assertTrue(collect.isSelected());
    }
}
