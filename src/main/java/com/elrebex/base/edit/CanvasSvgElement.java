/*
 * Parses an SVG file with XmlPullParser into Paths with fill and stroke colours plus a viewBox,
 * then draws them scaled to the element box. The file is either local or downloaded into the
 * cache's svg folder. updateContentView sizes the view and calls load, which skips a URI it has
 * already taken. parseFile rebuilds the shapes, marks the element loaded, invalidates the view and
 * answers the queued colour callbacks. onDraw can clip rounded corners and draw an outline pass
 * under every shape. It fills each shape with the replacement colour found at its original fill's
 * index. Colour, stroke and corner edits write into the content model and can record undoable
 * changes under PROPERTY_SVG_* ids.
 */
package com.elrebex.base.edit;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.Xml;
import android.view.View;

import com.elrebex.base.edit.model.CanvasStroke;
import com.elrebex.base.edit.model.CanvasSvgContent;
import com.elrebex.base.svg.SvgPathParser;
import com.elrebex.base.util.ColorUtils;
import com.elrebex.base.util.DownloadHelper;
import com.elrebex.base.util.FileUtils;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * A vector sticker: the SVG's paths drawn with android.graphics.Path, scaled to the element box.
 * Each distinct fill colour can be replaced (imageColors), the outline can get a stroke and the
 * box can get rounded corners.
 */
public class CanvasSvgElement extends CanvasElement implements SvgElement {
    /**
     * One shape in viewBox units. A fillColor of Color.TRANSPARENT means no fill, and a
     * strokeWidth of 0 means no stroke of its own.
     */
    private static class SvgShape {
        Path path;
        int fillColor;
        int strokeColor;
        float strokeWidth;
    }

    private final List<SvgShape> mShapes = new ArrayList<>();
    /**
     * Distinct fills other than transparent, in order of first appearance. Index i is the slot
     * that imageColors[i] replaces.
     */
    private final List<Integer> mOriginColors = new ArrayList<>();
    /**
     * Stays null until a svg tag is parsed. onDraw draws nothing while it is null or has no area.
     */
    private RectF mViewBox = null;
    /**
     * Set after every parse attempt, including failed ones, so later getColorListAsync calls
     * answer at once.
     */
    private boolean mLoaded = false;
    /**
     * The URI last handed to parsing. load returns early for the same URI, so a failed download is
     * not retried until the URI changes.
     */
    private String mLoadedUri = null;
    /**
     * Callbacks waiting for the first parse. parseFile answers them and clears the list.
     */
    private final List<CanvasEditFactory.CanvasResultCallback<List<Integer>>> mPending = new ArrayList<>();

    public CanvasSvgElement(Context context, CanvasEditManager manager) {
        super(context, manager);
    }

    @Override
    public int getElementType() {
        return 2;
    }

    private CanvasSvgContent svg() {
        return (CanvasSvgContent) mContentData;
    }

    /**
     * Draws the parsed shapes into the box.
     */
    private class SvgContentView extends View {
        private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        float boxWidth = 0;
        float boxHeight = 0;

