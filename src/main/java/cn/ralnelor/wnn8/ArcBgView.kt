/*
 * Paints a custom background: onDraw runs draw0, which fills everything above a cubic edge with
 * the theme's colorPrimary. It then strokes that edge again and again as a shadow, with each pass
 * lower and lighter than the one before. Shapes are laid out in dp on a canvas scaled by den, so
 * an offset of 1/den moves a stroke one physical pixel. All helpers share mPaint, so style and
 * colour carry over between calls. The arc helpers turn a start point and a centre into an arc and
 * return its other end, which lets segments chain.
 */
package cn.ralnelor.wnn8

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.graphics.RadialGradient
import android.graphics.RectF
import android.graphics.Shader
import android.util.AttributeSet
import android.util.Log
import android.util.TypedValue
import android.view.View
import java.util.ArrayList
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.atan
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

class ArcBgView(context: Context?, attrs: AttributeSet?) : View(context, attrs) {

    /**
     * Display density, set by draw0 and draw1; it stays 0 until one of them runs, yet the shadow
     * helpers divide by it.
     */
    private var den: Float = 0.0f
    private var mPaint: Paint = Paint()
    /**
     * Baseline y in dp of the curved edge's two ends; the curve's control points sit 50 dp above
     * and 50 dp below it.
     */
    var bn:Float = 55.0f

    init {
        mPaint.setColor(Color.argb(255, 230, 230, 230))
        val clr_shadow = Color.argb(255, 50, 50, 50)
        val clr_bk = Color.argb(5, 100, 100, 100)

        mPaint.setStyle(Paint.Style.FILL)
        mPaint.setStrokeWidth(4.0f)
        mPaint.setAntiAlias(true)
    }

    /**
     * Draws the lower half of the circle centred at (350, 350) with radius 250, shifted down by
     * pos*pos_step; save/restore undoes only the shift, so the new colour stays on mPaint.
     */
    private fun draw_my_arc(canvas: Canvas, clr: Int, pos:Int, pos_step: Float) {
        canvas.save()
        mPaint.setColor(clr)
        canvas.translate(0.0f, pos*pos_step)
        val rf = RectF(100.0f,100.0f,600.0f,600.0f)
        val path = Path()
        path.moveTo(5.0f, 5.0f);
        path.lineTo(100.0f, 100.0f);
        path.moveTo(600.0f,350.0f)
        path.arcTo(rf, 0.0f,180.0f)
        canvas.drawPath(path,mPaint)
        canvas.restore()
    }

    /**
     * A chord from x=a to x=c at height b becomes a centre at ((a+c)/2, b-dy) with sweep
     * 2*atan(|c-a|/dy/2). Example: a=0, c=100 and dy=100 give about 53.13 degrees and an arc from
     * (0, b) to (100, b).
     */
    fun draw_shadowed_arc2(can: Canvas, dy:Float, a: Float, b: Float, c: Float, d: Float, clr:Int, nloop:Int) : PointF {
        val rx_abs = abs(c-a)

        val tan_w2 = rx_abs/dy
        // the sweep spans both halves of the arc, in degrees as draw_arc takes it
        val w = Math.toDegrees((2*atan(tan_w2/2)).toDouble()).toFloat()
        val rx = (a+c)/2
        val ry = b-dy
        return draw_shadowed_arc(can, a,b,rx,ry,w, clr, nloop)
    }

    // draws the arc nloop times, each pass shifted down and lighter, to fake a shadow
    private fun draw_shadowed_arc(can: Canvas, x: Float, y: Float, rx: Float, ry:Float, a: Float, clr:Int, nloop:Int) : PointF {
        Log.d("!!!draw_shadowed_arc(x,y,rx,ry,a, clr, nloop)", "$x,$y,$rx,$ry,$a,${clr.toUInt()},$nloop")
        var res: PointF = PointF(0.0f, 0.0f)

        // Each channel steps (255-channel)/nloop toward white, truncated: red 50 with nloop 22
        // steps by 9 and ends at 239. An nloop of 0 throws on the Int division.
        val r0 = Color.red(clr)
        val g0 = Color.green(clr)
        val b0 = Color.blue(clr)
        val dr = (255-r0)/nloop
        val dg = (255-g0)/nloop
        val db = (255-b0)/nloop

        var i = 0
        while(i < nloop) {
            val ai = PointF(0.0f,0.0f)
            val tmp_res = draw_arc(can, x, y+i*1.0f/den, rx, ry+i*1.0f/den, a, r0+i*dr, g0+i*dg, b0+i*db)
            if(i==0) {
                res=tmp_res
            }
            i++
        }
        return res
    }

