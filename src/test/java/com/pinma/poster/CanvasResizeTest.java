package com.pinma.poster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;

import com.elrebex.base.edit.CanvasEditFactory;
import com.elrebex.base.edit.CanvasEditManager;
import com.elrebex.base.edit.model.CanvasEffectLayer;
import com.elrebex.base.edit.model.CanvasModel;
import com.elrebex.base.edit.model.CanvasTransform;
import com.elrebex.base.edit.view.CanvasEditLayout;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.util.Arrays;

/** The resize dialog's choices (smart fit or cover, and where the content sits) move a page's elements with the canvas, and undo puts them back. */
public class CanvasResizeTest extends AppTest {

    @Test
    public void resizingFitsOrCoversThePageAtTheChosenSideAndUndoRestoresIt() {
        CanvasEditFactory.getInstance().init(app);
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        CanvasEditLayout layout = new CanvasEditLayout(page);
        page.setContentView(layout, new ViewGroup.LayoutParams(400, 300));
        CanvasEditManager editor = CanvasEditFactory.getInstance().createEditManager(CanvasModel.parseFromJson(DesignDocumentTest.PAGE),
                7, 8, 9, new File(app.getFilesDir(), "design-root").getPath(), "", layout, null);
        idle(1500);
        CanvasTransform title = editor.getElementList().get(0).getContentData().transform;

        // 800x600 fitted into 1600x600 and kept at the left: the same size, where it was
        assertTrue(editor.adjustCanvas(1, 101, 1600, 600, true));
        assertEquals(1600, editor.getCanvasWidth());
        assertEquals(80f, title.left, 0.01f);
        assertEquals(100f, title.top, 0.01f);
        assertEquals(1f, title.scaleX, 0.01f);
        editor.undo();
        assertEquals(800, editor.getCanvasWidth());

        // covering the same size doubles it, centred on the cut axis: (80, 100) goes to (160, 200 - 300)
        assertTrue(editor.adjustCanvas(0, 100, 1600, 600, true));
        assertEquals(160f, title.left, 0.01f);
        assertEquals(-100f, title.top, 0.01f);
        assertEquals(2f, title.scaleX, 0.01f);
        editor.undo();
        assertEquals(80f, title.left, 0.01f);
        assertEquals(1f, title.scaleX, 0.01f);

        // an extra effect layer behind the page stays when the canvas area changes size, as when a panel opens
        assertTrue(editor.setBackgroundEffects(null, null, Arrays.asList(new CanvasEffectLayer()), false));
        layout.layout(0, 0, 400, 200);
        assertEquals(1, editor.getCanvasModel().data.background.effectLayers.size());
    }
}