        SvgContentView(Context context) {
            super(context);
            fillPaint.setStyle(Paint.Style.FILL);
            strokePaint.setStyle(Paint.Style.STROKE);
            strokePaint.setStrokeJoin(Paint.Join.ROUND);
            strokePaint.setStrokeCap(Paint.Cap.ROUND);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            setMeasuredDimension((int) Math.ceil(boxWidth), (int) Math.ceil(boxHeight));
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // The width and height checks keep the viewBox-to-box scaling below from dividing by
            // zero.
            if (mViewBox == null || mViewBox.width() <= 0 || mViewBox.height() <= 0 || svg() == null) {
                return;
            }
            float cs = contentScale();
            canvas.save();
            CanvasSvgContent.RoundCorner corner = svg().imageRoundCorner;
            if (corner != null && corner.isEnable()) {
                // Path.addRoundRect takes x,y radius pairs for top-left, top-right, bottom-right
                // and bottom-left, hence lt, rt, rb, lb, each written twice and scaled by
                // contentScale.
                float[] radii = {corner.ltRadius * cs, corner.ltRadius * cs, corner.rtRadius * cs, corner.rtRadius * cs,
                        corner.rbRadius * cs, corner.rbRadius * cs, corner.lbRadius * cs, corner.lbRadius * cs};
                Path clip = new Path();
                clip.addRoundRect(new RectF(0, 0, boxWidth, boxHeight), radii, Path.Direction.CW);
                // The clip applies to both the outline and the fills, and is undone by the
                // matching restore.
                canvas.clipPath(clip);
            }
            Matrix matrix = new Matrix();
            // FILL scales each axis on its own, so the image follows the box's aspect. A viewBox
            // of 100×50 in a 200×200 box scales x by 2 and y by 4.
            matrix.setRectToRect(mViewBox, new RectF(0, 0, boxWidth, boxHeight), Matrix.ScaleToFit.FILL);
            CanvasStroke stroke = svg().imageStroke;
            List<Integer> colors = getColorList();
            // Draws the outline for every shape before any fill, so the fills cover its inner
            // half. The width is doubled so the part left showing outside is stroke.width ×
            // contentScale; for example, 3 becomes a 6 px paint stroke with 3 px visible.
            if (stroke != null && stroke.isEnable()) {
                strokePaint.setColor(ColorUtils.parseColor(stroke.color));
                strokePaint.setStrokeWidth(stroke.width * cs * 2);
                for (SvgShape shape : mShapes) {
                    // Copies the path so the transform does not change the parsed shape, which is
                    // reused on every draw.
                    Path p = new Path(shape.path);
                    p.transform(matrix);
                    canvas.drawPath(p, strokePaint);
                }
            }
            for (SvgShape shape : mShapes) {
                Path p = new Path(shape.path);
                p.transform(matrix);
                if (shape.fillColor != Color.TRANSPARENT) {
                    // colors runs parallel to mOriginColors, so a shape's original fill finds its
                    // replacement by index. A fill with no slot keeps its own colour.
                    int index = mOriginColors.indexOf(shape.fillColor);
                    fillPaint.setColor(index >= 0 && index < colors.size() ? colors.get(index) : shape.fillColor);
                    canvas.drawPath(p, fillPaint);
                }
                if (shape.strokeWidth > 0 && shape.strokeColor != Color.TRANSPARENT) {
                    // Copies strokePaint for its round caps and joins, so the outline pass's
                    // colour and width are not overwritten.
                    Paint sp = new Paint(strokePaint);
                    sp.setColor(shape.strokeColor);
                    // Scales by the smaller axis factor. A 100×50 viewBox in a 200×200 box gives
                    // min(2, 4) = 2.
                    sp.setStrokeWidth(shape.strokeWidth * Math.min(boxWidth / mViewBox.width(), boxHeight / mViewBox.height()));
                    canvas.drawPath(p, sp);
                }
            }
            canvas.restore();
        }
    }

    @Override
    protected View createContentView() {
        return new SvgContentView(mContext);
    }

    @Override
    protected void updateContentView() {
        if (mEditView == null || !(mEditView.getContentView() instanceof SvgContentView)) {
            return;
        }
        SvgContentView view = (SvgContentView) mEditView.getContentView();
        float cs = contentScale();
        // Box in view pixels: transform size × scale × contentScale, the same formula the mark
        // element uses.
        view.boxWidth = svg().transform.width * svg().transform.scaleX * cs;
        view.boxHeight = svg().transform.height * svg().transform.scaleY * cs;
        view.requestLayout();
        view.invalidate();
        // Runs on every update. It does nothing once this URI has been taken.
        load();
    }

    private void load() {
        final String uri = svg().imageURI;
        if (TextUtils.isEmpty(uri) || TextUtils.equals(uri, mLoadedUri)) {
            return;
        }
        // Recorded before the download finishes, so repeated updates during a download do not
        // start another one.
        mLoadedUri = uri;
        String path = mEditManager.resolveImageUri(uri);
        // The prefix also matches https URLs.
        if (path.startsWith("http")) {
            File dir = new File(mContext.getCacheDir(), "svg");
            dir.mkdirs();
            // The same URL always maps to the same file name, so a finished download is parsed
            // from the cache on later loads.
            final String local = new File(dir, Integer.toHexString(path.hashCode()) + ".svg").getAbsolutePath();
            if (FileUtils.exists(local)) {
                parseFile(local);
                return;
            }
            DownloadHelper.downloadFile(path, local, new DownloadHelper.ProgressCallback() {
                @Override
                public void onProgress(float progress) {
                }

                @Override
                public void onComplete(boolean success) {
                    // View.post runs the parse on the UI thread, the same thread as onDraw, which
                    // reads mShapes. A failed download parses null, which leaves no shapes but
                    // still marks the element loaded.
                    if (mEditView != null) {
                        mEditView.post(() -> parseFile(success ? local : null));
                    } else {
                        parseFile(success ? local : null);
                    }
                }
            });
        } else {
            parseFile(path);
        }
    }