    /**
     * Draws a sweep of a degrees on the circle centred at (rx, ry) that passes through (x, y);
     * because abs() drops the signs, (x, y) is taken as lying below and left of the centre. bb0 is
     * the angle of (x, y) measured from straight below the centre. drawArc starts at 90° - (a -
     * bb0), so the clockwise arc ends at (x, y).
     */
    private fun draw_arc(can: Canvas, x: Float, y: Float, rx: Float, ry:Float, a: Float, clr_r: Int, clr_g: Int, clr_b: Int) : PointF {
        val prev_clr = mPaint.getColor()
        mPaint.setColor(Color.rgb(clr_r, clr_g, clr_b))

        var pi: PointF = PointF()

        val dx = abs(rx-x)
        val dy = abs(y-ry)
        Log.d("!!!!!!!!!!", "dx=$dx, dy=$dy")
        val rd = sqrt(dx*dx + dy*dy)
        val cb = dx/dy
        val bb0 = atan(cb)
        var bb = Math.toRadians(a.toDouble()).toFloat() - bb0
        val rect = RectF(rx-rd, ry-rd, rx+rd, ry+rd)
        Log.d("!!!!!!!!!!", "rx=$rx, ry=$ry,bb=$bb,r= $rd")
        can.drawArc(rect, Math.toDegrees(PI/2.0 - bb).toFloat(), a, false, mPaint)
        // The returned point is the arc's starting end, at θ = 90° - bb: (rx + rd·cos θ, ry +
        // rd·sin θ).
        pi.x = (rx+rd*sin(bb.toDouble())).toFloat()
        pi.y = (ry+rd*cos(bb.toDouble())).toFloat()

        mPaint.setColor(prev_clr)
        return pi
    }

    /**
     * Fills the band from the top edge y=0 down to the segment pt–pt2, leaving mPaint set to FILL
     * and fill_clr.
     */
    fun draw_trapezia(pt: PointF, pt2: PointF, can: Canvas, fill_clr: Int) {
        val path : Path = Path()
        path.moveTo(pt.x,0.0f)
        path.lineTo(pt.x,pt.y)
        path.lineTo(pt2.x,pt2.y)
        path.lineTo(pt2.x,0.0f)
        path.close()
        mPaint.setStyle(Paint.Style.FILL)
        mPaint.setColor(fill_clr)
        can.drawPath(path,mPaint)
    }

    /**
     * Chains arcs from (x0, y0), with each centre at the current point plus (drx, dry). Each arc
     * is filled, stroked nloop times in shadow_clr and topped by a band reaching 15 units past its
     * end; its returned point then starts the next arc.
     */
    fun draw_arc_array(aac: ArcArrayConfig, fill_clr: Int, shadow_clr: Int, nloop: Int, can: Canvas) {
        var pi = PointF(aac.x0, aac.y0)
        for(i in aac.cfg_arr) {
            mPaint.setStyle(Paint.Style.FILL)
            var tmp_pi = draw_shadowed_arc(can,pi.x,pi.y,pi.x+i.drx, pi.y+i.dry,i.sweep_angle,fill_clr,1)
            mPaint.setStyle(Paint.Style.STROKE)
            draw_shadowed_arc(can,pi.x,pi.y,pi.x+i.drx, pi.y+i.dry,i.sweep_angle,shadow_clr, nloop)
                draw_trapezia(pi, PointF(tmp_pi.x+15.0f,tmp_pi.y),can, fill_clr)
            pi = tmp_pi
        }
    }

    /**
     * Each ArcConfig2 is a chord from x=a to x=c on baseline b with height dy, handled as in
     * draw_shadowed_arc2. The arc is then filled, shadowed, and topped by a band pushed out by
     * 1/den.
     */
    fun draw_arc_array2(b:Float, aac2: ArrayList<ArcConfig2>, fill_clr: Int, shadow_clr: Int, nloop: Int, can: Canvas) {
        for(i in aac2) {
            val tan_w2 = abs(i.c-i.a)/i.dy
            val w = 2*atan(tan_w2/2)
            val rx = (i.a+i.c)/2
            mPaint.setStyle(Paint.Style.FILL)
            Log.d("!p0!!!!!!!!!!!!!rx =",rx.toString())
            val rd = sqrt(i.dy*i.dy + abs(i.c-i.a)*abs(i.c-i.a))
            mPaint.setStyle(Paint.Style.FILL)
            draw_shadowed_arc(can, i.a,b, rx,b-i.dy,Math.toDegrees(w.toDouble()).toFloat(),fill_clr,1)
            mPaint.setStyle(Paint.Style.STROKE)
            draw_shadowed_arc(can, i.a,b, rx,b-i.dy,Math.toDegrees(w.toDouble()).toFloat(),shadow_clr, nloop)
            draw_trapezia(PointF(i.a, b + 1.0f / den), PointF(i.c + 1.0f / den, b + 1.0f / den), can, fill_clr)
        }
    }

