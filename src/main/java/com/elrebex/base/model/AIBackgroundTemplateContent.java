package com.elrebex.base.model;

/**
 * An AI background template (aiBackgroundList/list): a sample image and the name, style and
 * prompts an AI background run is started with.
 */
public class AIBackgroundTemplateContent {
    public String name;
    public String imgUrl;
    public long styleId;
    public String prompt;
    public String negativePrompt;
}
