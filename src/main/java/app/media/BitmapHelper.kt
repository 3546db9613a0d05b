/*
 * Replaces a color's alpha with a percentage read from an integer resource, decodes drawables or
 * content URIs downscaled by a power-of-two sample size and rotated by an EXIF matrix, and builds
 * blurred backgrounds. Downscaled decoding takes two passes: the first reads only the bounds into
 * BitmapFactory.Options, then inSampleSize is computed and the same options decode the pixels.
 * setBackgroundImages combines the blur and the alpha-adjusted color for a background view and its
 * overlay.
 */
package app.media

import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.renderscript.Allocation
import android.renderscript.Element
import android.renderscript.RenderScript
import android.renderscript.ScriptIntrinsicBlur
import android.view.View
import android.widget.ImageView
import androidx.core.content.ContextCompat
import io.sentry.Sentry
import java.io.FileNotFoundException
import java.io.InputStream
import uk.co.valroro.odins.R

class BitmapHelper {
    companion object {

        /**
         * The alpha resource holds a percentage. For example, color 0xFF112233 with 50 gives
         * 50*255/100 = 127.5, truncated to 127 (0x7F), so the result is 0x7F112233. The 0x00ffffff
         * mask drops the old alpha before the new one is ORed into the top byte.
         */
        fun colorWithAlpha(context: Context, colorResId: Int, alphaPercentResId: Int): Int {
            val color = ContextCompat.getColor(context, colorResId)
            val alpha = percentToAlpha(context.resources.getInteger(alphaPercentResId))

            return (alpha shl 24) or (color and 0x00ffffff) // set alpha parameter and truncate original alpha parameter
        }

        /**
         * Works like colorWithAlpha but takes an already resolved color value instead of a color
         * resource id.
         */
        fun colorWithResourceAlpha(resources: Resources, colorValue: Int, alphaPercentResId: Int): Int {
            val alpha = percentToAlpha(resources.getInteger(alphaPercentResId))

            return (alpha shl 24) or (colorValue and 0x00ffffff) // set alpha parameter and truncate original alpha parameter
        }

        /**
         * Returns the largest power of two that keeps both sampled dimensions at or above the
         * request, using outWidth and outHeight from a bounds-only decode. For example, 4000x3000
         * requested at 500x500 has halves of 2000 and 1500. The size doubles to 2 and then to 4.
         * At 4, 1500/4 = 375 < 500 ends the loop, so a 1000x750 bitmap results. If the image
         * already fits, the result is 1.
         */
        private fun calculateInSampleSize(options: BitmapFactory.Options, reqWidth: Int, reqHeight: Int): Int {
            // get height and width of provided image
            val width = options.outWidth
            val height = options.outHeight
            var inSampleSize = 1

            if (height > reqHeight || width > reqWidth) {

                // calculate opt sample size
                var heightRatio: Int = height / 2
                var widthRatio: Int = width / 2

                // increase sample size until it will be smaller than required size
                while (heightRatio / inSampleSize >= reqHeight && widthRatio / inSampleSize >= reqWidth) {
                    inSampleSize *= 2
                }
            }

            return inSampleSize
        }

        private fun decodeSampledResource(res: Resources, resId: Int,
                             reqWidth: Int, reqHeight: Int): Bitmap {

            // First decode with inJustDecodeBounds=true to check dimensions
            return BitmapFactory.Options().run {
                // In the bounds-only pass, outWidth and outHeight are filled without allocating
                // pixels, and the return value is ignored.
                inJustDecodeBounds = true
                BitmapFactory.decodeResource(res, resId, this)

                // calculate inSampleSize
                inSampleSize = calculateInSampleSize(this, reqWidth, reqHeight)

                // decode bitmap with inSampleSize set
                inJustDecodeBounds = false

                // The same options, now carrying inSampleSize, make this second pass return the
                // downscaled bitmap.
                BitmapFactory.decodeResource(res, resId, this)
            }
        }

        private fun decodeSampledUri(context: Context, uri: Uri, reqWidth: Int, reqHeight: Int): Bitmap? {
            val options = BitmapFactory.Options()

            val stream1 = openStream(context, uri) ?: return null

            options.apply { inJustDecodeBounds = true }
            stream1.use { BitmapFactory.decodeStream(it, null, options) }

            options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight)

            // A second stream is needed because the bounds pass consumed and closed the first one.
            // If reopening fails, null is returned.
            val stream2 = openStream(context, uri) ?: return null

            options.apply { inJustDecodeBounds = false }
            return stream2.use { BitmapFactory.decodeStream(it, null, options) }
        }

