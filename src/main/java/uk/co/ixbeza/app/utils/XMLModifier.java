/*
 * Sizes the image target in a Vuforia XML file to match a preview image's proportions.
 * updateXMLWithPreviewAssetSize reads only the preview's pixel bounds and keeps a fixed world
 * width. It derives the height from the aspect ratio, writes both into the size attribute of the
 * first ImageTarget element, and saves the document over the same file.
 */
package uk.co.ixbeza.app.utils;

import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.File;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class XMLModifier {

    public void updateXMLWithPreviewAssetSize(String xmlPath, String previewAssetPath) {
        try {
            // Calculate image dimensions
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Only the image header is decoded, so outWidth and outHeight are filled without
            // loading any pixels. An unreadable file leaves both at zero.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(previewAssetPath, options);

            if (options.outWidth == 0 || options.outHeight == 0) {
                Log.e("XMLModifier", "Error loading preview image");
                return;
            }

            // The height follows from this fixed width: an 800x400 preview gives an aspect of 2.0
            // and a height of 0.1235.
            float widthWorld = 0.247f;
            float aspect = (float) options.outWidth / (float) options.outHeight;
            float heightWorld = widthWorld / aspect;

            // Parse XML
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            Document doc = dBuilder.parse(new File(xmlPath));

            // Update ImageTarget size attribute
            NodeList imageTargets = doc.getElementsByTagName("ImageTarget");
            // Only the first ImageTarget is resized; if there is none, the file is still rewritten
            // with no change.
            if (imageTargets.getLength() > 0) {
                Element imageTarget = (Element) imageTargets.item(0);
                // Locale.US keeps a dot as the decimal separator whatever the device locale,
                // giving for example "0.247000 0.123500".
                String sizeAttr = String.format(Locale.US, "%.6f %.6f", widthWorld, heightWorld);
                imageTarget.setAttribute("size", sizeAttr);
            }

            // Write back to file
            TransformerFactory transformerFactory = TransformerFactory.newInstance();
            Transformer transformer = transformerFactory.newTransformer();
            DOMSource source = new DOMSource(doc);
            StreamResult result = new StreamResult(new File(xmlPath));
            transformer.transform(source, result);

        } catch (Exception e) {
            // Parse, cast and write failures are all logged and then swallowed, so the caller is
            // never told and the file may be left unchanged.
            Log.e("XMLModifier", "Error updating XML: " + e.getMessage());
        }
    }
}
