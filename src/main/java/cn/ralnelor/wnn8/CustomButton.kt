/*
 * AppCompatButton subclass whose onDraw only delegates to the parent, so it draws like
 * AppCompatButton.
 */
package cn.ralnelor.wnn8

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatButton

class CustomButton(context: Context, attrs: AttributeSet?) : AppCompatButton(context, attrs)  {
    override fun onDraw(can: Canvas) {
        super.onDraw(can)
    }
}
