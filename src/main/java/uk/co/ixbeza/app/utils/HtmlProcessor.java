package uk.co.ixbeza.app.utils;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.view.Gravity;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Utility class for processing HTML content from the rich text editor
 */
public class HtmlProcessor {

    /**
     * Represents a section of processed HTML content with alignment information
     */
    public static class TextSection {
        public final Spanned text;
        /**
         * isEmpty is set after construction, so callers read it rather than checking text length.
         */
        public final int gravity; // Gravity.START, Gravity.CENTER, Gravity.END
        public boolean isEmpty = false;
        
        public TextSection(Spanned text, int gravity) {
            this.text = text;
            this.gravity = gravity;
        }
    }
    
    /**
     * Processes HTML content and extracts paragraphs with their alignment
     * @param context Android context for resource access
     * @param html HTML content from the editor
     * @return List of TextSection objects with parsed content and alignment
     */
    public static List<TextSection> processHtmlToSections(Context context, String html) {
        // First, process with CommonUtils to handle custom URLs
        String processedHtml = CommonUtils.createCustomUrlMessageIfNecc(context, html);

        // Centre paragraphs that have no explicit alignment
        processedHtml = processedHtml.replaceAll("<p>(.*?)</p>", "<p style=\"text-align: center;\">$1</p>");
        
        // If the HTML doesn't contain <p> tags,
        // we might be dealing with plain text or HTML without paragraph markers
        if (!processedHtml.contains("<p")) {
            // Convert line breaks to paragraphs
            processedHtml = "<p>" + processedHtml.replace("\r\n\r\n", "</p><p>")
                                              .replace("\n\n", "</p><p>")
                                              .replace("\n", "</p><p>") + "</p>";
                                              
            // Process Markdown-style links: [text](url)
            Pattern markdownPattern = Pattern.compile("\\[(.*?)\\]\\((.*?)\\)");
            Matcher markdownMatcher = markdownPattern.matcher(processedHtml);
            String linkColor = "#63b7d8"; // Link color
            processedHtml = markdownMatcher.replaceAll("<a href='$2' style='color:" + linkColor + "'>$1</a>");
        }
        
        // Preprocess HTML to handle whitespace-only paragraphs by replacing them with a placeholder
        // This ensures they're captured by our processing and marked as empty
        processedHtml = processedHtml.replaceAll("<p[^>]*>\\s*&nbsp;\\s*</p>", "<p class=\"empty-paragraph\"></p>");
        processedHtml = processedHtml.replaceAll("<p[^>]*>\\s*</p>", "<p class=\"empty-paragraph\"></p>");
        
        // Now process paragraphs with their alignment
        return processHtmlParagraphs(context, processedHtml);
    }
    
    /**
     * Process HTML paragraphs and extract them with alignment
     */
    private static List<TextSection> processHtmlParagraphs(Context context, String html) {
        // Sections come back in document order; empty paragraphs are kept and flagged so spacing
        // can be preserved.
        List<TextSection> sections = new ArrayList<>();
        
        // Check if we have any alignment styles
        boolean hasQuillStyles = html.contains("style=\"text-align:");
        
        // If we have alignment styles, use the pattern that exactly matches what's in the HTML
        if (hasQuillStyles) {
            // This pattern matches every paragraph; those without a text-align style are centred,
            // as in the general pattern.
            Pattern quillStylePattern = Pattern.compile("<p(?:[^>]*?style=\"[^\"]*?text-align:\\s*([^;\"\\s]*)[^\"]*\")?[^>]*>(.*?)</p>");
            Matcher styleMatcher = quillStylePattern.matcher(html);
            
            while (styleMatcher.find()) {
                String alignment = styleMatcher.group(1) == null ? "center" : styleMatcher.group(1);
                String paragraphHtml = styleMatcher.group(2);
                
                // Process HTML tags: links, underlines, etc.
                // Convert Markdown-style links: [text](url)
                Pattern markdownPattern = Pattern.compile("\\[(.*?)\\]\\((.*?)\\)");
                Matcher markdownMatcher = markdownPattern.matcher(paragraphHtml);
                String linkColor = "#63b7d8"; // Link color
                paragraphHtml = markdownMatcher.replaceAll("<a href='$2' style='color:" + linkColor + "'>$1</a>");
                
                // Convert underline spans
                paragraphHtml = paragraphHtml.replaceAll("<span style=\"text-decoration:\\s*underline;\">(.*?)</span>", "<u>$1</u>");
                
                // Parse the HTML
                Spanned spannedText = Html.fromHtml(paragraphHtml, Html.FROM_HTML_MODE_LEGACY);
                
                // Determine gravity based on alignment
                int gravity;
                // Anything other than center or right, including "left" and "justify", maps to
                // START.
                switch (alignment) {
                    case "center":
                        gravity = Gravity.CENTER;
                        break;
                    case "right":
                        gravity = Gravity.END;
                        break;
                    default:
                        gravity = Gravity.START;
                }
                
                // Check if paragraph is empty (only contains whitespace)
                // Enhanced check to catch &nbsp; and other whitespace
                boolean isEmpty = paragraphHtml.trim().isEmpty() || 
                                  paragraphHtml.trim().equals("&nbsp;") ||
                                  paragraphHtml.trim().equals(" ") ||
                                  spannedText.toString().trim().isEmpty();
                
                // Create the section and set empty flag
                TextSection section = new TextSection(spannedText, gravity);
                if (isEmpty) {
                    section.isEmpty = true;
                }
                sections.add(section);
            }
            
            // If we found sections using the style pattern, return them
            if (!sections.isEmpty()) {
                return sections;
            }
        }
        
        // If we don't have alignment styles or no sections were found, use the more general pattern
        // for paragraphs without specific style information
        Pattern paragraphPattern = Pattern.compile("<p.*?>(.*?)</p>");
        Matcher matcher = paragraphPattern.matcher(html);
        
        while (matcher.find()) {
            String content = matcher.group(1);
            String fullMatch = matcher.group(0);
            
            // Check if this is one of our special empty paragraph markers
            if (fullMatch.contains("class=\"empty-paragraph\"")) {
                TextSection emptySection = new TextSection(Html.fromHtml(""), Gravity.CENTER);
                emptySection.isEmpty = true;
                sections.add(emptySection);
                continue;
            }
            
            // Process links and formatting
            // Markdown links
            Pattern markdownPattern = Pattern.compile("\\[(.*?)\\]\\((.*?)\\)");
            Matcher markdownMatcher = markdownPattern.matcher(content);
            String linkColor = "#63b7d8"; // Link color
            content = markdownMatcher.replaceAll("<a href='$2' style='color:" + linkColor + "'>$1</a>");
            
            // Underlines
            content = content.replaceAll("<span style=\"text-decoration:\\s*underline;\">(.*?)</span>", "<u>$1</u>");
            
            // Parse the HTML
            Spanned spannedText = Html.fromHtml(content, Html.FROM_HTML_MODE_LEGACY);
            
            // Check if paragraph is empty (only contains whitespace)
            // Enhanced check to catch &nbsp; and other whitespace
            boolean isEmpty = content.trim().isEmpty() || 
                              content.trim().equals("&nbsp;") ||
                              content.trim().equals(" ") ||
                              spannedText.toString().trim().isEmpty();
            
            // Create the section - if it's empty, mark it as such but don't filter it out here
            TextSection newSection = new TextSection(spannedText, Gravity.CENTER);
            if (isEmpty) {
                newSection.isEmpty = true;
            }
            sections.add(newSection);
        }
        
        return sections;
    }
}
