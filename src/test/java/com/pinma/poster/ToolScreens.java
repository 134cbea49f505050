package com.pinma.poster;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.elrebex.base.BaseApplication;
import com.elrebex.base.activity.ToolboxActivity;
import com.elrebex.base.manager.ToolManager;

import org.junit.Before;
import org.robolectric.Robolectric;

/** Base of the tool tests: the app's services started, and a tool opened from the toolbox with a picture picked in its photo picker. */
public abstract class ToolScreens extends AppTest {

    @Before
    public void startServices() {
        // as the main screen does at start, before any tool can be opened; the user has let the app read the album
        BaseApplication.getInstance().initServices();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Opens the tool as the toolbox and the home tool row do (ToolManager.openTool), and hands the picture over
     * as its photo picker does (ToolManager.openToolWithPath with the picker's tool type). Returns the intent the
     * tool's screen is started with.
     */
    protected Intent openToolWithPicture(int toolCode, String picturePath) throws Exception {
        ToolboxActivity toolbox = Robolectric.buildActivity(ToolboxActivity.class).setup().get();
        ToolManager.getInstance().openTool(toolbox, toolCode);
        Intent pick = shadowOf(toolbox).getNextStartedActivity();
        FragmentActivity picker = (FragmentActivity) Robolectric.buildActivity(
                Class.forName(pick.getComponent().getClassName()).asSubclass(FragmentActivity.class), pick).setup().get();
        ToolManager.getInstance().openToolWithPath(picker, pick.getStringExtra("EXTRA_DATAS"), picturePath);
        // tools that make a design first ask the server for its ids, and start their screen when the answer is in
        return nextStarted(picker);
    }

    /** The grid of server samples at the top of PhotoAndSamplePickerActivity, laid out, once the server's samples replaced its placeholders. */
    protected static RecyclerView sampleGrid(Activity picker, int samples) {
        RecyclerView list = picker.findViewById(R.id.recyv_photo_and_sample_list);
        RecyclerView[] grid = new RecyclerView[1];
        idleUntil(() -> {
            list.measure(0, 0);
            list.layout(0, 0, 1080, 2000);
            grid[0] = list.getChildAt(0).findViewById(R.id.recyv_photo_list);
            grid[0].measure(0, 0);
            grid[0].layout(0, 0, 1080, 600);
            return grid[0].getAdapter().getItemCount() == samples && grid[0].getChildCount() == samples;
        });
        assertEquals("the server's samples are shown", samples, grid[0].getChildCount());
        return grid[0];
    }
}
