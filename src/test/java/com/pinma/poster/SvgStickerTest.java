package com.pinma.poster;

import static com.pinma.poster.BackgroundGalleryTest.shown;
import static com.pinma.poster.BackgroundGalleryTest.tapItem;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.elrebex.base.activity.EditActivity;
import com.elrebex.base.adapter.StickyMoreListAdapter;
import com.elrebex.base.edit.CanvasEditManager;
import com.elrebex.base.edit.CanvasSvgElement;
import com.elrebex.base.manager.DesignManager;
import com.elrebex.base.ui.popupWindow.StickyPopupWindow;
import com.elrebex.base.ui.popupWindow.StickyPopupWindow2;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

/** The editor's stickers: an SVG sticker of the server's 彩色 tag goes on the canvas, and its sticker bar recolours one of its colours. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SvgStickerTest extends AppTest {

    /** The sticker as the canvas draws it, at the point given as fractions of its box. */
    private static int shownAt(CanvasSvgElement sticker, float fx, float fy) {
        View view = sticker.getEditView().getContentView();
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap.getPixel((int) (view.getWidth() * fx), (int) (view.getHeight() * fy)) | 0xFF000000;
    }

    @Test
    public void anSvgStickerIsAddedAndRecoloured() {
        EditActivity editor = EditorTest.openTemplateInEditor(app);
        CanvasEditManager canvas = DesignManager.getInstance().getCanvasEditor();
        int elements = canvas.getElementList().size();
        editor.findViewById(R.id.txt_function_sticky).performClick();
        StickyPopupWindow stickers = shown(StickyPopupWindow.class);

        // the third tag, 彩色, holds the server's two SVG stickers; each can be picked once its size is read
        idleUntil(() -> stickers.getContentView().findViewById(R.id.rvStickyTagList) != null);
        tapItem(stickers.getContentView().findViewById(R.id.rvStickyTagList), 3, 2);
        RecyclerView list = stickers.getContentView().findViewById(R.id.rvStickyList);
        idleUntil(() -> {
            CreateDesignTest.layout(list);
            return list.getChildCount() == 2 && ((StickyMoreListAdapter.StickyMoreListHolder) list.getChildViewHolder(list.getChildAt(0))).getWidth() > 0;
        });
        tapItem(list, 2, 0);
        idleUntil(() -> canvas.getElementList().size() == elements + 1);
        CanvasSvgElement badge = (CanvasSvgElement) canvas.getElementList().get(elements);
        assertFalse(stickers.isShowing());

        // drawn once its file is in: a red disc with a yellow diamond in the middle; tapped, it opens its
        // sticker bar with its two colours
        idleUntil(() -> badge.getColorList().size() == 2);
        assertEquals(0xFFFDD835, shownAt(badge, 0.5f, 0.5f));
        EditorTest.tap(badge.getEditView());
        StickyPopupWindow2 bar = shown(StickyPopupWindow2.class);
        View swatches = bar.getContentView().findViewById(R.id.linearStickyColor);
        idleUntil(() -> swatches.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, swatches.getVisibility());
        assertEquals(Arrays.asList(0xFFE53935, 0xFFFDD835), badge.getColorList());

        // the second swatch, then the palette's #009CAA
        bar.getContentView().findViewById(R.id.stickyColor2).performClick();
        Dialog colours = ShadowDialog.getLatestDialog();
        tapItem(colours.findViewById(R.id.rv_color_list), 24, 3);
        assertEquals(0xFF009CAA, shownAt(badge, 0.5f, 0.5f));
        assertEquals(0xFFE53935, shownAt(badge, 0.5f, 0.15f));
        colours.findViewById(R.id.ivConfirm).performClick();
        assertFalse(colours.isShowing());
        assertEquals(Arrays.asList(0xFFE53935, 0xFF009CAA), badge.getColorList());

        editor.findViewById(R.id.editRevoke).performClick();
        assertEquals(0xFFFDD835, shownAt(badge, 0.5f, 0.5f));
    }
}
