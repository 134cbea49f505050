package com.pinma.poster;

import static com.pinma.poster.BackgroundGalleryTest.shown;
import static com.pinma.poster.BackgroundGalleryTest.tapItem;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.drawable.PictureDrawable;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.elrebex.base.activity.EditActivity;
import com.elrebex.base.adapter.StickyMoreListAdapter;
import com.elrebex.base.edit.CanvasEditManager;
import com.elrebex.base.edit.CanvasSvgElement;
import com.elrebex.base.edit.model.CanvasSvgContent;
import com.elrebex.base.manager.DesignManager;
import com.elrebex.base.ui.popupWindow.StickyPopupWindow;
import com.elrebex.base.ui.popupWindow.StickyPopupWindow2;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

/** The editor's stickers: an SVG sticker of the server's 彩色 tag goes on the canvas, its sticker bar recolours one of its colours and replaces it. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SvgStickerTest extends AppTest {

    /** The sticker as the canvas draws it, at the point given as fractions of its box. */
    private static int shownAt(CanvasSvgElement sticker, float fx, float fy) {
        return shownAt(sticker.getEditView().getContentView(), fx, fy);
    }

    private static int shownAt(View view, float fx, float fy) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap.getPixel((int) (view.getWidth() * fx), (int) (view.getHeight() * fy)) | 0xFF000000;
    }

    /** The sheet's third tag, 彩色, with the server's two SVG stickers: each can be picked once its size is read. */
    private static RecyclerView svgStickers(StickyPopupWindow stickers) {
        idleUntil(() -> stickers.getContentView().findViewById(R.id.rvStickyTagList) != null);
        tapItem(stickers.getContentView().findViewById(R.id.rvStickyTagList), 3, 2);
        RecyclerView list = stickers.getContentView().findViewById(R.id.rvStickyList);
        idleUntil(() -> {
            CreateDesignTest.layout(list);
            return list.getChildCount() == 2 && ((StickyMoreListAdapter.StickyMoreListHolder) list.getChildViewHolder(list.getChildAt(0))).getWidth() > 0
                    && ((StickyMoreListAdapter.StickyMoreListHolder) list.getChildViewHolder(list.getChildAt(1))).getWidth() > 0;
        });
        return list;
    }

    @Test
    public void anSvgStickerIsAddedRecolouredAndReplaced() {
        EditActivity editor = EditorTest.openTemplateInEditor(app);
        CanvasEditManager canvas = DesignManager.getInstance().getCanvasEditor();
        int elements = canvas.getElementList().size();
        editor.findViewById(R.id.txt_function_sticky).performClick();
        StickyPopupWindow stickers = shown(StickyPopupWindow.class);
        RecyclerView list = svgStickers(stickers);

        // the badge's cell shows it: a red disc with a yellow diamond in the middle
        ImageView cell = list.getChildAt(0).findViewById(R.id.imgv_sticky);
        idleUntil(() -> cell.getDrawable() instanceof PictureDrawable);
        assertEquals(0xFFFDD835, shownAt(cell, 0.5f, 0.5f));
        assertEquals(0xFFE53935, shownAt(cell, 0.5f, 0.3f));
        tapItem(list, 2, 0);
        idleUntil(() -> canvas.getElementList().size() == elements + 1);
        CanvasSvgElement badge = (CanvasSvgElement) canvas.getElementList().get(elements);
        assertFalse(stickers.isShowing());

        // drawn once its file is in, as in its cell; tapped, it opens its sticker bar with its two colours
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

        // the bar's 替换 opens the sticker sheet; the label picked there takes the badge's place and box
        badge.setPosition(40, 60);
        RectF box = badge.getContentData().transform.getBoundRect();
        bar.getContentView().findViewById(R.id.ebReplacePhoto).performClick();
        StickyPopupWindow replacements = shown(StickyPopupWindow.class);
        tapItem(svgStickers(replacements), 2, 1);
        idleUntil(() -> !canvas.getElementList().contains(badge));
        assertEquals(elements + 1, canvas.getElementList().size());
        CanvasSvgElement label = (CanvasSvgElement) canvas.getElementList().get(elements);
        assertTrue(((CanvasSvgContent) label.getContentData()).imageURI.endsWith("/st5.svg"));
        RectF placed = label.getContentData().transform.getBoundRect();
        assertEquals(box.centerX(), placed.centerX(), 1);
        assertEquals(box.centerY(), placed.centerY(), 1);
        assertEquals(box.width(), placed.width(), 1);
        assertEquals(box.height() * 2 / 3, placed.height(), 1);

        // one undo puts the badge back
        editor.findViewById(R.id.editRevoke).performClick();
        assertEquals(elements + 1, canvas.getElementList().size());
        assertSame(badge, canvas.getElementList().get(elements));
    }
}