    /**
     * Returns fallback for null, blank or unparseable values, and Color.TRANSPARENT for none or
     * transparent. Short #rgb is widened because Color.parseColor accepts only the long forms; for
     * example, #f0a becomes #ff00aa.
     */
    private static int parseSvgColor(String value, int fallback) {
        if (value == null) {
            return fallback;
        }
        value = value.trim();
        if (value.isEmpty()) {
            return fallback;
        }
        if ("none".equals(value) || "transparent".equals(value)) {
            return Color.TRANSPARENT;
        }
        if (value.startsWith("#") && value.length() == 4) {
            value = "#" + value.charAt(1) + value.charAt(1) + value.charAt(2) + value.charAt(2) + value.charAt(3) + value.charAt(3);
        }
        try {
            return Color.parseColor(value);
        } catch (IllegalArgumentException e) {
            return fallback;
        }
    }

    /**
     * Reads one declaration from inline CSS; the first match wins. For style "fill: #fff;
     * stroke:red" and key stroke, the result is "red". The i > 0 check skips parts with no name.
     */
    private static String styleValue(String style, String key) {
        if (style == null) {
            return null;
        }
        for (String part : style.split(";")) {
            int i = part.indexOf(':');
            if (i > 0 && part.substring(0, i).trim().equals(key)) {
                return part.substring(i + 1).trim();
            }
        }
        return null;
    }