    fun draw_cubic_shadow(w: Float, clr: Int, nloop:Int, can: Canvas) {
        val r0 = Color.red(clr)
        val g0 = Color.green(clr)
        val b0 = Color.blue(clr)
        val dr = (255-r0)/nloop
        val dg = (255-g0)/nloop
        val db = (255-b0)/nloop

        mPaint.setStyle(Paint.Style.STROKE)
        // The range is inclusive, so there are nloop+1 strokes: grey 210 with nloop 22 steps by 2
        // and ends at 254.
        for(i in 0..nloop) {
            val path = Path()
            path.moveTo(0.0f, bn+i/den)
            path.cubicTo(w/6*5/2,bn-50+i/den, w/6*5/2,bn+50+i/den, w,bn+i/den);
            mPaint.setColor(Color.rgb(r0+i*dr,g0+i*dg,b0+i*db))
            can.drawPath(path,mPaint)
        }
    }

    fun draw0(canvas: Canvas) {
        val res = context.getResources()
        den = res.getDisplayMetrics().density
        super.onDraw(canvas)

        val w = this.width
        val h = this.height
        // Truncation can drop up to 1 dp: 1080 px at density 2.625 is 411.43 dp, used as 411, so
        // the shape stops about 1 px short of the right edge.
        val w_in_dp = (w/den).toInt()
        Log.d("!!!w,h!!!!!!!", "$w,$h,width in dp=$w_in_dp")
        val rectF = RectF(1.0f, 1.0f, (w-4).toFloat(),(h-4).toFloat())

        mPaint.setStyle(Paint.Style.STROKE)
        mPaint.setStyle(Paint.Style.FILL)
        mPaint.setStrokeWidth(4.0f)

        val typedValue = TypedValue()
        context.getTheme().resolveAttribute(R.attr.colorPrimary, typedValue, true)
        val color = typedValue.data
        val red = Color.red(color)
        val green = Color.green(color)
        val blue = Color.blue(color)

        mPaint.setStrokeWidth(2.0f)

        // the shapes below are laid out in dp; the canvas is scaled by den before drawing
        val wdp = w_in_dp.toFloat()

        val pi1 = PointF(0.0f, 60.0f)
        val alpha = 2*atan((abs(wdp/3-0.0f)/400.0f)/2)
        Log.d("!!!!!!!!!!!!!!rx,al=", "${(wdp/3+0.0f)/2},${alpha}")
        val ac1 = ArcConfig(wdp/3/2-0,-400.0f, Math.toDegrees(alpha.toDouble()).toFloat());
        val ac2 = ArcConfig(100.0f,-220.0f,55.0f);
        val ac3 = ArcConfig(160.0f,-420.0f,42.0f);
        val ac4 = ArcConfig(120.0f,-300.0f,55.0f);
        val ac5 = ArcConfig(120.0f,-120.0f,95.0f);
        val ac6 = ArcConfig(180.0f,-120.0f,95.0f);

        val a1 = ArrayList<ArcConfig>()
        a1.add(ac1)
        val aac1 = ArcArrayConfig(pi1.x, pi1.y, a1)

        val a2 = ArrayList<ArcConfig2>()
        val w6 = wdp/6.0f
        val ac20 = ArcConfig2(0.0f, w6, 80.0f)
        a2.add(ac20)

        canvas.save()
        canvas.scale(den,den)

        val shadow_clr = Color.rgb(210,210,210)

        val path = Path()
        path.moveTo(0.0f, bn);
        path.cubicTo(w6*5/3,bn-50, w6*5/3,bn+50, wdp,bn);
        path.lineTo(wdp,0.0f)
        path.lineTo(0.0f,0.0f)
        mPaint.setStyle(Paint.Style.FILL)
        mPaint.setColor(color)
        canvas.drawPath(path,mPaint)
        draw_cubic_shadow(wdp, shadow_clr, nloop=22, canvas)

        canvas.restore()
    }

    /**
     * Outlines the view, then fills a 159° wedge from 50° with a mirrored radial gradient centred
     * at (500, 100): white out to 75 px, then red to black by 150 px. The shader stays set on
     * mPaint afterwards.
     */
    fun draw1(can: Canvas) {
        val res = context.getResources()
        den = res.getDisplayMetrics().density
        super.onDraw(can)

        val w = this.width
        val h = this.height
        val w_in_dp = (w/den).toInt()
        Log.d("!!!w,h!!!!!!!", "$w,$h,width in dp=$w_in_dp")
        val rectF = RectF(1.0f, 1.0f, (w-4).toFloat(),(h-4).toFloat())
        mPaint.setStyle(Paint.Style.STROKE)
        can.drawRect(rectF, mPaint)

        mPaint.setStyle(Paint.Style.FILL)
        mPaint.setStrokeWidth(5.0f)

        mPaint.setColor(Color.RED)
        val colors = intArrayOf(
                Color.WHITE, Color.WHITE, Color.RED, Color.BLACK
        )
        val positions = floatArrayOf(0f, 0.5f, 0.51f, 1f)
        val mRadialGradient = RadialGradient(500.0f, 100.0f, 150.0f, colors, positions, Shader.TileMode.MIRROR)
        mPaint.setShader(mRadialGradient)
        val arc = RectF(350.0f, -50.0f,650.0f, 250.0f)
        can.drawArc(arc,50.0f,159.0f,true,mPaint)
    }

    override fun onDraw(canvas: Canvas) {
        draw0(canvas)
    }
}
