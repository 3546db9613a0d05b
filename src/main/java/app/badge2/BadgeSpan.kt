/*
 * Draws a badge in place of its text range: a rounded rectangle in the background colour, an
 * optional picture at its left, then the text in bold. getSize and drawBackground both take their
 * width from measureWidth, which adds padding and the icon's scaled width to the text width. The
 * badge's bottom edge sits on the line's bottom; draw ignores its top, y and paint arguments.
 */
package app.badge2

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Picture
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Typeface
import android.text.TextPaint
import android.text.style.ReplacementSpan

class BadgeSpan(
    private val iconSize: Float,
    private val textSize: Float,
    private val backgroundColor: Int,
    private val padding: Float,
    private val textColor: Int,
    private val picture: Picture? = null,
) : ReplacementSpan() {

    private val textPaint: TextPaint = TextPaint().apply {
        textSize = this@BadgeSpan.textSize
        typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
        color = textColor
    }

    private val backgroundPaint: Paint = Paint().apply {
        textSize = this@BadgeSpan.textSize
        color = backgroundColor
    }

    private fun drawBackground(
        text: CharSequence,
        start: Int,
        end: Int,
        x: Float,
        bottom: Int,
        canvas: Canvas
    ): RectF {
        val width = measureWidth(backgroundPaint, text, start, end)
        // Height is the text size plus padding above and below, and the corners are rounded by a
        // quarter of that height.
        val height = textSize + padding * 2

        val bitmapRect = RectF(
            x,
            bottom - height,
            x + width,
            bottom.toFloat()
        )
        canvas.drawRoundRect(
            bitmapRect, height / 4, height / 4,
            backgroundPaint
        )

        return bitmapRect
    }

    private fun drawIcon(
        picture: Picture,
        bitmapRect: RectF,
        x: Float,
        canvas: Canvas
    ): Pair<Int, Float> {
        // Scales the icon to iconSize tall, keeping its aspect ratio: a picture 32 wide and 16
        // high at iconSize 16 is drawn 32 wide.
        val width = iconSize / picture.height * picture.width

        val iconRect = RectF(
            x + padding,
            bitmapRect.bottom - padding - iconSize,
            x + padding + width,
            bitmapRect.bottom - padding
        )

        val dest = Rect()
        iconRect.roundOut(dest)
        canvas.drawPicture(picture, dest)

        // draw adds the first value, the truncated padding, to the text's x as a gap after the
        // icon; the second value is the icon width.
        return Pair(padding.toInt(), width)
    }

    private fun drawText(
        text: CharSequence,
        start: Int,
        end: Int,
        bitmapRect: RectF,
        canvas: Canvas,
        x: Float,
        currentIconOffset: Float,
        currentIconVerticalOffset: Int
    ) {
        val s = text.subSequence(start, end).toString()

        // A blank name, such as the single space used for nameless badges, draws no text.
        if (s.isBlank())
            return

        val fontMetrics = Paint.FontMetrics()
        textPaint.getFontMetrics(fontMetrics)
        val textHeight = fontMetrics.bottom - fontMetrics.top

        // The baseline is the rectangle's top plus the font's bottom-minus-top height; if those
        // metrics span 35 px, it lies 35 px below the top.
        canvas.drawText(
            text,
            start,
            end,
            x + padding + currentIconOffset + currentIconVerticalOffset,
            bitmapRect.bottom - (bitmapRect.height() - textHeight),
            textPaint
        )
    }

    private fun measureWidth(paint: Paint, text: CharSequence, start: Int, end: Int): Int {
        val iconOffset =
            if (picture == null) 0f else iconSize / picture.height * picture.width + padding.toInt()

        val s = text.subSequence(start, end).toString()
        return if (s.isBlank())
            padding.toInt() + iconOffset.toInt()
        else
            padding.toInt() + iconOffset.toInt() + padding.toInt() + paint.measureText(
                text, start, end
            ).toInt() + padding.toInt()
    }

    override fun draw(
        canvas: Canvas, text: CharSequence, start: Int, end: Int, x: Float,
        top: Int, y: Int, bottom: Int, paint: Paint
    ) {
        val bitmapRect = drawBackground(text, start, end, x, bottom, canvas)

        val result = if (picture != null)
            drawIcon(picture, bitmapRect, x, canvas)
        else
            Pair(0, 0f)

        drawText(
            text,
            start,
            end,
            bitmapRect,
            canvas,
            x,
            result.second,
            result.first
        )
    }

    override fun getSize(
        paint: Paint,
        text: CharSequence,
        start: Int,
        end: Int,
        fm: Paint.FontMetricsInt?
    ): Int {
        // Setting the layout paint's text size makes the measured width use the badge's own text
        // size rather than that of the surrounding text.
        paint.textSize = textSize
        return measureWidth(paint, text, start, end)
    }
}