        /**
         * Decodes at full size with no sampling. Returns null if the stream cannot be opened or
         * decoding yields nothing.
         */
        fun decodeUri(context: Context, uri: Uri): Bitmap? {
            val stream = openStream(context, uri) ?: return null

            val decoded = stream.use { BitmapFactory.decodeStream(it) } ?: return null

            val orientation = BitmapLoader.readExifRotation(context, uri)
            val rotated = Bitmap.createBitmap(decoded, 0, 0, decoded.width, decoded.height, orientation, true)

            // createBitmap may return the source itself when the matrix changes nothing, so the
            // original is recycled only when a new bitmap was made.
            if (rotated != decoded) {
                decoded.recycle()
            }

            return rotated
        }

        /**
         * Rotation is applied after downscaling, so the matrix works on the smaller bitmap.
         */
        fun decodeSampledUriRotated(context: Context, uri: Uri, reqWidth: Int, reqHeight: Int): Bitmap? {
            val decoded = decodeSampledUri(context, uri, reqWidth, reqHeight)

            return if (decoded != null) {
                val orientation = BitmapLoader.readExifRotation(context, uri)
                val rotated = Bitmap.createBitmap(decoded, 0, 0, decoded.width, decoded.height, orientation, true)

                if (rotated != decoded) {
                    decoded.recycle()
                }

                rotated
            } else {
                null
            }
        }

        private fun openStream(context: Context, uri: Uri): InputStream? {
            return try {
                context.contentResolver.openInputStream(uri)
            } catch (ex: FileNotFoundException) {
                Sentry.captureException(ex)

                null
            }
        }

        /**
         * Maps a 0..100 percentage to 0..255 with truncation, e.g. 100 gives 255 and 50 gives 127.
         */
        private fun percentToAlpha(percentage: Int) = (percentage * 255f / 100f).toInt()

        /**
         * Decodes the drawable toward a size derived from the action bar height and blurs it with
         * the RenderScript intrinsic at radius 7.5 into a same-sized ARGB_8888 bitmap. The result
         * is set as the view's background, and a null view still does all the decoding and
         * blurring.
         */
        fun blurBackground(backgroundView: ImageView?, drawableResourceId: Int, context: Context) {
            val kRadius = 7.5f
            val kScaleFactor = 30

            val barHeight = context.resources.getDimension(R.dimen.action_bar_height).toInt()
            val barHeight1 = kScaleFactor.percentOfScreenHeight(
                barHeight
            )
            val barHeight2 = kScaleFactor.percentOfScreenHeight(
                barHeight
            )

            val image: Bitmap = decodeSampledResource( context.resources, drawableResourceId, barHeight1, barHeight2)

            val blurredImage = Bitmap.createBitmap(image.width, image.height, Bitmap.Config.ARGB_8888)

            val rs: RenderScript = RenderScript.create(context)
            val theIntrinsic: ScriptIntrinsicBlur = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs))
            val tmpIn: Allocation = Allocation.createFromBitmap(rs, image)
            val tmpOut: Allocation = Allocation.createFromBitmap(rs, blurredImage)

            theIntrinsic.setRadius(kRadius)
            theIntrinsic.setInput(tmpIn)
            theIntrinsic.forEach(tmpOut)
            // The blur writes into the output allocation, and copyTo moves those pixels back into
            // blurredImage, which the drawable then wraps.
            tmpOut.copyTo(blurredImage)

            backgroundView?.setBackground(BitmapDrawable(context.resources, blurredImage))
        }

        fun setBackgroundImages(
            context: Context,
            backgroundResId: Int,
            backgroundOverlayColor: Int,
            overlayColorAlphaPercent: Int,
            backgroundImage: ImageView,
            backgroundOverlayImage: ImageView
        ) {
            // The drawable is loaded only to check its type. Bitmap resources get a blurred
            // background under a visible tinted overlay. Other drawables are shown unchanged in
            // both views, with the overlay hidden.
            val backgroundDrawable = ContextCompat.getDrawable(context, backgroundResId)
            if (backgroundDrawable is BitmapDrawable) {
                blurBackground(backgroundImage, backgroundResId, context)
                val blurColor = colorWithAlpha(context, backgroundOverlayColor, overlayColorAlphaPercent)
                backgroundOverlayImage.setImageDrawable(ColorDrawable(blurColor))
                backgroundOverlayImage.visibility = View.VISIBLE
            } else {
                backgroundImage.setImageResource(backgroundResId)
                backgroundOverlayImage.setImageDrawable(ContextCompat.getDrawable(context, backgroundResId))
                backgroundOverlayImage.visibility = View.INVISIBLE
            }
        }
    }
}
