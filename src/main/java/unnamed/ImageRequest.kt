/*
 * Holds every option of one image load as an immutable value with structural equality, so two
 * requests built from equal options compare and hash alike. equals checks all 24 constructor
 * properties. hashCode folds the same properties in the same order, but it takes headers and
 * parameters through their inner contents. toString prints "null" for fields this class does not
 * hold, and it names the int-coded scale, precision and cache policies through EnumNames.
 */
package unnamed

import android.content.Context
import android.graphics.Bitmap
import java.util.Arrays
import kotlinx.coroutines.CoroutineDispatcher

/**
 * An image load request.
 *
 * Scale, precision and the cache policies are kept as ints and formatted through [EnumNames].
 */
class ImageRequest(
    val context: Context,

    val data: Any,

    val target: Target?,

    val transformations: List<Any?>,

    val headers: Headers,

    val parameters: RequestParams,

    val lifecycle: Lifecycle,

    val sizeResolver: SizeResolver,

    val scale: Int,

    val dispatcher: CoroutineDispatcher,

    val transition: Transition,

    val precision: Int,

    val bitmapConfig: Bitmap.Config,

    val allowConversionToBitmap: Boolean,

    val allowHardware: Boolean,

    val allowRgb565: Boolean,

    val premultipliedAlpha: Boolean,

    val memoryCachePolicy: Int,

    val diskCachePolicy: Int,

    val networkCachePolicy: Int,

    val placeholderResId: Int?,

    val errorResId: Int?,

    val defined: DefinedRequestOptions,

    val defaults: DefaultRequestOptions
) {

    override fun equals(other: Any?): Boolean {
        // Comparing a request with itself returns true without checking any property.
        if (this === other) return true
        // The class is final, so this check accepts only ImageRequest instances, and null is
        // rejected here too.
        if (other !is ImageRequest) return false
        // The && chain stops at the first property that differs. The nullable target and resource
        // ids count as equal when both are null.
        return context == other.context && data == other.data && target == other.target &&
            transformations == other.transformations && headers == other.headers &&
            parameters == other.parameters && lifecycle == other.lifecycle &&
            sizeResolver == other.sizeResolver && scale == other.scale && dispatcher == other.dispatcher &&
            transition == other.transition && precision == other.precision &&
            bitmapConfig == other.bitmapConfig && allowConversionToBitmap == other.allowConversionToBitmap &&
            allowHardware == other.allowHardware && allowRgb565 == other.allowRgb565 &&
            premultipliedAlpha == other.premultipliedAlpha && memoryCachePolicy == other.memoryCachePolicy &&
            diskCachePolicy == other.diskCachePolicy && networkCachePolicy == other.networkCachePolicy &&
            placeholderResId == other.placeholderResId && errorResId == other.errorResId &&
            defined == other.defined && defaults == other.defaults
    }

    /**
     * Requests that are equal should hash alike, so any property added to equals must also be
     * folded in here.
     */
    override fun hashCode(): Int {
        // The fold uses Int arithmetic, so overflow wraps around and never throws.
        var result = context.hashCode() * 31
        result = (data.hashCode() + result) * 31
        // The larger multipliers skip slots of properties that are always null.
        result = (result + (target?.hashCode() ?: 0)) * 1742810335
        // Headers hash by the contents of headers.namesAndValues, not by the headers object itself.
        result = ((transformations.hashCode() + result) * 31 + Arrays.hashCode(headers.namesAndValues)) * 31
        // Parameters contribute only through parameters.contents.
        result = (parameters.contents.hashCode() + result) * 31
        result = (lifecycle.hashCode() + result) * 31
        result = (sizeResolver.hashCode() + result) * 31
        // Int-coded fields hash to their own value, so a scale of 2 adds 2 before the multiply.
        result = (scale.hashCode() + result) * 31
        result = (dispatcher.hashCode() + result) * 31
        result = (transition.hashCode() + result) * 31
        result = (precision.hashCode() + result) * 31
        result = (bitmapConfig.hashCode() + result) * 31
        // Booleans hash to 1231 for true and 1237 for false, so allowConversionToBitmap = true
        // adds 1231.
        result = (allowConversionToBitmap.hashCode() + result) * 31
        result = (allowHardware.hashCode() + result) * 31
        result = (allowRgb565.hashCode() + result) * 31
        result = (premultipliedAlpha.hashCode() + result) * 31
        result = (memoryCachePolicy.hashCode() + result) * 31
        result = (diskCachePolicy.hashCode() + result) * 31
        result = (networkCachePolicy.hashCode() + result) * 31
        // A null id adds 0. The multiplier 961 is 31², and 923521 on the next line is 31⁴.
        result = (result + (placeholderResId ?: 0)) * 961
        result = (result + (errorResId ?: 0)) * 923521
        result = (defined.hashCode() + result) * 31
        // The last term is added without a trailing multiply, which ends the fold.
        return defaults.hashCode() + result
    }

    override fun toString(): String {
        // listener, memoryCacheKey and the other fixed entries always print as null, because this
        // class has no such properties.
        return "ImageRequest(context=$context, data=$data, target=$target" +
            ", listener=null, memoryCacheKey=null, placeholderMemoryCacheKey=null, colorSpace=null, fetcher=null, decoder=null, transformations=" +
            "$transformations, headers=$headers, parameters=$parameters, lifecycle=$lifecycle, sizeResolver=$sizeResolver, scale=" +
            "${EnumNames.scale(scale)}, dispatcher=$dispatcher, transition=$transition, precision=${EnumNames.precision(precision)}, bitmapConfig=$bitmapConfig" +
            ", allowConversionToBitmap=$allowConversionToBitmap, allowHardware=$allowHardware, allowRgb565=$allowRgb565" +
            ", premultipliedAlpha=$premultipliedAlpha, memoryCachePolicy=${EnumNames.cachePolicy(memoryCachePolicy)}, diskCachePolicy=${EnumNames.cachePolicy(diskCachePolicy)}" +
            ", networkCachePolicy=${EnumNames.cachePolicy(networkCachePolicy)}, placeholderResId=$placeholderResId" +
            ", placeholderDrawable=null, errorResId=$errorResId" +
            ", errorDrawable=null, fallbackResId=null, fallbackDrawable=null, defined=$defined, defaults=$defaults" +
            ")"
    }
}
