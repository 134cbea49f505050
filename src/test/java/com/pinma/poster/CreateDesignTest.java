/*
 * Drives the create flow under Robolectric and exposes its steps as static helpers that other
 * tests reuse. openSizeSheet starts the poster main activity, taps the home screen's create button
 * and lays out the size sheet. sizeCard picks a laid-out card by adapter position. started drains
 * the shadow's queue of started intents. The test opens the custom-size card and recreates the
 * activity. It then fetches the home fragment, sheet and custom dialog again from the fragment
 * managers, and checks the canvas of the editor started from the dialog.
 */
package com.pinma.poster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.elrebex.base.BaseApplication;
import com.elrebex.base.R;
import com.elrebex.base.activity.EditActivity;
import com.elrebex.base.activity.MainActivityForPoster;
import com.elrebex.base.edit.model.CanvasModel;
import com.elrebex.base.fragment.HomeFragmentForPoster;
import com.elrebex.base.manager.DesignManager;
import com.elrebex.base.ui.dialog.DesignCustomSizeDialog;
import com.elrebex.base.ui.dialog.DesignSizeSelectionDialog;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Job 4: home "+" → size sheet → custom size → a blank design of that size opens in the editor. */
public class CreateDesignTest extends AppTest {

    /** Lays the tree out twice: lists size their items on the first pass and place them on the second. */
    static void layout(View root) {
        // The first pass gives the lists their size. forceLayout then marks every view as needing
        // layout, so the second pass re-measures and places the items rather than reusing cached
        // results.
        measureAndLayout(root);
        forceLayout(root);
        measureAndLayout(root);
    }

    /**
     * Recursively flags the view and all its descendants. Without it, a second measure with
     * identical exact specs can be skipped as already measured.
     */
    private static void forceLayout(View view) {
        view.forceLayout();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                forceLayout(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    private static void measureAndLayout(View root) {
        // Measures at exactly 1080 by 1920 pixels and places the root at the origin with that same
        // size, so children get real positions whatever the activity's window is.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    /** Opens the home screen and taps "+"; returns the size sheet with its list laid out. */
    static DesignSizeSelectionDialog openSizeSheet(android.app.Application app) {
        // Both storage permissions are recorded on the shadow application before the activity
        // starts, so permission checks in the flow pass.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        FragmentActivity main = Robolectric.buildActivity(MainActivityForPoster.class).setup().get();
        idle(500);
        HomeFragmentForPoster home = find(main.getSupportFragmentManager(), HomeFragmentForPoster.class);
        home.requireView().findViewById(R.id.imgv_create).performClick();
        idle(1500);
        // The sheet is a child fragment of the home fragment, so it is looked up in the home
        // fragment's child manager rather than the activity's.
        DesignSizeSelectionDialog sheet = find(home.getChildFragmentManager(), DesignSizeSelectionDialog.class);
        layout(sheet.requireView());
        return sheet;
    }

    static View sizeCard(DesignSizeSelectionDialog sheet, int position) {
        RecyclerView sizes = sheet.requireView().findViewById(R.id.recyv_content_list);
        // findViewHolderForAdapterPosition returns null for a position that has not been laid out,
        // which is why openSizeSheet lays the sheet out first; a null here throws.
        return sizes.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The last activity the given one started of the given class. */
    static Intent started(android.app.Activity from, Class<?> type) {
        Intent found = null;
        // Each getNextStartedActivity call removes one intent from the shadow's queue. The loop
        // therefore consumes every queued intent and keeps the last whose component class matches,
        // and a later call sees only intents started after this one.
        for (Intent next; (next = shadowOf(from).getNextStartedActivity()) != null; ) {
            if (type.getName().equals(next.getComponent().getClassName())) {
                found = next;
            }
        }
        assertNotNull(found);
        return found;
    }

    @Test
    public void customSizeFromTheHomeScreenOpensABlankCanvasOfThatSize() {
        DesignSizeSelectionDialog sheet = openSizeSheet(app);
        android.app.Activity main = sheet.requireActivity();
        // the custom-size card first, then the server's presets
        assertEquals("手机海报", ((TextView) sizeCard(sheet, 1).findViewById(R.id.txt_dimension_name)).getText().toString());
        // Position 0 is the custom-size card; its dialog is later found among the sheet's child
        // fragments.
        sizeCard(sheet, 0).performClick();
        idle(300);

        // the device turns meanwhile: the sheet and its custom size come back, and still create
        main.recreate();
        idle(500);
        // The recreated activity is a new object, taken from the application's top activity.
        main = BaseApplication.getInstance().getTopActivity();
        HomeFragmentForPoster home = find(((FragmentActivity) main).getSupportFragmentManager(), HomeFragmentForPoster.class);
        sheet = find(home.getChildFragmentManager(), DesignSizeSelectionDialog.class);
        DialogFragment custom = find(sheet.getChildFragmentManager(), DesignCustomSizeDialog.class);
        ((EditText) custom.requireView().findViewById(R.id.et_input_width)).setText("800");
        ((EditText) custom.requireView().findViewById(R.id.et_input_height)).setText("600");
        custom.requireView().findViewById(R.id.txt_create).performClick();
        idle(1500);

        // Builds the editor from the intent the create button queued on the recreated main
        // activity.
        Robolectric.buildActivity(EditActivity.class, started(main, EditActivity.class)).setup();
        idle(1000);
        CanvasModel canvas = DesignManager.getInstance().getCanvasEditor().getCanvasModel();
        // The 800 and 600 typed into the dialog reach the canvas model unchanged, and a blank
        // design has zero elements.
        assertEquals(800, canvas.data.width);
        assertEquals(600, canvas.data.height);
        assertEquals(0, DesignManager.getInstance().getCanvasEditor().getElementList().size());
    }
}
