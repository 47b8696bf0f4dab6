/*
 * Lazily loads bundled font resources and caches each one in its own static field, so later calls
 * skip the resource lookup and return the same Typeface. Every getter is static and synchronized
 * on the class, so two threads cannot load the same font at the same moment. The context argument
 * is used only on the call that fills the cache.
 */
package uk.co.ixbeza.app.zzunused;

import android.content.Context;
import android.graphics.Typeface;

import androidx.core.content.res.ResourcesCompat;

import uk.co.ixbeza.app.R;

public class FontHelper {

    /**
     * The light and normal getters load the same museo300 resource but fill separate cache fields.
     */
    private static Typeface light;
    private static Typeface normal;
    private static Typeface bold;
    private static Typeface miniBold;
    private static Typeface miniHeadline;
    private static Typeface miniItalic;
    private static Typeface miniMedium;
    private static Typeface miniRegular;




    /**
     * The fields are assigned only inside these getters, so once a font is loaded it stays cached
     * for the life of the process.
     */
    public static synchronized Typeface getLightTypeFace(Context context) {
        if(light==null)
            light = ResourcesCompat.getFont(context, R.font.museo300);

        return light;
    }

    public static synchronized Typeface getNormalTypeFace(Context context) {
        if(normal==null)
            normal =  ResourcesCompat.getFont(context, R.font.museo300);

        return normal;
    }

    public static synchronized Typeface getBoldTypeFace(Context context) {
        if(bold==null)
            bold =  ResourcesCompat.getFont(context, R.font.museo500);

        return bold;
    }

    public static synchronized Typeface getMiniBoldTypeFace(Context context) {
        if(miniBold==null)
            miniBold =  ResourcesCompat.getFont(context, R.font.miniserifbold);

        return miniBold;
    }

    public static synchronized Typeface getMiniHeadlineTypeFace(Context context) {
        if(miniHeadline==null)
            miniHeadline =  ResourcesCompat.getFont(context, R.font.miniserifheadline);

        return miniHeadline;
    }

    public static synchronized Typeface getMiniItalicTypeFace(Context context) {
        if(miniItalic==null)
            miniItalic =  ResourcesCompat.getFont(context, R.font.miniserifitalic);

        return miniItalic;
    }

    public static synchronized Typeface getMiniMediumTypeFace(Context context) {
        if(miniMedium==null)
            miniMedium =  ResourcesCompat.getFont(context, R.font.miniserifmedium);

        return miniMedium;
    }

    public static synchronized Typeface getMiniRegularTypeFace(Context context) {
        if(miniRegular ==null)
            miniRegular =  ResourcesCompat.getFont(context, R.font.miniserifregular);

        return miniRegular;
    }
}
