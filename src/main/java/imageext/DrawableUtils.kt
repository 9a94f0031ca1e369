/*
 * Drawable and lifecycle lookups for Android contexts. A missing drawable becomes an
 * IllegalStateException that names the resource ID. The lifecycle search walks down through
 * ContextWrapper layers. The XML variant checks that the resource has a start tag before loading
 * it as a drawable.
 */
package imageext

import android.annotation.SuppressLint
import android.content.Context
import android.content.ContextWrapper
import android.content.res.Resources
import android.graphics.drawable.Drawable
import androidx.annotation.DrawableRes
import androidx.annotation.XmlRes
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import java.io.IOException
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException

/**
 * error throws IllegalStateException when AppCompat returns null for the ID.
 */
internal fun requireDrawable(context: Context, @DrawableRes resId: Int): Drawable {
    return AppCompatResources.getDrawable(context, resId)
        ?: error("Invalid resource ID: $resId")
}

internal fun requireDrawableFromResources(resources: Resources, @DrawableRes resId: Int, theme: Resources.Theme?): Drawable {
    return ResourcesCompat.getDrawable(resources, resId, theme)
        ?: error("Invalid resource ID: $resId")
}

/**
 * Returns null when the context is null or when unwrapping reaches a context that is neither a
 * LifecycleOwner nor a ContextWrapper.
 */
internal fun findLifecycle(context: Context?): Lifecycle? {
    var current = context
    // Each pass swaps the context for its baseContext until a LifecycleOwner is found.
    while (current !is LifecycleOwner) {
        if (current is ContextWrapper) {
            current = current.baseContext
        } else {
            return null
        }
    }
    return current.lifecycle
}

@SuppressLint("ResourceType")
@Throws(IOException::class, XmlPullParserException::class)
internal fun requireDrawableFromXml(context: Context, resources: Resources, @XmlRes resourceId: Int): Drawable {
    val resourceParser: XmlPullParser = resources.getXml(resourceId)
    // 0 is XmlPullParser.START_DOCUMENT, so the loop runs at least once.
    var type = 0

    // Advance to the first start tag of the XML resource.
    while (type != XmlPullParser.START_TAG && type != XmlPullParser.END_DOCUMENT) {
        type = resourceParser.next()
    }
    // Reaching END_DOCUMENT without any start tag means the resource is empty.
    if (type != XmlPullParser.START_TAG) {
        throw XmlPullParserException("No start tag found.")
    }
    // The parser only checks the structure. The drawable itself is loaded again by ID, using the
    // context's theme.
    return requireDrawableFromResources(resources, resourceId, context.theme)
}
