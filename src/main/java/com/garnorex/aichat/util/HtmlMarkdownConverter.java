/*
 * Turns HTML built from styled divs into Markdown-like plain text by running a fixed chain of
 * regex rewrites, then a character-level tag stripper. It can also pull the first image URL out of
 * the same HTML. Each step takes the previous step's string, so order matters. Colors are
 * normalized first so later patterns can match either theme's values, and structured divs are
 * rewritten while their tags are still intact. Only then are the remaining tags and entities
 * removed. The steps are static and keep no state; the only outside input is the current dark-mode
 * setting.
 */
package com.garnorex.aichat.util;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 将 HTML 内容转换为类 Markdown 的纯文本，并可提取其中的图片地址。
 */
public abstract class HtmlMarkdownConverter {

    // ════════════════════════════════════════════════════════
    //  主入口
    // ════════════════════════════════════════════════════════

    /**
     * 将 HTML 转换为 Markdown 纯文本。
     *
     * <p>处理管线（顺序敏感）：
     * <ol>
     *   <li>颜色适配（跟随暗黑/亮色模式）</li>
     *   <li>22px 字号 → # 一级标题</li>
     *   <li>粗体 700 weight + 副标题 → 编号标题</li>
     *   <li>15px 字号 → 带换行的普通文字</li>
     *   <li>14px 字号 → 副文本（emoji/时间/人数加 >）</li>
     *   <li>18px 字号 → ## 二级标题</li>
     *   <li>列表项 → "- " 开头的行</li>
     *   <li>移除内联图片标签</li>
     *   <li>剥除剩余标签，转换实体</li>
     *   <li>合并多余空行</li>
     * </ol>
     * </p>
     */
    public static String toMarkdown(String html) {
        // Null and empty input both yield an empty string without running any step.
        if (TextUtils.isEmpty(html)) return "";
        String md = adaptColorsToTheme(html);
        md = convertHeadings22px(md);
        // Runs before the 15px and 14px passes. If an inner title or subtitle div also began with
        // one of those font-size styles, those passes would already have turned it into text, and
        // the combined pattern could no longer match.
        md = convertBoldTitleWithSubtitle(md);
        md = convertParagraphs15px(md);
        md = convertSubtitles14px(md);
        md = convertHeadings18px(md);
        md = convertListItems(md);
        md = removeImages(md);
        md = stripTags(md);
        md = collapseBlankLines(md);
        // Trim removes the newlines that a leading heading or a trailing closing div leaves at the
        // edges.
        return md.trim();
    }

