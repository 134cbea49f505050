package com.elrebex.base.model;

import android.graphics.Bitmap;

import java.util.List;

/**
 * A preset kind of AI writing: its name and icon, the hint for the keyword field, the prompt
 * format the keyword goes into, and the style options (null when the kind has none).
 */
public class AIWritingConfig {
    public final int id;
    public final String name;
    public final Bitmap icon;
    public final String keywordHint;
    public final String promptFormat;
    public final List<String> styles;

    public AIWritingConfig(int id, String name, Bitmap icon, String keywordHint, String promptFormat, List<String> styles) {
        this.id = id;
        this.name = name;
        this.icon = icon;
        this.keywordHint = keywordHint;
        this.promptFormat = promptFormat;
        this.styles = styles;
    }
}
