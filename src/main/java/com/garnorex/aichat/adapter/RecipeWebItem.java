/*
 * Recipe entry whose view type is 16 in web mode and 15 otherwise. Streamed text accumulates in
 * the content builder; getMarkdown converts that text once and caches it, and getImageUrl prefers
 * the first url in the property's mediaList, falling back to the first image found in the content.
 */
package com.garnorex.aichat.adapter;

import com.garnorex.aichat.util.HtmlMarkdownConverter;

import org.json.JSONArray;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * 聊天列表中的菜谱条目，支持文本/网页两种显示模式
 */
public class RecipeWebItem extends AdapterItem {

    /**
     * 显示模式 - 文本模式
     */
    public static final int MODE_TEXT = 0;

    /**
     * 显示模式 - 网页模式
     */
    public static final int MODE_WEB = 1;

    /**
     * 当前显示模式
     */
    public int displayMode = MODE_TEXT;

    public String title;

    public String source = "";

    public int progress = 0;

    public boolean loaded = false;

    /**
     * Appended to as text arrives; getMarkdown and getImageUrl both read it through getContent.
     */
    public StringBuilder content = new StringBuilder();
    /**
     * 流式完成标志
     */
    public boolean streamDone = false;

    /**
     * Optional JSON whose mediaList array supplies the image url.
     */
    public JSONObject property;

    public String markdown;

    public static RecipeWebItem createWithMode(int mode) {
        RecipeWebItem recipeWebItem = new RecipeWebItem();
        recipeWebItem.displayMode = mode;
        return recipeWebItem;
    }

    @Override
    public int getViewType() {
        if (isWebMode()) {
            return 16;
        }
        return 15;

    }

    /**
     * 是否为网页模式
     */
    public boolean isWebMode() {
        return displayMode == MODE_WEB;
    }

    @Override
    public String toString() {
        return "ItemReceiverRecipeWebView{" +
                "displayMode=" + displayMode +
                ", isStreamDone=" + streamDone +
                ", property=" + property +
                '}';
    }

    public String getMarkdown() {
        // The cache only counts when non-empty, so an empty conversion result is retried on the
        // next call; once filled, later appends to content are not reflected unless markdown is
        // reset through setMarkdown.
        if (markdown == null || markdown.isEmpty()) {
            markdown = HtmlMarkdownConverter.toMarkdown(getContent());
            Timber.tag("ItemReceiverRecipe").i("markdownContent:" + markdown);
        }
        return markdown;
    }

    public void setMarkdown(String markdown) {
        this.markdown = markdown;
    }

    public String getContent() {
        if (content == null)
            return "";
        return content.toString();
    }

    public String getImageUrl() {
        // Any JSON error here, such as mediaList not being an array, is logged and falls through
        // to the content scan.
        if (property != null && property.has("mediaList")) {
            try {
                JSONArray mediaList = property.getJSONArray("mediaList");
                if (mediaList != null && mediaList.length() > 0) {
                    JSONObject firstMedia = mediaList.getJSONObject(0);
                    if (firstMedia != null && firstMedia.has("url")) {
                        return firstMedia.getString("url");
                    }
                }
            } catch (Exception e) {
                Timber.tag("ItemReceiverRecipe").e(e, "getImageUrl from property failed");
            }
        }

        return HtmlMarkdownConverter.extractFirstImageSrc(getContent());
    }
}
