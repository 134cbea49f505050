/*
 * Lays out and paints styled text as an Android view: horizontal rows or vertical columns,
 * optionally bent along a circle, with a background, solid, gradient or bitmap fill, outlines,
 * blurred shadow, underline, reflection and stacked effect layers. Most setters store a property
 * and call refreshView, and getMeasureDimension wraps the content into the lines list that onDraw
 * needs. onDraw paints the background, then the extra layers, then the main text. Each layer goes
 * through drawEffectLayer in the order shadow, fill, inner outline, outer outline, underline,
 * reflection. One shared TextPaint is changed for a moment by each helper and then restored.
 * Separate methods bisect for a text size that fits a target height or width.
 */
package com.elrebex.base.edit.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.Build;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.elrebex.base.edit.model.CanvasColour;
import com.elrebex.base.edit.util.BitmapDecoder;
import com.elrebex.base.edit.util.TextLayoutUtils;
import com.elrebex.base.util.BitmapUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the style fields it inherits from TextLayerView (type, colors, positions, angle, style,
 * outline, shadow, bitmap, reflection), its layers list, width, height and offset. Most style
 * setters here forward to the inherited setter and only add a refresh.
 */
public class TextEffectView extends TextLayerView {
    /**
     * Background plate drawn behind the text. left, top, right and bottom push the content
     * rectangle outward on each side in drawBackground, and they also act as lower limits in
     * getEffectBounds. Type 0 paints colors[0] as a solid fill. Type 1 paints a linear gradient at
     * the given angle, which needs colors and positions of equal length. Any other type draws
     * nothing.
     */
    public static class TextBackground {
        public float left = 0.0f;
        public float top = 0.0f;
        public float right = 0.0f;
        public float bottom = 0.0f;

        public int type = 0;
        public int[] colors = null;
        public float[] positions = null;
        public float angle = 0;
    }

    /**
     * Effect layer with no members of its own. onDraw casts every entry of the inherited layers
     * list to this type, and it also builds one from the view's own style fields for the main text
     * pass.
     */
    public static class TextEffectLayer extends LayerItem {

    }

    // 文字方向（100横向，101竖向）
    private int textOrientation = 100;
    // 文字对齐方式（居左，居中，居右）
    private int textAlignmentEx = 0;
    // 字间距
    private float letterSpacing = 0;
    // 行间距
    private float lineSpacing = 1;
    // 字体
    private Typeface textTypeface = null;
    // 文字位置偏移距离
    private float textPadding[] = null;
    // 是否加粗
    private boolean textBold = false;
    // 是否添加下划线
    private boolean textUnderline = false;
    // 文字背景
    private TextBackground textBackground = null;
    // 绘制路径（-1无，88绕圆）
    private int drawMode = -1;
    // 绘制路径的半径
    private float drawPathRadius = 0;
    // 绘制的半圆圆心角
    private float drawPathCentralAngle = 0;
    // 文字实际尺寸
    private float textSizeEx;
    // 文字
    private String textContent;
    //分行后的文字列表
    private List<String> lines = null;

    //测量格式化，基于文字尺寸和TextView的适配系数
    private float formatFactor = 1.0f;
    //是否禁止格式化
    private boolean isForbidFormat = false;

    /**
     * Shared glyph paint. Each draw helper changes its size, color, shader, xfermode, mask filter
     * or style for a while, so every change must be undone before the helper returns, or later
     * passes would inherit it.
     */
    private TextPaint textPaint = null;
    /**
     * Used only for the background rectangle. Its shader is cleared after a gradient fill so that
     * a later solid fill is not tinted.
     */
    private Paint fillPaint = null;
    /**
     * Paints underlines. drawEffectLayer sets its color for each layer and drawHorizontalText sets
     * its width for each line.
     */
    private Paint strokePaint = null;
    //默认断词阀值
    private float breakRatio = 0.80f;

    public TextEffectView(Context context) {
        this(context, null);
    }

