/*
 * Finds resource ids by name and type in the context's package, so code can refer to resources by
 * string. getIdentifier returns 0 when no resource has that name and type, and callers get that 0
 * unchanged.
 */
package com.prinevia.sdk;

import android.content.Context;

/**
 * The methods differ only in the type string they pass, such as "layout", "string", "id" or
 * "style".
 */
public class ResourceUtils
{

    /**
     * get color id
     */
    public static int getColorId(Context context, String name)
    {
        // Each call searches by name, which costs more than a compiled id; callers in loops or
        // frequent redraws pay that cost every time.
        return context.getResources().getIdentifier(name, "color", context.getPackageName());
    }

    /**
     * get layout id
     */
    public static int getLayoutId(Context context, String name)
    {
        return context.getResources().getIdentifier(name, "layout", context.getPackageName());
    }

    /**
     * get drawable id
     */
    public static int getDrawableId(Context context, String name)
    {
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    /**
     * get string id
     */
    public static int getStringId(Context context, String name)
    {
        return context.getResources().getIdentifier(name, "string", context.getPackageName());
    }

    /**
     * get dimen id
     */
    public static int getDimenId(Context context, String name)
    {
        return context.getResources().getIdentifier(name, "dimen", context.getPackageName());
    }

    /**
     * get view id
     */
    public static int getViewId(Context context, String name)
    {
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }

    /**
     * get anim id
     */
    public static int getAnimId(Context context, String name)
    {
        return context.getResources().getIdentifier(name, "anim", context.getPackageName());
    }

    /**
     * get style id
     */
    public static int getStyleId(Context context, String name)
    {
        // The package name comes from the given context, so any context from the same app gives
        // the same result.
        return context.getResources().getIdentifier(name, "style", context.getPackageName());
    }

}