    /**
     * Strips trailing lowercase unit letters or % before parsing, so "12px" gives 12 and "50%"
     * gives 50 with no percentage applied. Null or still-unparseable text, such as "12PX", gives
     * the fallback.
     */
    private static float parseFloat(String value, float fallback) {
        if (value == null) {
            return fallback;
        }
        try {
            return Float.parseFloat(value.replaceAll("[a-z%]+$", "").trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private void parseFile(String path) {
        // Reset first, so a null, missing or broken file leaves an empty drawing rather than the
        // previous one.
        mShapes.clear();
        mOriginColors.clear();
        mViewBox = null;
        if (path != null && FileUtils.exists(path)) {
            try (InputStream in = new FileInputStream(path)) {
                XmlPullParser parser = Xml.newPullParser();
                parser.setInput(in, "UTF-8");
                int event;
                // Only start tags of the listed kinds are used. Groups and other tags are skipped
                // and no transform attribute is read, so shapes keep their raw coordinates.
                while ((event = parser.next()) != XmlPullParser.END_DOCUMENT) {
                    if (event != XmlPullParser.START_TAG) {
                        continue;
                    }
                    String tag = parser.getName();
                    if ("svg".equals(tag)) {
                        String viewBox = parser.getAttributeValue(null, "viewBox");
                        if (viewBox != null) {
                            // viewBox is minX minY width height, split on spaces or commas; "0 0
                            // 24 24" becomes RectF(0, 0, 24, 24).
                            String[] v = viewBox.trim().split("[\\s,]+");
                            if (v.length == 4) {
                                float x = parseFloat(v[0], 0);
                                float y = parseFloat(v[1], 0);
                                mViewBox = new RectF(x, y, x + parseFloat(v[2], 0), y + parseFloat(v[3], 0));
                            }
                        }
                        // Without a four-part viewBox, the extent runs from the origin to the
                        // width and height attributes, or to the element's transform size when
                        // those are missing.
                        if (mViewBox == null) {
                            mViewBox = new RectF(0, 0, parseFloat(parser.getAttributeValue(null, "width"), svg().transform.width),
                                    parseFloat(parser.getAttributeValue(null, "height"), svg().transform.height));
                        }
                    } else if ("path".equals(tag) || "rect".equals(tag) || "circle".equals(tag) || "ellipse".equals(tag) || "polygon".equals(tag)) {
                        Path shapePath = shapePath(parser, tag);
                        if (shapePath == null) {
                            continue;
                        }
                        String style = parser.getAttributeValue(null, "style");
                        SvgShape shape = new SvgShape();
                        shape.path = shapePath;
                        String fill = styleValue(style, "fill");
                        // A style declaration takes precedence over the attribute. A missing fill
                        // defaults to black, and a missing stroke to transparent.
                        shape.fillColor = parseSvgColor(fill != null ? fill : parser.getAttributeValue(null, "fill"), Color.BLACK);
                        String strokeValue = styleValue(style, "stroke");
                        shape.strokeColor = parseSvgColor(strokeValue != null ? strokeValue : parser.getAttributeValue(null, "stroke"), Color.TRANSPARENT);
                        String sw = styleValue(style, "stroke-width");
                        // The default width is 1 only when the shape has a stroke colour;
                        // otherwise it is 0, so no stroke is drawn.
                        shape.strokeWidth = parseFloat(sw != null ? sw : parser.getAttributeValue(null, "stroke-width"), shape.strokeColor == Color.TRANSPARENT ? 0 : 1);
                        mShapes.add(shape);
                        // Adds a new recolour slot the first time a fill appears.
                        if (shape.fillColor != Color.TRANSPARENT && !mOriginColors.contains(shape.fillColor)) {
                            mOriginColors.add(shape.fillColor);
                        }
                    }
                }
            } catch (Exception e) {
                // Shapes parsed before the error are kept, and the steps below still run.
                e.printStackTrace();
            }
        }
        mLoaded = true;
        if (mEditView != null && mEditView.getContentView() != null) {
            mEditView.getContentView().invalidate();
        }
        // Snapshot then clear, so a callback that queues again does not modify the list while it
        // is being walked. Since mLoaded is now true, such a callback is answered at once.
        List<CanvasEditFactory.CanvasResultCallback<List<Integer>>> pending = new ArrayList<>(mPending);
        mPending.clear();
        for (CanvasEditFactory.CanvasResultCallback<List<Integer>> callback : pending) {
            callback.onResult(getColorList());
        }
    }

    /**
     * Returns a path in SVG user units, or null for a path with no d or a polygon with no points.
     */
    private Path shapePath(XmlPullParser parser, String tag) {
        if ("path".equals(tag)) {
            String d = parser.getAttributeValue(null, "d");
            return TextUtils.isEmpty(d) ? null : SvgPathParser.parsePath(d, new RectF());
        }
        Path path = new Path();
        if ("rect".equals(tag)) {
            float x = parseFloat(parser.getAttributeValue(null, "x"), 0);
            float y = parseFloat(parser.getAttributeValue(null, "y"), 0);
            float w = parseFloat(parser.getAttributeValue(null, "width"), 0);
            float h = parseFloat(parser.getAttributeValue(null, "height"), 0);
            float rx = parseFloat(parser.getAttributeValue(null, "rx"), 0);
            // ry defaults to rx when absent.
            path.addRoundRect(new RectF(x, y, x + w, y + h), rx, parseFloat(parser.getAttributeValue(null, "ry"), rx), Path.Direction.CW);
        } else if ("circle".equals(tag)) {
            path.addCircle(parseFloat(parser.getAttributeValue(null, "cx"), 0), parseFloat(parser.getAttributeValue(null, "cy"), 0),
                    parseFloat(parser.getAttributeValue(null, "r"), 0), Path.Direction.CW);
        } else if ("ellipse".equals(tag)) {
            float cx = parseFloat(parser.getAttributeValue(null, "cx"), 0);
            float cy = parseFloat(parser.getAttributeValue(null, "cy"), 0);
            float rx = parseFloat(parser.getAttributeValue(null, "rx"), 0);
            float ry = parseFloat(parser.getAttributeValue(null, "ry"), 0);
            // The oval's bounding box is built from the centre and the two radii.
            path.addOval(new RectF(cx - rx, cy - ry, cx + rx, cy + ry), Path.Direction.CW);
        } else {
            String points = parser.getAttributeValue(null, "points");
            if (TextUtils.isEmpty(points)) {
                return null;
            }
            // Coordinates are read in pairs and a trailing odd value is dropped. "1,2 3,4 5" gives
            // moveTo(1,2) and lineTo(3,4), then close joins them back.
            String[] v = points.trim().split("[\\s,]+");
            for (int i = 0; i + 1 < v.length; i += 2) {
                if (i == 0) {
                    path.moveTo(parseFloat(v[i], 0), parseFloat(v[i + 1], 0));
                } else {
                    path.lineTo(parseFloat(v[i], 0), parseFloat(v[i + 1], 0));
                }
            }
            path.close();
        }
        return path;
    }

    // ---------------- colours ----------------

    @Override
    public List<Integer> getColorList() {
        // Starts from the original fills and overrides slot i with each non-empty imageColors[i].
        // Extra entries are ignored, so the length always equals the number of original colours,
        // and blank entries keep the original.
        List<Integer> colors = new ArrayList<>(mOriginColors);
        List<String> replaced = svg() == null ? null : svg().imageColors;
        if (replaced != null) {
            for (int i = 0; i < replaced.size() && i < colors.size(); i++) {
                if (!TextUtils.isEmpty(replaced.get(i))) {
                    colors.set(i, ColorUtils.parseColor(replaced.get(i)));
                }
            }
        }
        return colors;
    }

    @Override
    public void getColorListAsync(CanvasEditFactory.CanvasResultCallback<List<Integer>> callback) {
        if (callback == null) {
            return;
        }
        // Answers at once after a parse, otherwise queues the callback. load is started here only
        // when there is no content view; with a view, loading is left to updateContentView.
        if (mLoaded) {
            callback.onResult(getColorList());
        } else {
            mPending.add(callback);
            if (mEditView == null || mEditView.getContentView() == null) {
                load();
            }
        }
    }

    @Override
    public void setColorAt(int index, int color, boolean recordOperation) {
        // Out-of-range indexes are ignored. imageColors is rewritten with every current effective
        // colour, so after one change it holds a full-length list.
        List<Integer> current = getColorList();
        if (index < 0 || index >= current.size()) {
            return;
        }
        // Snapshot taken before the overwrite. A missing list is recorded as empty, which
        // applyProperty turns back into null on undo.
        List<String> old = svg().imageColors == null ? null : new ArrayList<>(svg().imageColors);
        List<String> colors = new ArrayList<>();
        for (int c : current) {
            colors.add(ColorUtils.toColorString(c, true));
        }
        colors.set(index, ColorUtils.toColorString(color, true));
        svg().imageColors = colors;
        if (mEditView != null && mEditView.getContentView() != null) {
            mEditView.getContentView().invalidate();
        }
        if (recordOperation) {
            appendModifyRecord(PROPERTY_SVG_COLORS, old == null ? new ArrayList<String>() : old, new ArrayList<>(colors));
        }
    }

    /**
     * Ids passed to appendModifyRecord and matched in applyProperty when an undo or redo replays
     * them.
     */
    public static final int PROPERTY_SVG_COLORS = 12288;
    public static final int PROPERTY_SVG_STROKE = 12289;
    public static final int PROPERTY_SVG_CORNER = 12290;

    public void updateStroke(String type, float width, String color, boolean recordOperation) {
        // A missing stroke is recorded as a default CanvasStroke. Both recorded values are clones,
        // so later edits to the live stroke do not change history.
        CanvasStroke old = svg().imageStroke == null ? new CanvasStroke() : svg().imageStroke.clone();
        svg().imageStroke = new CanvasStroke(type, width, color);
        if (mEditView != null && mEditView.getContentView() != null) {
            mEditView.getContentView().invalidate();
        }
        if (recordOperation) {
            appendModifyRecord(PROPERTY_SVG_STROKE, old, svg().imageStroke.clone());
        }
    }

    public void updateRoundCorner(float lt, float rt, float lb, float rb, boolean recordOperation) {
        CanvasSvgContent.RoundCorner old = svg().imageRoundCorner == null ? new CanvasSvgContent.RoundCorner() : svg().imageRoundCorner.clone();
        // The constructor takes lt, rt, lb, rb in that order, which differs from the drawing order
        // of the radii.
        svg().imageRoundCorner = new CanvasSvgContent.RoundCorner(lt, rt, lb, rb);
        if (mEditView != null && mEditView.getContentView() != null) {
            mEditView.getContentView().invalidate();
        }
        if (recordOperation) {
            appendModifyRecord(PROPERTY_SVG_CORNER, old, svg().imageRoundCorner.clone());
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void applyProperty(int propertyId, Object value) {
        // Replays recorded values. An empty colour list restores null, meaning no replacement, and
        // copies keep the model from sharing the record's objects.
        if (PROPERTY_SVG_COLORS == propertyId && value instanceof List) {
            svg().imageColors = ((List<String>) value).isEmpty() ? null : new ArrayList<>((List<String>) value);
        } else if (PROPERTY_SVG_STROKE == propertyId && value instanceof CanvasStroke) {
            svg().imageStroke = ((CanvasStroke) value).clone();
        } else if (PROPERTY_SVG_CORNER == propertyId && value instanceof CanvasSvgContent.RoundCorner) {
            svg().imageRoundCorner = ((CanvasSvgContent.RoundCorner) value).clone();
        } else {
            // Unknown ids, or values of the wrong type, go to the superclass and return without
            // the invalidate below.
            super.applyProperty(propertyId, value);
            return;
        }
        if (mEditView != null && mEditView.getContentView() != null) {
            mEditView.getContentView().invalidate();
        }
    }
}
