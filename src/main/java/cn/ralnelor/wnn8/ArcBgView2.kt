/*
 * Draws a band filled with the theme's primary color whose lower edge is a cubic curve, then a
 * stack of curve strokes under that edge fading from gray toward white as a shadow. onDraw reads
 * the display density into a field, scales the canvas so one unit is one dp, and calls
 * draw_cubic_shadow with the width in dp. draw_cubic_shadow divides by that density field, so it
 * expects onDraw to have set it first.
 */
package cn.ralnelor.wnn8

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View

class ArcBgView2 (context: Context, attrs: AttributeSet) : View(context, attrs) {
    private val mPaint=Paint()
    private var density: Float = 0f
    /**
     * Height in dp of the curve's left end; the right end sits 14 dp higher, and the control
     * points are 50 dp above and below this value.
     */
    var bn=60f

    //卧榻之下岂容他人鼾睡 莽夫血勇而已
    //三晋屏扞而已 蒙尘势利而已
    //四面而有八方客
    //两处而有三地人
    //平面角によれば特、
    //立体角によれば形多様なり
    //境界決するまたなく
    //只得其半外見
    //一向ふ是 凡想
    //南無薬師如来
    //南無薬師如来
    //南無薬師如来

    init {
        mPaint.color=Color.argb(255,230,230,230)
        mPaint.style=Paint.Style.FILL
        mPaint.strokeWidth=4f
        mPaint.isAntiAlias =true
    }


    fun draw_cubic_shadow(w: Float, fill_clr: Int, shadow_clr: Int, nloop: Int, can: Canvas){
        //draw fill rect

        val r0x=0f
        val r0y=0f
        val r1x=w
        val r1y=0f
        val r2x=w
        val r2y=bn-14f
        val r3x=0f
        val r3y=bn

        val rcy1:Float=bn-50
        val rcy2:Float=bn+50
        // Both control points share this x, which is w*5/12 - 10; for w = 360 dp that gives 90*5/3
        // - 10 = 140.
        val rcx=w/4f*5f/3f-10f
        //colors

        val r=Color.red(shadow_clr)
        val g=Color.green(shadow_clr)
        val b=Color.blue(shadow_clr)
        // Integer steps per stroke from the shadow color toward white; for r = 210 and nloop = 22,
        // dr = 45/22 = 2, so the last stroke (i = 22) has red 254.
        val dr=(255-r)/nloop
        val dg=(255-g)/nloop
        val db=(255-b)/nloop
        val path=Path()
        path.moveTo(r3x,r3y)
        path.cubicTo(rcx,rcy1,rcx,rcy2,r2x,r2y)
        path.lineTo(r1x,r1y)
        path.lineTo(r0x,r0y)
        mPaint.setStyle(Paint.Style.FILL)
        mPaint.color=fill_clr
        can.drawPath(path,mPaint)
        mPaint.setStyle(Paint.Style.STROKE)
        for (i in 0..nloop){
            val path=Path()
            // Each stroke moves down by i/density dp, which is i physical pixels on the scaled
            // canvas, so the strokes lie one pixel apart.
            path.moveTo(r3x,r3y+i/density)
            path.cubicTo(rcx,rcy1+i/density,rcx,rcy2+i/density,r2x,r2y+i/density)

            mPaint.color=Color.rgb(i*dr+r,i*dg+g,i*db+b)
            can.drawPath(path,mPaint)
        }


    }



    override fun onDraw(can: Canvas) {
        val resources=context.resources
        // Stored in the field because draw_cubic_shadow uses it for the per-stroke pixel offset.
        density = resources.displayMetrics.density
        val w=width//px
        val h=height
        val w_dp=(w/density).toInt()

            //global config
        var primary_clr=global.get_theme_color(context.theme,androidx.constraintlayout.widget.R.attr.colorPrimary)
        mPaint.strokeWidth=2f
        can.save()
        // After this scale every coordinate is in dp; restore below undoes it.
        can.scale(density,density)

        draw_cubic_shadow(w_dp.toFloat(),primary_clr,Color.rgb(210,210,210),22,can)

        can.restore()


    }


}
