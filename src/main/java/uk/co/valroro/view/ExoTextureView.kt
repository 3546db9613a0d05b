/*
 * Crops video on a TextureView by scaling its transform so the picture keeps its proportions while
 * filling the view. The crop mode picks the scaling pivot and so decides which edge is cut.
 * applyCropMode reads the current width and height, so it needs to run after layout.
 */
package uk.co.valroro.view

import android.content.Context
import android.graphics.Matrix
import android.util.AttributeSet
import android.view.TextureView

class ExoTextureView(context: Context, attrs: AttributeSet) : TextureView(context, attrs) {
    enum class CropMode {
        START,
        END,
        START_END,
    }

    private var videoWidth = 0f
    private var videoHeight = 0f

    fun applyCropMode(videoWidth: Float, videoHeight: Float, cropMode: CropMode) {
        this.videoWidth = videoWidth
        this.videoHeight = videoHeight

        var displayWidth = this.width.toFloat()
        var displayHeight = this.height.toFloat()
        val resizeX: Float
        val resizeY: Float
        val aspectRatioDisplay = displayWidth / displayHeight
        val aspectRatioVideo = videoWidth / videoHeight

        // Example: a 1000x500 view (2.0) and 1600x900 video (about 1.78) give resizeX 1 and
        // resizeY 900/1600 * 2 = 1.125, so the picture overflows vertically.
        if (aspectRatioDisplay > aspectRatioVideo) {
            resizeX = 1f
            resizeY = videoHeight / videoWidth * aspectRatioDisplay
        } else {
            resizeX = aspectRatioVideo / aspectRatioDisplay
            resizeY = 1f
        }

        // The pivot stays fixed while scaling: START pins the right and bottom edges so the start
        // side is cut, END pins the left and top, and START_END centres the crop.
        val pivotPointX = when (cropMode) {
            CropMode.START -> {
                displayWidth
            }

            CropMode.END -> {
                0f
            }

            CropMode.START_END -> {
                displayWidth / 2f
            }

        }

        val pivotPointY = when (cropMode) {
            CropMode.START -> {
                displayHeight
            }

            CropMode.END -> {
                0f
            }

            CropMode.START_END -> {
                displayHeight / 2f
            }

        }

        Matrix().apply {
            setScale(resizeX, resizeY, pivotPointX, pivotPointY)
            setTransform(this)
        }
    }

}
