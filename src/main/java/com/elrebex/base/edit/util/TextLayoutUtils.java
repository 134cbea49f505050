package com.elrebex.base.edit.util;

import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;

import java.util.ArrayList;
import java.util.List;

/**
 * Line breaking and glyph measurement for TextEffectView. Letter spacing is a multiple of the
 * paint's text size added after every character but the last of a line.
 */
public class TextLayoutUtils {

    /**
     * The characters of text, keeping surrogate pairs together. Line breaks are kept as "\n".
     */
    public static List<String> splitChars(String text) {
        List<String> list = new ArrayList<>();
        if (text == null) {
            return list;
        }
        int i = 0;
        while (i < text.length()) {
            int cp = text.codePointAt(i);
            int n = Character.charCount(cp);
            list.add(text.substring(i, i + n));
            i += n;
        }
        return list;
    }

    /**
     * {advance width, glyph height} of text drawn on one line.
     */
    public static float[] measureSize(String text, TextPaint paint) {
        if (text == null || text.isEmpty()) {
            return new float[]{0, 0};
        }
        String line = text.replace("\n", "");
        Rect rect = new Rect();
        paint.getTextBounds(line, 0, line.length(), rect);
        return new float[]{paint.measureText(line), rect.height()};
    }

    /**
     * {left bearing, gap between the ascent line and the glyph top, right bearing, glyph bottom
     * below the baseline}.
     */
    public static float[] measureBounds(String text, TextPaint paint) {
        if (text == null || text.isEmpty()) {
            return new float[]{0, 0, 0, 0};
        }
        String line = text.replace("\n", "");
        Rect rect = new Rect();
        paint.getTextBounds(line, 0, line.length(), rect);
        Paint.FontMetrics fm = paint.getFontMetrics();
        float advance = paint.measureText(line);
        return new float[]{rect.left, Math.abs(fm.ascent) - Math.abs(rect.top), advance - rect.right, rect.bottom};
    }

    /**
     * {smallest left bearing of a line's first character, smallest right bearing of a line's last
     * character}, over all lines.
     */
    public static float[] measureLinesBounds(List<String> lines, TextPaint paint) {
        float left = Float.MAX_VALUE;
        float right = Float.MAX_VALUE;
        if (lines != null) {
            for (String line : lines) {
                List<String> chars = splitChars(line);
                if (chars.isEmpty()) {
                    continue;
                }
                left = Math.min(left, measureBounds(chars.get(0), paint)[0]);
                right = Math.min(right, measureBounds(chars.get(chars.size() - 1), paint)[2]);
            }
        }
        return new float[]{left == Float.MAX_VALUE ? 0 : left, right == Float.MAX_VALUE ? 0 : right};
    }

    /**
     * The widest single character of text: the width of a vertical column.
     */
    public static float measureWidth(String text, TextPaint paint) {
        float max = 0;
        for (String c : splitChars(text)) {
            if (!"\n".equals(c)) {
                max = Math.max(max, paint.measureText(c));
            }
        }
        return max;
    }

    /**
     * For vertical lines: {smallest gap above the glyphs, largest glyph bottom below the baseline}.
     */
    public static float[] measureLineOffsets(List<String> lines, TextPaint paint) {
        float top = Float.MAX_VALUE;
        float bottom = 0;
        if (lines != null) {
            for (String line : lines) {
                if (line == null || line.isEmpty()) {
                    continue;
                }
                float[] b = measureBounds(line, paint);
                top = Math.min(top, b[1]);
                bottom = Math.max(bottom, b[3]);
            }
        }
        return new float[]{top == Float.MAX_VALUE ? 0 : top, bottom};
    }

    /**
     * For one vertical line: {how far its widest character is narrower than the column, widest
     * character width}, so the column can be right-aligned.
     */
    public static float[] measureLineSpan(String line, TextPaint paint) {
        float max = measureWidth(line, paint);
        float min = Float.MAX_VALUE;
        for (String c : splitChars(line)) {
            min = Math.min(min, measureBounds(c, paint)[0]);
        }
        return new float[]{min == Float.MAX_VALUE ? 0 : min, max};
    }

    /**
     * Breaks text into lines no wider than maxWidth. A break falls after the last space of the line
     * when that space lies beyond breakRatio of the width, so words are kept whole; otherwise it
     * falls between characters. "\n" always breaks.
     */
    public static List<String> wrapText(String text, float maxWidth, float letterSpacing, float breakRatio, TextPaint paint) {
        List<String> lines = new ArrayList<>();
        if (text == null) {
            return lines;
        }
        float spacing = letterSpacing * paint.getTextSize();
        for (String paragraph : text.split("\n", -1)) {
            StringBuilder line = new StringBuilder();
            float lineWidth = 0;
            for (String c : splitChars(paragraph)) {
                float w = paint.measureText(c);
                float add = line.length() == 0 ? w : w + spacing;
                if (maxWidth > 0 && line.length() > 0 && lineWidth + add > maxWidth) {
                    int space = line.lastIndexOf(" ");
                    if (space > 0 && !" ".equals(c)
                            && paint.measureText(line, 0, space) >= maxWidth * breakRatio) {
                        lines.add(line.substring(0, space));
                        String rest = line.substring(space + 1);
                        line = new StringBuilder(rest);
                        lineWidth = rest.isEmpty() ? 0 : paint.measureText(rest) + spacing * Math.max(0, splitChars(rest).size() - 1);
                    } else {
                        lines.add(line.toString());
                        line = new StringBuilder();
                        lineWidth = 0;
                    }
                    if (" ".equals(c) && line.length() == 0) {
                        continue;
                    }
                    add = line.length() == 0 ? w : w + spacing;
                }
                line.append(c);
                lineWidth += add;
            }
            lines.add(line.toString());
        }
        return lines;
    }

    /**
     * Breaks text into vertical columns no taller than maxHeight; each character takes one text
     * size plus the letter spacing.
     */
    public static List<String> wrapTextByHeight(String text, float maxHeight, float letterSpacing, TextPaint paint) {
        List<String> lines = new ArrayList<>();
        if (text == null) {
            return lines;
        }
        float step = paint.getTextSize() * (1 + letterSpacing);
        int perColumn = step <= 0 ? Integer.MAX_VALUE : Math.max(1, (int) ((maxHeight + paint.getTextSize() * letterSpacing) / step));
        for (String paragraph : text.split("\n", -1)) {
            List<String> chars = splitChars(paragraph);
            if (chars.isEmpty()) {
                lines.add("");
                continue;
            }
            StringBuilder column = new StringBuilder();
            int count = 0;
            for (String c : chars) {
                if (count == perColumn) {
                    lines.add(column.toString());
                    column = new StringBuilder();
                    count = 0;
                }
                column.append(c);
                count++;
            }
            lines.add(column.toString());
        }
        return lines;
    }

    /**
     * Breaks text for a circle of the given radius: a line holds at most one circumference.
     */
    public static List<String> wrapTextOnCircle(String text, float radius, float letterSpacing, float breakRatio, TextPaint paint) {
        return wrapText(text, (float) (2 * Math.PI * Math.abs(radius)), letterSpacing, breakRatio, paint);
    }
}