    /**
     * 从 HTML 中提取第一张图片的 src URL。
     */
    public static String extractFirstImageSrc(String html) {
        if (TextUtils.isEmpty(html)) return "";
        // Only double-quoted src values match, so a single-quoted or unquoted src yields an empty
        // string. With the case-insensitive match, <img class="a" SRC="x.png"> gives x.png.
        Pattern pattern = Pattern.compile(
                "<img[^>]*src\\s*=\\s*\"([^\"]+)\"[^>]*>",
                Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(html);
        if (matcher.find()) {
            String url = matcher.group(1).trim();
            new StringBuilder().append("extractImageUrl found: ").append(url);
            return url;
        }
        new StringBuilder().append("extractImageUrl not found, html length: ").append(html.length());
        return "";
    }

    // ════════════════════════════════════════════════════════
    //  分步转换
    // ════════════════════════════════════════════════════════

    /** 颜色适配：跟随暗黑/亮色模式 */
    private static String adaptColorsToTheme(String html) {
        // Each theme has one primary and one secondary value, and both members of each color pair
        // are rewritten to it. Input written for either theme therefore ends up in the current
        // theme's colors. The replacements are case-sensitive.
        boolean isDark = com.garnorex.base.utils.AppUtils.isDarkMode();
        String primary = isDark ? "#F0F5FA" : "#1F2429";
        String secondary = isDark ? "#B2BDC7" : "#585F66";
        html = html.replaceAll("#1F2429", primary);
        html = html.replaceAll("#F0F5FA", primary);
        html = html.replaceAll("#585F66", secondary);
        html = html.replaceAll("#B2BDC7", secondary);
        return html;
    }

    /**
     * 22px 字号大标题 → # 一级标题
     */
    private static String convertHeadings22px(String md) {
        // The style must begin with font-size: 22px; right after the tag name, and the div must
        // hold only text. So <div style="font-size:22px;color:#000">Menu</div> becomes "# Menu"
        // followed by a blank line, while a div with nested markup is left for stripTags.
        Pattern p = Pattern.compile(
                "<div\\s+style=\"font-size:\\s*22px;[^>]*>([^<]+)</div>",
                Pattern.CASE_INSENSITIVE);
        Matcher m = p.matcher(md);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            // quoteReplacement stops a $ or backslash in the captured text from being read as a
            // group reference by appendReplacement.
            m.appendReplacement(sb, Matcher.quoteReplacement("# " + m.group(1).trim() + "\n\n"));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    /**
     * 粗体 700 weight + 副标题 → "编号. 标题" 格式
     */
    private static String convertBoldTitleWithSubtitle(String md) {
        // Matches a wrapper div holding a bold (font-weight: 700) div followed by a div colored
        // with either secondary value; adaptColorsToTheme has already set that color to one of
        // them. The two texts are joined with ". ", so title 1 and subtitle Prep give "1. Prep".
        Pattern boldTitlePattern = Pattern.compile(
                "<div[^>]*>\\s*<div\\s+style=\"[^\"]*font-weight:\\s*700;[^\"]*\"[^>]*>([^<]+)</div>\\s*<div\\s+style=\"[^\"]*color:\\s*#(?:585F66|B2BDC7);[^\"]*\"[^>]*>([^<]+)</div>\\s*</div>",
                Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
        Matcher m = boldTitlePattern.matcher(md);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            m.appendReplacement(sb, Matcher.quoteReplacement(m.group(1).trim() + ". " + m.group(2).trim() + "\n\n"));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    /**
     * 18px 字号标题 → ## 二级标题
     */
    private static String convertHeadings18px(String md) {
        Pattern p = Pattern.compile(
                "<div\\s+style=\"font-size:\\s*18px;[^>]*>([^<]+)</div>",
                Pattern.CASE_INSENSITIVE);
        Matcher m = p.matcher(md);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            m.appendReplacement(sb, Matcher.quoteReplacement("## " + m.group(1).trim() + "\n\n"));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    /**
     * 列表项：<div><span></span>内容</div> → "- 内容" + \n
     */
    private static String convertListItems(String md) {
        // The span must be empty and the text after it tag-free. For example, <div
        // class="li"><span class="dot"></span> Eggs </div> becomes "- Eggs" plus a single newline,
        // so consecutive items stay on adjacent lines.
        Pattern listPattern = Pattern.compile(
                "<div[^>]*>\\s*<span[^>]*></span>([^<]+)</div>",
                Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
        Matcher m = listPattern.matcher(md);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            m.appendReplacement(sb, Matcher.quoteReplacement("- " + m.group(1).trim() + "\n"));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    /**
     * 15px 字号正文段落 → 文字 + 空行
     */
    private static String convertParagraphs15px(String md) {
        Pattern p = Pattern.compile(
                "<div\\s+style=\"font-size:\\s*15px;[^>]*>([^<]+)</div>",
                Pattern.CASE_INSENSITIVE);
        Matcher m = p.matcher(md);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            m.appendReplacement(sb, Matcher.quoteReplacement(m.group(1).trim() + "\n\n"));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    /**
     * 14px 字号副文本 → 文字 + \n（emoji/时间/人数加 > 引用标记）
     */
    private static String convertSubtitles14px(String md) {
        Pattern p = Pattern.compile(
                "<div\\s+style=\"font-size:\\s*14px;[^>]*>([^<]+)</div>",
                Pattern.CASE_INSENSITIVE);
        Matcher m = p.matcher(md);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            String subtitle = m.group(1).trim();
            // Text containing any of the three markers becomes a quote line followed by a blank
            // line, so "2人份" gives "> 2人份". Other subtitles get one newline and stay attached to
            // the next text.
            if (subtitle.contains("👥") || subtitle.contains("⏱") || subtitle.contains("人份")) {
                m.appendReplacement(sb, Matcher.quoteReplacement("> " + subtitle + "\n\n"));
            } else {
                m.appendReplacement(sb, Matcher.quoteReplacement(subtitle + "\n"));
            }
        }
        m.appendTail(sb);
        return sb.toString();
    }

    /**
     * 移除所有内联 <img> 标签
     */
    private static String removeImages(String html) {
        // Matches both <img ...> and self-closing <img .../> forms.
        return html.replaceAll("<img[^>]*/?>", "");
    }

    /**
     * 通用 HTML 标签剥除，转换 HTML 实体为对应字符。
     */
    private static String stripTags(String html) {
        // Entities are decoded only after tags are dropped, so an escaped &lt; comes out as text
        // instead of opening a tag.
        if (TextUtils.isEmpty(html)) return "";
        StringBuilder sb = new StringBuilder();
        boolean inTag = false;
        int len = html.length();

        // Single pass: characters from '<' through the next '>' are dropped and everything else is
        // copied. A '>' outside a tag is dropped as well.
        for (int i = 0; i < len; i++) {
            char c = html.charAt(i);
            if (c == '<') {
                inTag = true;
                // </div 标签 → 换行
                if (i + 5 < len && html.substring(i, i + 5).equals("</div")) {
                    // The check is case-sensitive, so only lowercase closing divs add a newline;
                    // every other tag disappears without a line break.
                    sb.append('\n');
                }
            } else if (c == '>') {
                inTag = false;
            } else if (!inTag) {
                sb.append(c);
            }
        }

        // 转换 HTML 实体
        String text = sb.toString()
                .replace("&nbsp;", " ")
                .replace("&lt;", "<")
                .replace("&gt;", ">")
                .replace("&quot;", "\"")
                .replace("&#39;", "'")
                .replace("&amp;", "&");

        // 合并多余空格和制表符
        text = text.replaceAll("[ \t]+", " ");
        // &amp; is decoded last, so &amp;lt; becomes the literal text &lt; rather than being
        // decoded twice into <. Only runs of spaces and tabs were merged above, so newlines
        // survive for collapseBlankLines.
        return text;
    }

    /** 合并连续 3 个以上换行为 2 个（段落分隔） */
    private static String collapseBlankLines(String text) {
        // Three or more consecutive newlines, such as four from nested closing divs, shrink to
        // exactly two. A line holding only a space breaks the run and is not merged.
        return text.replaceAll("\n{3,}", "\n\n");
    }
}