    public TextEffectView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Every other constructor ends here. textPadding and lines are created before any setter can
     * run, so setTextPadding and onDraw never see null. The text paint starts black and keeps its
     * default size until setTextSizeEx is called.
     */
    public TextEffectView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        textPadding = new float[]{0 ,0};
        lines = new ArrayList<String>();
        textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setDither(true);
        textPaint.setColor(Color.BLACK);
        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setDither(true);
        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setDither(true);
        strokePaint.setStyle(Paint.Style.FILL);
    }

    /**
     * 设置文字内容
     *
     * @param textContent 文字
     */
    public void setTextContent(String textContent) {
        // Null or empty input is ignored, so the text cannot be cleared through this setter and
        // the old content stays.
        if (TextUtils.isEmpty(textContent)) {
            return;
        }
        this.textContent = textContent;

        refreshView();
    }

    public String getTextContent() {
        return textContent;
    }

    /**
     * 设置文字背景
     *
     * @param textBackground
     */
    public void setTextBackground(TextBackground textBackground) {
        // Passing null removes the background, since onDraw and getEffectBounds both skip it.
        this.textBackground = textBackground;
        refreshView();
    }

    public void setTextEffectLayers(List<TextEffectLayer> textEffectLayers) {
        // Existing layers are always dropped first, so the new list replaces them rather than
        // adding to them. A null list leaves only the main text pass.
        clearLayers();
        if (textEffectLayers != null) {
            for (TextEffectLayer textEffectLayer : textEffectLayers) {
                addEffectLayer(textEffectLayer);
            }
        }
        refreshView();
    }

    /**
     * 设置文字绘制路径
     *
     * @param drawPath         绘制路径
     * @param drawPathAngleOff 绘制的角度偏移
     */
    public void setTextDrawPath(int drawPath, float drawPathAngleOff) {
        // The radius is set to zero so that the next getMeasureDimension derives it from this
        // angle and the measured text width. Once a radius exists, later measurements derive the
        // angle from the radius instead.
        this.drawMode = drawPath;
        this.drawPathCentralAngle = drawPathAngleOff;
        this.drawPathRadius = 0;
        refreshView();
    }

    /**
     * 获取文字绘制半径
     *
     * @return
     */
    public float getTextDrawPathRadius() {
        // Stays zero until a circle-mode measurement derives it. Its sign follows the sign of the
        // central angle.
        return drawPathRadius;
    }

    /**
     * 获取文字绘制的圆心角度
     *
     * @return
     */
    public float getTextDrawPathCentralAngle() {
        return drawPathCentralAngle;
    }

    /**
     * 设置文字实际尺寸
     *
     * @param textSize
     */
    public void setTextSizeEx(float textSize) {
        this.textSizeEx = textSize;
        // The paint size is kept equal to textSizeEx. Letter spacing, line pitch and underline
        // thickness scale with textSizeEx, while glyphs are measured with the paint size.
        textPaint.setTextSize(textSizeEx);
        refreshView();
    }

    public float getTextSizeEx() {
        return textSizeEx;
    }

    public void setTextPadding(float xPadding, float yPadding) {
        // The x padding moves horizontal text right and the y padding moves it down. Vertical text
        // swaps the roles: drawVerticalText reads index 1 for x and index 0 for y.
        textPadding[0] = xPadding;
        textPadding[1] = yPadding;
        refreshView();
    }

    /**
     * Returns the live array, not a copy. Writing into it changes the padding without calling
     * refreshView.
     */
    public float[] getTextPadding() {
        return textPadding;
    }

    /**
     * 设置文字倒影
     *
     * @param offset 倒影y偏移
     * @param scale  倒影缩放比例
     * @param blur   模糊半径
     */
    public void setTextReflection(float offset, float scale, float blur) {
        setReflection(offset, scale, blur);
        refreshView();
    }

    /**
     * 设置文字阴影
     *
     * @param dx     阴影x轴偏移
     * @param dy     阴影y轴偏移
     * @param radius 模糊半径
     * @param color  阴影颜色
     */
    public void setTextShadow(float dx, float dy, float radius, int color) {
        // A negative radius turns the shadow off in drawEffectLayer. A radius of 0 still draws a
        // sharp shadow.
        setShadow(dx, dy, radius, color);
        refreshView();
    }

    /**
     * 设置文字描边
     *
     * @param style 描边方式，1表示内描边
     * @param width 描边宽度
     * @param color 描边颜色
     */
    public void setTextOutline(int style, float width, int color) {
        // Style 1 draws the outline inside the glyphs through a saved layer. Any other style with
        // a positive width draws a centred outer stroke after the fill.
        setOutline(style, width, color);
        refreshView();
    }

    /**
     * 设置文字位图填充
     *
     * @param fillMode 填充模式：0平铺，1拉伸
     * @param bitmap   填充位图
     */
    public void setTextBitmapFill(int fillMode, Bitmap bitmap) {
        setBitmapFill(fillMode, bitmap);
        refreshView();
    }

    /**
     * 设置文字方向
     *
     * @param orientation 文字方向 : 100表示横向，101表示竖向
     */
    public void setTextOrientation(int orientation) {
        // Values other than 100 and 101 are silently ignored. Setting the current value skips the
        // refresh.
        if (orientation != 100 &&
                orientation != 101) {
            return;
        }

        if (this.textOrientation == orientation) {
            return;
        }

        this.textOrientation = orientation;
        refreshView();
    }

    public int getTextOrientation() {
        return this.textOrientation;
    }

    /**
     * 修改文字对齐方式
     *
     * @param alignment 文字对齐方式 : 0表示居左，1表示居中，2表示居右
     */
    public void setTextAlignmentEx(int alignment) {
        // Only 0, 1 and 2 are accepted; anything else leaves the alignment unchanged. Alignment
        // moves a line only when the line is shorter than the content box.
        if (alignment != 0
                && alignment != 1
                && alignment != 2) {
            return;
        }

        if (this.textAlignmentEx == alignment) {
            return;
        }

        this.textAlignmentEx = alignment;
        refreshView();
    }

    public int getTextAlignmentEx() {
        return textAlignmentEx;
    }

    /**
     * 修改文字行间距
     *
     * @param lineSpacing 行间距倍数
     */
    public void setTextLineSpacing(float lineSpacing) {
        // Multiplier of textSizeEx: the line pitch is lineSpacing × textSizeEx, so 1.2 at size 50
        // puts baselines 60 px apart. There is no range check, so 0 draws every row at the same
        // position.
        this.lineSpacing = lineSpacing;
        refreshView();
    }

    public float getTextLineSpacing() {
        return lineSpacing;
    }

    /**
     * 修改文字字间距
     *
     * @param letterSpacing 字间距倍数
     */
    public void setTextLetterSpacing(float letterSpacing) {
        // Also a multiplier of textSizeEx, added between neighbouring characters. A value of 0.1
        // at size 40 adds 4 px to each gap.
        this.letterSpacing = letterSpacing;
        refreshView();
    }

    public float getTextLetterSpacing() {
        return this.letterSpacing;
    }

    /**
     * 设置文字上下划线
     *
     * @param underline
     */
    public void setTextUnderline(boolean underline) {
        textUnderline = underline;
        refreshView();
    }

    /**
     * 设置文字加粗
     *
     * @param bold
     */
    public void setTextBold(boolean bold) {
        textBold = bold;
        // Besides setting fake bold on the paint, the flag makes the underline 1.3 times thicker
        // in drawHorizontalText.
        textPaint.setFakeBoldText(bold);
        refreshView();
    }

    /**
     * 设置文字倾斜
     *
     * @param italic
     */
    public void setTextItalic(boolean italic) {
        // 倾斜时文字错切系数为-0.14
        float italicFactor = italic ? -0.14f : 0.0f;
        // The skew is stored only on the paint. No field or getter records the italic state.
        this.textPaint.setTextSkewX(italicFactor);
        refreshView();
    }

    /**
     * 设置文字字体
     *
     * @param typeface
     */
    public void setTextTypeface(Typeface typeface) {
        // Null is ignored, so the paint keeps either the last typeface set here or its default.
        if (typeface == null) {
            return;
        }
        textTypeface = typeface;
        this.textPaint.setTypeface(typeface);
        refreshView();
    }

    public Typeface getTextTypeface() {
        return textTypeface;
    }

    /**
     * 调整文字大小，使其塞入指定的宽度
     *
     * @param bounceWidth
     * @param padding
     * @return
     */
    public float fitTextSizeToWidth(float bounceWidth, float padding) {
        // Wraps the text at bounceWidth with the current paint size and measures its height. It
        // then sets the search range by scaling textSizeEx by the ratio of the target height
        // (padding) to the measured height. For example, size 40 measuring 200 tall against a
        // target of 100 searches 20..40. A measured height of zero, or one already equal to the
        // target, returns textSizeEx. The paint is reset to textSizeEx afterwards; the field
        // itself is never changed, so the caller must apply the result.
        float size = this.textSizeEx;
        float tv_height = measureTextHeight(bounceWidth);
        if (tv_height > 0 && tv_height != padding) {
            float floor;
            float end;
            if (tv_height > padding) {
                end = this.textSizeEx;
                floor = padding / tv_height * this.textSizeEx;
            } else {
                floor = this.textSizeEx;
                end = padding / tv_height * this.textSizeEx;
            }
            size = findTextSizeForWidth(floor, end, bounceWidth, padding);
        }
        textPaint.setTextSize(textSizeEx);
        return size;
    }

    /**
     * 使用二分法查找文字最佳尺寸，使其塞入指定的宽度
     *
     * @param floor
     * @param end
     * @param bounceWidth
     * @param expectHeight
     * @return
     */
    private float findTextSizeForWidth(float floor, float end, float bounceWidth, float expectHeight) {
        // Recursive bisection. Each step sets the paint to the midpoint, rewraps the text and
        // measures its total height. If the text is too short the lower bound moves up, and if it
        // is too tall the upper bound moves down. The search stops once the range is under 1 and
        // returns the lower bound; a 20..40 range takes five halvings. An inverted range returns
        // 0. The paint is left at the last size tried, and the caller restores it.
        if (floor > end) {
            return 0;
        }

        if ((end - floor) < 1.0f) {
            return floor;
        }

        float mid = (floor + end) / 2;
        textPaint.setTextSize(mid);
        float height = measureTextHeight(bounceWidth);
        if (height == expectHeight) {
            return mid;
        } else if (height < expectHeight) {
            return findTextSizeForWidth(mid, end, bounceWidth, expectHeight);
        } else {
            return findTextSizeForWidth(floor, mid, bounceWidth, expectHeight);
        }
    }

    /**
     * 获取文字在指定宽度下的高度
     *
     * @param bounceWidth
     * @return
     */
    public float measureTextHeight(float bounceWidth) {
        // Wrapping runs with both the font size and the available width multiplied by
        // formatFactor. With factor 2, size 20 and width 300, it wraps at size 40 within 600. The
        // paint is restored before measureLinesHeight, so the height is measured at the unscaled
        // size.
        if (TextUtils.isEmpty(textContent)) {
            return 0;
        }

        float textSize = textPaint.getTextSize();
        textPaint.setTextSize(textSize * formatFactor);
        //获得行数据
        List<String> textLines = TextLayoutUtils.wrapText(textContent, bounceWidth * formatFactor, letterSpacing, breakRatio, textPaint);
        //复原
        textPaint.setTextSize(textSize);
        return measureLinesHeight(textLines);
    }

    /**
     * 调整文字大小，使其塞入指定的高度
     *
     * @param bounceHeight
     * @param padding
     * @return
     */
    public float fitTextSizeToHeight(float bounceHeight, float padding) {
        // Counterpart of the width fit for vertical text. The text is wrapped into columns of
        // height padding, and the search looks for the size whose total column width equals
        // bounceHeight, with the range set by the ratio bounceHeight / width. A zero or already
        // matching width returns textSizeEx. The paint size is restored and the field is left
        // unchanged.
        float size = this.textSizeEx;
        float width = measureTextWidth(padding);
        if (width > 0 && width != bounceHeight) {
            float floor;
            float end;
            if (width > bounceHeight) {
                end = this.textSizeEx;
                floor = bounceHeight / width * this.textSizeEx;
            } else {
                floor = this.textSizeEx;
                end = bounceHeight / width * this.textSizeEx;
            }
            size = findTextSizeForHeight(floor, end, bounceHeight, padding);
        }
        textPaint.setTextSize(textSizeEx);
        return size;
    }

    /**
     * 使用二分法查找文字最佳尺寸，使其塞入指定的高度
     *
     * @param floor
     * @param end
     * @param bounceHeight
     * @param bounceWidth
     * @return
     */
    private float findTextSizeForHeight(float floor, float end, float bounceHeight, float bounceWidth) {
        // Same bisection as findTextSizeForWidth. The value tested here is the total column width
        // from measureTextWidth at column height bounceWidth, compared against bounceHeight. It
        // stops once the range is under 1 and returns 0 for an inverted range.
        if (floor > end) {
            return 0;
        }

        if ((end - floor) < 1.0f) {
            return floor;
        }

        float mid = (floor + end) / 2;
        textPaint.setTextSize(mid);
        float height = measureTextWidth(bounceWidth);
        if (height == bounceHeight) {
            return mid;
        } else if (height < bounceHeight) {
            return findTextSizeForHeight(mid, end, bounceHeight, bounceWidth);
        } else {
            return findTextSizeForHeight(floor, mid, bounceHeight, bounceWidth);
        }
    }

    /**
     * 获取文字在指定高度下的宽度
     *
     * @param bounceHeight
     * @return
     */
    public float measureTextWidth(float bounceHeight) {
        // Vertical counterpart of measureTextHeight. It splits the text into columns that fit
        // bounceHeight at the formatFactor scale, restores the paint, then sums the column widths
        // through measureLinesWidth.
        if (TextUtils.isEmpty(textContent)) {
            return 0;
        }

        float textSize = textPaint.getTextSize();
        textPaint.setTextSize(textSize * formatFactor);
        //获得行数据
        List<String> textLines = TextLayoutUtils.wrapTextByHeight(textContent, bounceHeight * formatFactor, letterSpacing, textPaint);
        //复原
        textPaint.setTextSize(textSize);
        return measureLinesWidth(textLines);
    }

    /**
     * 设置文字梯度颜色
     *
     * @param type
     * @param colors
     * @param positions
     * @param angle
     */
    public void setTextGradient(int type, int[] colors, float[] positions, float angle) {
        // Type 1 with colors and positions of equal length draws a gradient. Otherwise
        // drawEffectLayer uses colors[0] as a solid color, but only when the type is 0.
        setGradient(type, colors, positions, angle);
        refreshView();
    }

    public void setFormatFactor(float factor) {
        // There is no refresh here, so the factor only takes effect the next time wrapping runs.
        // Zero and negative factors are ignored and the previous factor is kept.
        if (factor <= 0) {
            return;
        }

        this.formatFactor = factor;
    }

    public void setIsForbidFormat(boolean isForbid) {
        // When true, getMeasureDimension keeps a line list that is already filled instead of
        // rewrapping it. An empty list is still wrapped.
        this.isForbidFormat = isForbid;
    }

    /**
     * @brief 获取当前的text，在指定圆心角下占的宽和高
     * @param angle 圆心角
     * @return {宽, 高}
     */
    public float[] measureTextBounds(float angle) {
        // The total arc length is the natural text width plus one letter gap per character. An
        // angle of 0 returns the straight text size. Otherwise the arc is bent into a circle: its
        // radius comes from arc length = radius × angle in radians, and is enlarged by the text
        // height minus the descent gap. The box then depends on whether the arc is a full turn,
        // more than half a turn, or less.
        float tv_width = 0;
        float tv_height = 0;

        if (!TextUtils.isEmpty(textContent)) {
            // 1. 获取文字列表
            List<String> ctext_list = TextLayoutUtils.splitChars(textContent);
            if (!ctext_list.isEmpty()) {
                // 2. 测量文字尺寸和边界
                float ctext_bounds[] = TextLayoutUtils.measureSize(textContent, textPaint);
                float ctext_height_bounds[] = TextLayoutUtils.measureBounds(textContent, textPaint);
                Paint.FontMetrics fm = textPaint.getFontMetrics();
                tv_width = ctext_bounds[0] + ctext_list.size() * (letterSpacing * textSizeEx);
                if (0 == angle) {
                    tv_height = ctext_bounds[1];
                } else {
                    // Example: a width of 314.16 over 180 degrees gives 314.16 × 180 / (180 × π) =
                    // 100 as the arc radius, before the text height minus the descent gap is
                    // added. The sign of the angle is dropped here.
                    float current_angle = Math.abs(angle);
                    //计算外半径 = 弧长对应的半径 + 字高 - (文字底部基线-字的底部)
                    float radius = (float) (tv_width * 180 / (current_angle * Math.PI)) + ctext_bounds[1] - (Math.abs(fm.descent) - ctext_height_bounds[3]);
                    //计算宽度和高度
                    if (current_angle >= 360.0f) {
                        // A full turn or more fills a square as wide as the outer diameter.
                        tv_width = radius * 2.0f;
                        tv_height = tv_width;
                    } else if (current_angle >= 180.0f) {
                        // Between 180 and 360 degrees the box is a full diameter wide. Its height
                        // is the radius plus the depth of the chord across the missing gap. For
                        // 270 degrees the gap is 90, giving radius + cos 45° × radius ≈ 1.71 ×
                        // radius. At exactly 180, cos 90° is 0 and the height equals the radius.
                        float change_angle = 360.0f - current_angle;
                        tv_height = (float) (radius + Math.cos(change_angle / 2.0f * Math.PI / 180) * radius);
                        tv_width = radius * 2.0f;
                    } else {
                        // Below 180 degrees the width is the chord 2r·sin(angle/2), so 90 degrees
                        // gives about 1.41 × radius. The height runs from the top of the outer arc
                        // down to the ends of the inner arc, one text height in.
                        float change_angle = current_angle / 2.0f;
                        tv_width = (float) (radius * 2 * Math.sin(change_angle * Math.PI / 180));
                        tv_height = (float) (radius - (radius - ctext_bounds[1]) * Math.cos(change_angle * Math.PI / 180));
                    }
                }
            }

        }
        return new float[]{tv_width, tv_height};
    }

    @Override
    protected float[] getEffectBounds(LayerItem layer) {
        // Each of the four inherited margins is raised to at least the matching background margin,
        // compared as left, top, right and bottom in order. It is then raised to at least
        // textSizeEx, so text of size 48 reserves at least 48 on every side.
        float res[] =  super.getEffectBounds(layer);
        if (textBackground != null) {
            res[0] = Math.max(res[0], textBackground.left);
            res[1] = Math.max(res[1], textBackground.top);
            res[2] = Math.max(res[2], textBackground.right);
            res[3] = Math.max(res[3], textBackground.bottom);
        }

        for (int i = 0; i < 4; i ++) {
            res[i] = Math.max(res[i], textSizeEx);
        }

        return res;
    }

    @Override
    protected float[] getMeasureDimension() {
        // Rewraps lines before handing over to the inherited measurement. Horizontal text wraps by
        // width and vertical text by height, both at the formatFactor scale, with the paint
        // restored afterwards. Rewrapping is skipped only when formatting is forbidden and lines
        // are already filled.
        if (!TextUtils.isEmpty(textContent)) {
            if (lines.isEmpty() || !isForbidFormat) {
                float textSize = textPaint.getTextSize();
                textPaint.setTextSize(textSize * formatFactor);
                if (100 == textOrientation) {
                    lines = TextLayoutUtils.wrapText(textContent, width * formatFactor, letterSpacing, breakRatio, textPaint);
                } else if (101 == textOrientation) {
                    lines = TextLayoutUtils.wrapTextByHeight(textContent, height * formatFactor, letterSpacing, textPaint);
                }
                //复原
                textPaint.setTextSize(textSize);
            }

            // Circle mode links radius and central angle through the arc length. When a radius is
            // set, angle = width × 180 / (radius × π); when only an angle is set, the radius
            // follows from the same formula. A width of 314.16 at angle 180 gives radius 100, and
            // a negative angle gives a negative radius. Whenever a radius is known, the line list
            // is replaced by the circle wrap.
            if (88 == drawMode) {
                List<String> forCompute = TextLayoutUtils.splitChars(textContent);
                if (!forCompute.isEmpty()) {
                    float ctext_bounds[] = TextLayoutUtils.measureSize(textContent, textPaint);
                    float tv_width = ctext_bounds[0] + forCompute.size() * (letterSpacing * textSizeEx);
                    if (0 != drawPathRadius) {
                        drawPathCentralAngle = (float) (tv_width * 180 / (drawPathRadius * Math.PI));
                    } else if (0 != drawPathCentralAngle){
                        drawPathRadius = (float) (tv_width * 180 / (drawPathCentralAngle * Math.PI));
                    }
                    if (0 != drawPathRadius) {
                        lines = TextLayoutUtils.wrapTextOnCircle(textContent, drawPathRadius, letterSpacing, breakRatio, textPaint);
                    }
                }
            }
        }
        return super.getMeasureDimension();
    }

    public void refreshLayout() {
        // Drops all effect layers before refreshing, so only the main text pass remains until
        // layers are set again.
        clearLayers();
        refreshView();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn until measurement has produced at least one line, and that includes the
        // background.
        if (lines == null || lines.isEmpty()) {
            return;
        }

        if (textBackground != null) {
            drawBackground(canvas);
        }
        // 绘制特效
        if (layers != null) {
            // Layers are drawn from the last index down to 0, so the first entry in the list ends
            // up on top of the others. All of them stay beneath the main text drawn after the
            // loop. Each entry must be a TextEffectLayer, or the cast throws ClassCastException.
            int layerCount = layers.size();
            for (int i = layerCount - 1; i >= 0; --i) {
                drawEffectLayer(canvas, (TextEffectLayer) layers.get(i));
            }
        }

        // 绘制文字
        TextEffectLayer layer = new TextEffectLayer();
        // The main pass is a layer built fresh on every draw from the inherited style fields at
        // zero offset. That way it goes through the same drawEffectLayer path as the extra layers.
        layer.x = 0;
        layer.y = 0;
        layer.type = type;
        layer.colors = colors;
        layer.positions = positions;
        layer.angle = angle;
        layer.style = style;
        layer.outlineWidth = outlineWidth;
        layer.outlineColor = outlineColor;
        layer.shadowDx = shadowDx;
        layer.shadowDy = shadowDy;
        layer.shadowRadius = shadowRadius;
        layer.shadowColor = shadowColor;
        layer.bitmapIndex = bitmapIndex;
        layer.bitmap = bitmap;
        layer.reflectionOffset = reflectionOffset;
        layer.reflectionScale = reflectionScale;
        layer.reflectionBlur = reflectionBlur;
        drawEffectLayer(canvas, layer);
    }


    //------------------------------------------------------------------//
    //---------------------Measure Method-------------------------------//
    //------------------------------------------------------------------//

    /**
     * 测量并返回水平排列的行高（实际为多行之和）
     *
     * @param lines 待测行列表
     * @return 所有行高之和
     */
    private float measureLinesHeight(List<String> lines) {
        // The lines are joined and measured as one string, so the content height is that of a
        // single row. Each further row adds lineSpacing × paint size: three lines at spacing 1.2
        // and size 40 give contentHeight + 2 × 48.
        if (lines.isEmpty()) {
            return 0.0f;
        }

        String contentLine = "";
        for (int position = 0; position < lines.size(); ++position) {
            contentLine += lines.get(position);
        }
        float contentHeight = TextLayoutUtils.measureSize(contentLine, textPaint)[1];
        return contentHeight + (lines.size() - 1) * (lineSpacing * textPaint.getTextSize());
    }

    /**
     * 测量并返回竖向排列的行宽（实际为多行之和）
     *
     * @param lines 待测行列表
     * @return 所有行宽之和
     */
    private float measureLinesWidth(List<String> lines) {
        // Same scheme with widths. The joined text's width is the first column, and each further
        // column adds lineSpacing × paint size, so two columns at spacing 1 and size 30 add 30.
        if (lines.isEmpty()) {
            return 0.0f;
        }

        String contentLine = "";
        for (int position = 0; position < lines.size(); ++position) {
            contentLine += lines.get(position);
        }
        float contentWidth = TextLayoutUtils.measureWidth(contentLine, textPaint);
        return contentWidth + (lines.size() - 1) * (lineSpacing * textPaint.getTextSize());
    }

    //------------------------------------------------------------------//
    //---------------------Draw Method----------------------------------//
    //------------------------------------------------------------------//
    /**
     * 绘制文字背景（纯色或线性渐变）
     *
     * @param canvas
     */
    private void drawBackground(Canvas canvas) {
        // The rectangle is the content box at offset, grown outward by the four margins. left and
        // top move the origin back, and width and height each grow by both opposite margins. A
        // width of 200 with left 10 and right 20 spans 230.
        float left = offset[0] - textBackground.left;
        float top = offset[1] - textBackground.top;
        float right = left + (width + textBackground.left + textBackground.right);
        float bottom = top + (height + textBackground.top + textBackground.bottom);
        if (0 == textBackground.type) {
            if (textBackground.colors != null && textBackground.colors.length >= 1) {
                fillPaint.setColor(textBackground.colors[0]);
                canvas.drawRect(left, top, right, bottom, fillPaint);
            }
        } else if (1 == textBackground.type) {
            if (textBackground.colors != null && textBackground.positions != null
                    && textBackground.colors.length == textBackground.positions.length) {
                // Gradient endpoints come from CanvasColour for a box of the rectangle's size at
                // the origin, then are shifted to the rectangle's corner. The box size is
                // truncated to whole pixels.
                float gradientCoords[] = CanvasColour.getGradientCoordinates((int) (right - left), (int) (bottom - top),
                        textBackground.angle);
                gradientCoords[0] += left;
                gradientCoords[1] += top;
                gradientCoords[2] += left;
                gradientCoords[3] += top;
                LinearGradient linearGradient = new LinearGradient(gradientCoords[0], gradientCoords[1],
                        gradientCoords[2], gradientCoords[3],
                        textBackground.colors, textBackground.positions, Shader.TileMode.CLAMP);
                fillPaint.setShader(linearGradient);
                canvas.drawRect(left, top, right, bottom, fillPaint);
                fillPaint.setShader(null);
            }
        }
    }

    /**
     * 绘制文字特征层
     *
     * @param canvas
     * @param textEffectLayer 特征层
     */
    private void drawEffectLayer(Canvas canvas, TextEffectLayer textEffectLayer) {
        // 绘制外阴影
        if (textEffectLayer.shadowRadius >= 0) {
            // A negative shadowRadius skips the shadow. Below API 24, and for bitmap fills, the
            // shadow is a separately blurred bitmap from drawBlurShadow rather than a paint shadow
            // layer.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N ||
                    textEffectLayer.bitmapIndex != -1 && textEffectLayer.bitmap != null) {
                drawBlurShadow(canvas,
                        textEffectLayer.x, textEffectLayer.y,
                        textEffectLayer.shadowRadius,
                        textEffectLayer.shadowDx, textEffectLayer.shadowDy,
                        textEffectLayer.shadowColor);
            } else {
                // Gradient text and inner outlines also get the bitmap shadow. Only solid text on
                // API 24 and later uses the paint's own shadow layer.
                if (1 == textEffectLayer.type &&
                        textEffectLayer.colors != null &&
                        textEffectLayer.positions != null &&
                        textEffectLayer.colors.length == textEffectLayer.positions.length) {
                    drawBlurShadow(canvas,
                            textEffectLayer.x, textEffectLayer.y,
                            textEffectLayer.shadowRadius,
                            textEffectLayer.shadowDx, textEffectLayer.shadowDy,
                            textEffectLayer.shadowColor);
                } else if (1 == textEffectLayer.style && textEffectLayer.outlineWidth > 0) {
                    drawBlurShadow(canvas,
                            textEffectLayer.x, textEffectLayer.y,
                            textEffectLayer.shadowRadius,
                            textEffectLayer.shadowDx, textEffectLayer.shadowDy,
                            textEffectLayer.shadowColor);
                } else {
                    // A radius of 0 is passed as 0.01 because setShadowLayer removes the shadow
                    // when the radius is 0. The shadow layer stays on the paint through the fill
                    // and the inner outline, and is cleared before the outer outline.
                    textPaint.setShadowLayer(
                            0 == textEffectLayer.shadowRadius ? 0.01f : textEffectLayer.shadowRadius,
                            textEffectLayer.shadowDx, textEffectLayer.shadowDy,
                            textEffectLayer.shadowColor);
                }
            }
        }

        // 绘制内描边
        int innerOutlineSave = -1;
        if (1 == textEffectLayer.style
            && textEffectLayer.outlineWidth > 0) {
            // Inner outline: the fill is drawn into its own layer first. The stroke runs centred
            // on the glyph edge, so it is drawn at twice the width over the fill with SRC_ATOP,
            // which keeps only the inner part. For example, an outline width of 3 gives a 6 px
            // stroke, with 3 px left visible inside the letters.
            innerOutlineSave = canvas.saveLayer(null, null);
        }

        // 绘制前景
        if (textEffectLayer.bitmapIndex != -1 && textEffectLayer.bitmap != null) {
            // A bitmap fill wins over gradient and solid color whenever bitmapIndex is not -1 and
            // a bitmap is present. bitmapIndex is passed on as the fill mode.
            drawBitmapFill(canvas, textEffectLayer.x, textEffectLayer.y,
                    textEffectLayer.bitmapIndex,
                    textEffectLayer.bitmap);
        } else {
            if (1 == textEffectLayer.type &&
                    textEffectLayer.colors != null &&
                    textEffectLayer.positions != null &&
                    textEffectLayer.colors.length == textEffectLayer.positions.length) {
                drawGradientText(canvas,
                        textEffectLayer.x, textEffectLayer.y,
                        textEffectLayer.colors, textEffectLayer.positions,
                        textEffectLayer.angle);
            } else {
                // 图案填充、梯度填充不需要设置纯色
                if (0 == textEffectLayer.type &&
                        textEffectLayer.colors != null && textEffectLayer.colors.length >= 1) {
                    // Only type 0 recolors the paint. For other types the paint keeps whatever
                    // color it last had.
                    textPaint.setColor(textEffectLayer.colors[0]);
                }

                if (100 == textOrientation) {
                    drawHorizontalText(canvas, textEffectLayer.x, textEffectLayer.y, 0);
                } else if (101 == textOrientation) {
                    drawVerticalText(canvas, textEffectLayer.x, textEffectLayer.y);
                }
            }
        }

        if (innerOutlineSave != -1) {
            // The xfermode is reset before restoreToCount, so the layer is composited and later
            // drawing with the shared paint blends normally.
            textPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
            drawOutline(canvas, textEffectLayer.x, textEffectLayer.y,
                    textEffectLayer.outlineWidth * 2,
                    textEffectLayer.outlineColor);
            textPaint.setXfermode(null);
            canvas.restoreToCount(innerOutlineSave);
        }

        // 清除阴影设置
        textPaint.clearShadowLayer();

        // 绘制外描边
        if (1 != textEffectLayer.style &&
                textEffectLayer.outlineWidth > 0) {
            // The outer outline is drawn after the fill at its given width, centred on the glyph
            // edge, so its inner half covers the edge of the fill. It never carries a paint
            // shadow, since that was just cleared.
            drawOutline(canvas, textEffectLayer.x, textEffectLayer.y,
                    textEffectLayer.outlineWidth, textEffectLayer.outlineColor);
        }

        // 如果需要绘制下划线
        if (textUnderline && 100 == textOrientation) {
            // The underline color defaults to black and takes colors[0] when present, whatever the
            // type. Underlines are drawn only for horizontal text.
            strokePaint.setColor(Color.BLACK);
            if (textEffectLayer.colors != null && textEffectLayer.colors.length > 0) {
                strokePaint.setColor(textEffectLayer.colors[0]);
            }
            drawHorizontalText(canvas, textEffectLayer.x, textEffectLayer.y, 1);
        }

        // 绘制倒影
        // 目前只支持一个方向
        if (textEffectLayer.reflectionBlur > 0 &&
                100 == textOrientation) {
            // 先绘制文字到位图
            drawReflection(canvas, textEffectLayer.x, textEffectLayer.y,
                    textEffectLayer.reflectionOffset,
                    textEffectLayer.reflectionScale,
                    textEffectLayer.reflectionBlur);
        }
    }

    /**
     * @brief 使用线性渐变着色器绘制文字
     * @param canvas
     * @param x               x方向偏移量
     * @param y               y方向偏移量
     * @param colors          颜色数组
     * @param positions       颜色占比数组
     * @param angle           梯度方向
     */
    private void drawGradientText(Canvas canvas, float x, float y, int colors[], float positions[], float angle) {
        // 获取渐变坐标系，使用指定宽度
        float gradientCoords[] = CanvasColour.getGradientCoordinates((int) width, (int) height, angle);
        // The gradient spans the width × height content box at offset. Neither textPadding nor the
        // layer's x, y moves it, so a shifted layer shows a different part of the same gradient.
        // The shader is removed afterwards so later passes draw solid.
        gradientCoords[0] += offset[0];
        gradientCoords[1] += offset[1];
        gradientCoords[2] += offset[0];
        gradientCoords[3] += offset[1];
        LinearGradient linearGradient = new LinearGradient(gradientCoords[0], gradientCoords[1],
                gradientCoords[2], gradientCoords[3],
                colors, positions, Shader.TileMode.CLAMP);
        textPaint.setShader(linearGradient);
        if (100 == textOrientation) {
            drawHorizontalText(canvas, x, y, 0);
        } else if (101 == textOrientation) {
            drawVerticalText(canvas, x, y);
        }
        textPaint.setShader(null);
    }

    /**
     * 绘制在圆上的文字
     *
     * @param canvas
     * @param x
     * @param y
     */
    private void drawTextOnCircle(Canvas canvas, float x, float y) {
        // Characters are placed one at a time with drawTextOnPath. The path offset advances by
        // each glyph's measured width plus one letter gap, so letter spacing also applies along
        // arcs. With radius 0 the path is a horizontal line at the text bottom, centred in the
        // content box. Otherwise it is an arc of a circle centred horizontally in the box.
        float[] textAreaSize = TextLayoutUtils.measureSize(textContent, textPaint);
        float[] bounds = TextLayoutUtils.measureBounds(textContent, textPaint);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        float pathAngle = drawPathCentralAngle;
        if (0 == drawPathRadius) {
            List<String> ctext_list = TextLayoutUtils.splitChars(textContent);
            if (ctext_list.isEmpty()) {
                return;
            }

            //计算文字内容最大宽度
            float outerWidth = textAreaSize[0] + ctext_list.size() * (letterSpacing * textSizeEx);
            // The straight path is centred in the box, with a length of the natural width plus one
            // letter gap per character. A 200-wide line in a 300-wide box starts 50 from the box's
            // left, plus padding.
            float bottomStartX = offset[0] + textPadding[0] + (width / 2) - (outerWidth / 2);
            float bottomEndX = offset[0] + textPadding[0] + (width / 2) + (outerWidth / 2);
            float bottomY = offset[1] + textPadding[1] + textAreaSize[1] - (Math.abs(fm.descent) - bounds[3]);
            Path path = new Path();
            path.moveTo(bottomStartX, bottomY);
            path.lineTo(bottomEndX, bottomY);
            // The start offset includes half a letter gap and subtracts bounds[0] of the whole
            // text. The layer's x is added along the path, and y becomes the offset at right
            // angles to it.
            float start = (letterSpacing * textSizeEx) / 2 - bounds[0] + x;
            canvas.drawTextOnPath("" + ctext_list.get(0), path, start, y, textPaint);
            for (int position = 1; position < ctext_list.size(); ++position) {
                start += textPaint.measureText(ctext_list.get(position - 1)) + letterSpacing * textSizeEx;
                canvas.drawTextOnPath("" + ctext_list.get(position), path, start, y, textPaint);
            }
        } else {
            float radius = Math.abs(drawPathRadius);
            float cx = offset[0] + textPadding[0] + width / 2;
            float cy = 0;
            // A positive radius puts the centre below the text, so the glyphs run over the top of
            // the circle. A negative radius puts it above the bottom of the box, so they run along
            // the underside.
            if (drawPathRadius > 0) {
                cy = offset[1] + textPadding[1] + textAreaSize[1] - (Math.abs(fm.descent) - bounds[3]) + radius;
            } else {
                cy = offset[1] + textPadding[1] + height - textAreaSize[1] + (Math.abs(fm.descent) - bounds[3]) - radius;
            }
            for (int i = 0; i < lines.size(); ++i) {
                String textline = lines.get(i);
                if (TextUtils.isEmpty(textline)) {
                    continue;
                }
                List<String> splited = TextLayoutUtils.splitChars(textline);
                if (splited == null || splited.isEmpty()) {
                    continue;
                }
                float virtualDrawAngle = Math.abs(pathAngle) % 360;
                Path path = new Path();
                // A single line gets an arc of at most 360 degrees centred on the top of the
                // circle; Android angles run clockwise from 3 o'clock. For 90 degrees and a
                // positive radius the arc starts at 225 and sweeps to 315. For a negative radius
                // it starts at 135 and sweeps back to 45, centred on the bottom.
                if (1 == lines.size()) {
                    float drawAngle = Math.min(360, Math.abs(pathAngle));
                    float startAngle = 0;
                    if (drawPathRadius > 0) {
                        startAngle = 180 + (180 - drawAngle) / 2;
                    } else {
                        startAngle = 180 - (180 - drawAngle) / 2;
                    }
                    path.addArc(cx - radius, cy - radius, cx + radius, cy + radius, startAngle, drawPathRadius > 0 ? drawAngle : -drawAngle);
                } else if (lines.size() > 1) {
                    // When there are several lines, each gets an arc of 359.9 degrees starting at
                    // (180 − angle mod 360) / 2, mirrored for a negative radius. An angle of 120
                    // starts at 30.
                    float start = (180 - virtualDrawAngle) / 2;
                    path.addArc(cx - radius, cy - radius, cx + radius, cy + radius, drawPathRadius > 0 ? start : -start, drawPathRadius > 0 ? 359.9f : -359.9f);
                }
                if (path.isEmpty()) {
                    continue;
                }

                float start = (letterSpacing * textSizeEx) / 2 - bounds[0] + x;
                // For a negative radius, the offset at right angles to the path is y plus the text
                // height minus twice the descent gap. For a zero or positive radius it is just y.
                float offY = drawPathRadius >= 0 ? y : (textAreaSize[1] - (Math.abs(fm.descent) - bounds[3]) * 2) + y;
                canvas.drawTextOnPath("" + splited.get(0), path, start, offY, textPaint);
                for (int position = 1; position < splited.size(); ++position) {
                    start += textPaint.measureText(splited.get(position - 1)) + letterSpacing * textSizeEx;
                    canvas.drawTextOnPath("" + splited.get(position), path, start, offY, textPaint);
                }
            }
        }
    }

    /**
     * 绘制倒影
     *
     * @param canvas
     * @param x      文字层 x方向偏移
     * @param y      文字层 y方向偏移
     * @param offset 倒影y偏移
     * @param scale  倒影缩放比例
     * @param radius 模糊半径
     */
    private void drawReflection(Canvas canvas, float x, float y, float offset, float scale, float radius) {
        // The text is rendered into a bitmap the size of the content box plus half a text size of
        // extra width. It is translated by −offset so the box starts at the bitmap origin. The
        // parameter offset hides the inherited field, hence this.offset. BlurMaskFilter is not
        // used here: processBitmap receives scale and radius, and its result is drawn just below
        // the box. A null result draws nothing.
        Bitmap bitmap = Bitmap.createBitmap((int) (width + textSizeEx / 2), (int) height, Bitmap.Config.ARGB_8888);
        Canvas layerCanvas = new Canvas(bitmap);
        drawHorizontalText(layerCanvas, -this.offset[0], -this.offset[1], 0);
        Bitmap reflection_bitmap = BitmapDecoder.processBitmap(bitmap, scale, radius);
        if (reflection_bitmap != null) {
            canvas.drawBitmap(reflection_bitmap,
                    this.offset[0] + x,
                    this.offset[1] + y + height + offset,
                    textPaint);
        }
    }

    /**
     * 绘制模糊阴影
     *
     * @param canvas 画布
     * @param x      x轴偏移量
     * @param y      y轴偏移量
     * @param radius 模糊半径
     * @param dx     阴影x轴偏移
     * @param dy     阴影y轴偏移
     * @param color  阴影颜色
     */
    private void drawBlurShadow(Canvas canvas, float x, float y, float radius, float dx, float dy, int color) {
        // The scratch bitmap grows by one text size plus twice the blur radius in each dimension
        // so the halo fits. The text is drawn moved in by the radius, and the final translation
        // takes the radius off again and adds dx and dy. BlurMaskFilter needs a radius above zero,
        // hence 0.01 for 0. The paint's color and mask filter are restored before the bitmap is
        // drawn.
        Bitmap bitmap = Bitmap.createBitmap((int) (width + textSizeEx + 2 * radius), (int) (height + textSizeEx + 2 * radius), Bitmap.Config.ARGB_8888);
        Canvas layerCanvas = new Canvas(bitmap);
        textPaint.setMaskFilter(new BlurMaskFilter(0 == radius ? 0.01f : radius, BlurMaskFilter.Blur.NORMAL));
        int preColor = textPaint.getColor();
        textPaint.setColor(color);
        if (100 == textOrientation) {
            drawHorizontalText(layerCanvas, -offset[0] - textPadding[0] + radius, -offset[1] - textPadding[1] + radius, 0);
        } else if (101 == textOrientation) {
            drawVerticalText(layerCanvas, -offset[0] - textPadding[0] + radius, -offset[1] - textPadding[1] + radius);
        }

        textPaint.setMaskFilter(null);
        textPaint.setColor(preColor);
        // 位图边长超过2000时缩小，绘制时再放大回原尺寸
        float scale = 1.0f;
        // Bitmaps longer than 2000 px on either side are shrunk so the longer side is 2000, and
        // the matrix scales them back up when drawn. For example, 3000 × 1500 becomes 2000 × 1000
        // at scale 0.667 and is drawn at 1.5×, at lower resolution.
        if (bitmap.getWidth() > 2000 || bitmap.getHeight() > 2000) {
            scale = 2000.0f / Math.max(bitmap.getWidth(), bitmap.getHeight());
            bitmap = BitmapUtils.scaleBitmap(bitmap, scale, scale);
        }
        Matrix matrix = new Matrix();
        matrix.postScale(1.0f / scale, 1.0f / scale);
        matrix.postTranslate(x + dx - radius + offset[0] + textPadding[0], y + dy - radius + offset[1] + textPadding[1]);
        canvas.drawBitmap(bitmap, matrix, textPaint);
    }

    /**
     * 绘制描边
     *
     * @param canvas
     * @param x
     * @param y
     * @param width
     * @param color
     */
    private void drawOutline(Canvas canvas, float x, float y, float width, int color) {
        // Switches the shared paint to stroke and draws the text in the outline color. It then
        // resets the style to FILL, the width to 0 and the color to the previous one. The xfermode
        // is left as the caller set it, which the inner outline relies on.
        textPaint.setStyle(Paint.Style.STROKE);
        textPaint.setStrokeWidth(width);
        int preColor = textPaint.getColor();
        textPaint.setColor(color);
        if (100 == textOrientation) {
            drawHorizontalText(canvas, x, y, 0);
        } else if (101 == textOrientation) {
            drawVerticalText(canvas, x, y);
        }
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setStrokeWidth(0);
        textPaint.setColor(preColor);

    }

    /**
     * 绘制位图填充
     *
     * @param canvas
     * @param x
     * @param y
     * @param fillMode 填充模式：0平铺，1拉伸
     * @param bitmap   资源文件
     */
    private void drawBitmapFill(Canvas canvas, float x, float y, int fillMode, Bitmap bitmap) {
        // The text is first rendered as a mask in its own bitmap, one text size larger than the
        // content box. The fill image is then drawn over it with SRC_IN, so image pixels survive
        // only where glyphs were painted.
        Bitmap textLayer = Bitmap.createBitmap((int) (width + textSizeEx), (int) (height + textSizeEx), Bitmap.Config.ARGB_8888);
        Canvas layerCanvas = new Canvas(textLayer);
        if (100 == textOrientation) {
            drawHorizontalText(layerCanvas, -offset[0] - textPadding[0], -offset[1] - textPadding[1], 0);
        } else if (101 == textOrientation) {
            drawVerticalText(layerCanvas, -offset[0] - textPadding[0], -offset[1] - textPadding[1]);
        }
        textPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // Stretch mode scales evenly by the larger of the two ratios so the image covers the box,
        // then centres it. A 100 × 100 image over a 400 × 200 box scales by 4 to 400 × 400 and is
        // shifted up by 100.
        if (1 == fillMode) {
            float scaleX = width / bitmap.getWidth();
            float scaleY = height / bitmap.getHeight();
            if (scaleX < scaleY) {
                scaleX = scaleY;
            }
            // 居中显示
            float left = (width - (bitmap.getWidth() * scaleX)) / 2;
            float top = (height - (bitmap.getHeight() * scaleX)) / 2;
            Matrix matrix = new Matrix();
            matrix.postScale(scaleX, scaleX);
            matrix.postTranslate(left, top);
            layerCanvas.drawBitmap(bitmap, matrix, textPaint);
        } else if (0 == fillMode) {
            // 平铺
            Bitmap destBitmap = Bitmap.createBitmap(layerCanvas.getWidth(), layerCanvas.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas tileCanvas = new Canvas(destBitmap);
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setDither(true);
            paint.setShader(new BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
            RectF rectF = new RectF(0, 0, layerCanvas.getWidth(), layerCanvas.getHeight());
            tileCanvas.drawRect(rectF, paint);
            paint.setShader(null);

            layerCanvas.drawBitmap(destBitmap, 0, 0, textPaint);
        }
        textPaint.setXfermode(null);

        // 绘制到主层
        float scale = 1.0f;
        // Uses the same 2000 px limit and rescale as drawBlurShadow. The xfermode has already been
        // reset, so the layer composites normally onto the canvas.
        if (textLayer.getWidth() > 2000 || textLayer.getHeight() > 2000) {
            scale = 2000.0f / Math.max(textLayer.getWidth(), textLayer.getHeight());
            textLayer = BitmapUtils.scaleBitmap(textLayer, scale, scale);
        }
        Matrix matrix = new Matrix();
        matrix.postScale(1.0f / scale, 1.0f / scale);
        matrix.postTranslate(x + offset[0] + textPadding[0], y + offset[1] + textPadding[1]);
        canvas.drawBitmap(textLayer, matrix, textPaint);
    }

    /**
     * @param canvas
     * @param x
     * @param y
     * @param mode   0 绘制文字，1 绘制下划线
     */
    private void drawHorizontalText(Canvas canvas, float x, float y, int mode) {
        // Circle mode takes over completely, for both the text pass and the underline pass.
        if (88 == drawMode) {
            // 绘制绕圆排列的文字
            drawTextOnCircle(canvas, x, y);
            return;
        }

        // 获取起始bases_line, < 注意到这里y不需要减去ascent, 因为这里y不是坐标x,x+w所定义的矩形的top，而baseline>
        float ctext_offset = Math.abs(textPaint.getFontMetrics().ascent) -
                TextLayoutUtils.measureBounds(textContent, textPaint)[1] +
                offset[1] + textPadding[1];

        //1. 获取文字行最左边宽度和最右边宽度
        float[] line_offsets = TextLayoutUtils.measureLinesBounds(lines, textPaint);
        // 2. 获取行开始位置的x坐标
        for (int row = 0; row < lines.size(); ++row) {
            // 获取行开始位置的y坐标
            float start_y = ctext_offset + row * (lineSpacing * textSizeEx);
            // Each row's baseline sits lineSpacing × textSizeEx below the previous one, counted
            // from the first baseline computed above. At spacing 1.2 and size 50, baselines are 60
            // px apart.
            String ctext_line_content = lines.get(row);

            // 2.1 获取当前行的文字列表
            if (TextUtils.isEmpty(ctext_line_content)) {
                continue;
            }

            List<String> ctext_list = TextLayoutUtils.splitChars(ctext_line_content);
            if (ctext_list == null || ctext_list.isEmpty()) {
                continue;
            }

            String ctext = ctext_list.get(0);
            String ctext_end = ctext_list.get(ctext_list.size() - 1);
            float[] ctext_start_bounds = TextLayoutUtils.measureBounds(ctext, textPaint);
            float[] ctext_end_bounds = TextLayoutUtils.measureBounds(ctext_end, textPaint);
            float ctext_line_width = TextLayoutUtils.measureSize(ctext_line_content, textPaint)[0];
            // The visible line width adds one letter gap between each pair of characters. It is
            // also adjusted by how far this line's first and last glyph bounds differ from the
            // bounds shared by all lines from measureLinesBounds.
            float ctext_line_valid_width = ctext_line_width + (ctext_list.size() - 1) * (letterSpacing * textSizeEx) +
                    (
                            (ctext_start_bounds[0] - line_offsets[0]) +
                                    (ctext_end_bounds[2] - line_offsets[1])
                    );

            // 2.1 Start offset
            float start_x = 0;
            // 2.1 calc start x offset
            start_x = offset[0] - line_offsets[0] + textPadding[0];
            // Alignment shifts only lines narrower than the box: centring adds half the leftover
            // and right alignment adds all of it. A 200 line in a 300 box moves 50 or 100. Wider
            // lines stay anchored on the left.
            if (width > ctext_line_valid_width) {
                if (1 == textAlignmentEx) {
                    start_x += (width - ctext_line_valid_width) / 2;
                } else if (2 == textAlignmentEx) {
                    start_x += (width - ctext_line_valid_width);
                }
            }
            if (0 == mode) {
                // 2.2 draw
                ctext = ctext_list.get(0);
                // Characters are drawn one at a time so the letter gap can be inserted after each
                // measured advance.
                canvas.drawText(ctext, start_x + x, start_y + y, textPaint);
                for (int j = 1; j < ctext_list.size(); j++) {
                    start_x += textPaint.measureText(ctext_list.get(j - 1))
                            + letterSpacing * textSizeEx;
                    ctext = ctext_list.get(j);
                    canvas.drawText("" + ctext, start_x + x, start_y + y, textPaint);
                }
            } else if (1 == mode) {
                float line_with = 0;
                /*
                 * 获取文本长度
                 */
                for (int j = 0; j < ctext_list.size(); j++) {
                    ctext = ctext_list.get(j);
                    line_with += textPaint.measureText(ctext);
                }
                line_with += (ctext_list.size() - 1) * (letterSpacing * textSizeEx);
                // Underline thickness is textSizeEx / 22, which is 2 px at size 44 and 2.6 px when
                // bold. The line sits 0.2 × textSizeEx below the baseline and spans the summed
                // advances plus the gaps.
                float strokeWidth = (textSizeEx / 22f);
                if (textBold) {
                    strokeWidth *= 1.3f;
                }
                strokePaint.setStrokeWidth(strokeWidth);
                start_y += textSizeEx * 0.2f;
                canvas.drawLine(
                        start_x + x,
                        start_y + y,
                        start_x + line_with + x,
                        start_y + y,
                        strokePaint
                );
            }
        }
    }

    /**
     * 绘制竖向文字
     *
     * @param canvas
     * @param x      x方向偏移量
     * @param y      y方向偏移量
     */
    private void drawVerticalText(Canvas canvas, float x, float y) {
        // Rows become columns laid out from the right edge leftward, each one lineSpacing ×
        // textSizeEx further left. Within a column each character steps down by textSizeEx × (1 +
        // letterSpacing), which is 44 px at size 40 and spacing 0.1.
        if (88 == drawMode) {
            drawTextOnCircle(canvas, x, y);
            return;
        }

        // 1. 获取文字内容宽度
        float ctext_size_bounds = TextLayoutUtils.measureWidth(textContent, textPaint);
        // 1.2 获取内容高
        float ctext_height = TextLayoutUtils.measureSize(textContent, textPaint)[1];
        // 1.2 测量所有行的底部偏移 以及 行起始间距
        float ctext_line_offsets[] = TextLayoutUtils.measureLineOffsets(lines, textPaint);
        for (int row = 0; row < lines.size(); ++row) {
            String ctext_line = lines.get(row);

            // 2.1 获取当前行的文字列表
            if (TextUtils.isEmpty(ctext_line)) {
                continue;
            }
            List<String> ctext_list = TextLayoutUtils.splitChars(ctext_line);
            if (ctext_list == null || ctext_list.isEmpty()) {
                continue;
            }

            // 2.2 获取start offset
            // 2.2.1 获取此行的边界尺寸
            float start_x = width - ctext_size_bounds - row * (lineSpacing * textSizeEx) +
                    offset[0] - textPadding[1] - TextLayoutUtils.measureLineSpan(ctext_line, textPaint)[0];
            //2.2.2 计算出最大高度对应的位移
            float ctext_line_valid_width = ctext_height + (ctext_list.size() - 1)
                    * (textSizeEx + letterSpacing * textSizeEx);
            //2.2.3 获取align
            float start_y = Math.abs(textPaint.getFontMetrics().ascent)
                    - ctext_line_offsets[0] + offset[1] + textPadding[0];
            // Column height counts the content height once, plus one step for each extra
            // character. When the column is shorter than height, alignment 1 centres it and
            // alignment 2 pushes it to the bottom. textPadding[1] shifts columns left here, and
            // textPadding[0] moves them down.
            if (height > ctext_line_valid_width) {
                // 根据对齐方式重新调整座标
                if (1 == textAlignmentEx) {
                    start_y += (height - ctext_line_valid_width) / 2;
                } else if (2 == textAlignmentEx) {
                    start_y += (height - ctext_line_valid_width);
                }
            }

            // 3 draw
            for (int i = 0; i < ctext_list.size(); ++i) {
                float offset_y = start_y + i * (textSizeEx + letterSpacing * textSizeEx);
                canvas.drawText(ctext_list.get(i), start_x + x, offset_y + y, textPaint);
            }
        }
    }
}
