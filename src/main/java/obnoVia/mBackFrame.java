/*
 * Paints a faint ruled background behind its children: on every layout pass it sizes a bitmap to
 * the view, draws eight translucent horizontal lines on it and sets that bitmap as the background.
 */
package obnoVia;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class mBackFrame extends FrameLayout {

    Paint gridPaint;
    Bitmap gridBitmap;
    Canvas gridCanvas;

    public mBackFrame(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int width=0, height=0;

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            height = getHeight();
            width = getWidth();
        } else {
            // If the orientation is neither, both stay 0 and no grid is drawn.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                width = getWidth();
                height = getHeight();
            }
        }

        gridPaint = new Paint();
        gridPaint.setAntiAlias(true);
        gridPaint.setColor(0x30000000);
        gridPaint.setStyle(Paint.Style.STROKE);
        gridPaint.setStrokeJoin(Paint.Join.ROUND);
        gridPaint.setStrokeCap(Paint.Cap.ROUND);
        gridPaint.setStrokeWidth(4f);

        // Bitmap.createBitmap rejects a zero size, so in that case the method returns and the
        // previous background stays.
        if (width == 0 || height == 0) return;
        gridBitmap=Bitmap.createBitmap(width,height,Bitmap.Config.ARGB_8888);
        gridCanvas=new Canvas(gridBitmap);

        // Integer division happens before the float conversion: a height of 803 gives d=100, with
        // lines at y=50, 150, … 750, each running from x=15 to width-30.
        float d=height/8;
        for(int i=0;i<8;i++){
            gridCanvas.drawLine(15,i*d+d/2,width-30,i*d+d/2,gridPaint);
        }

        setBackground(new BitmapDrawable(getContext().getResources(),gridBitmap));
    }

}
