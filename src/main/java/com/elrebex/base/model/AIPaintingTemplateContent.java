package com.elrebex.base.model;

/**
 * A sample AI painting offered as a starting point: its image and the prompt, style id (as text)
 * and ratio id it was made with.
 */
public class AIPaintingTemplateContent {
    public String imgUrl;
    public String prompt;
    public String style;
    public int rate;
}
