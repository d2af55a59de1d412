/*
 * Grades how closely one bitmap matches a reference bitmap on a scale from 0 to 5. compareSquare
 * and compareRect each scale both images to the sample size from FullscreenActivity.gameConfig and
 * flatten them onto white. They then count the reference's dark channels, blur both images with a
 * radius-1 RenderScript blur, quantize each channel to 13 levels, and count the channels that
 * differ by more than a tolerance. The ratio of differing channels to the dark count is mapped
 * through five config thresholds to the grade. Each compare call replaces firstBitmap and
 * secondBitmap with their scaled versions, so a later call starts from those.
 */
package obnoVia.GameEngine;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

import obnoVia.FullscreenActivity;

public class ImagePairComparer {
    Bitmap firstBitmap;
    Bitmap secondBitmap;
    Bitmap firstBlurred;
    Bitmap secondBlurred;
    Paint paint;
    Context context;
    /**
     * Used as a raw difference counter during a comparison and then overwritten with the 0 to 5
     * grade that is returned.
     */
    int result;

    /**
     * Decodes the reference image from a resource id; inScaled false keeps its stored pixel size
     * instead of scaling it for screen density.
     */
    ImagePairComparer(Bitmap bmp1, Resources resources, int id, Context context){
        firstBitmap = bmp1;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScaled = false;
        secondBitmap = BitmapFactory.decodeResource(resources, id, options);
        paint = new Paint(Paint.DITHER_FLAG);
        this.context = context;
    }

    /**
     * Takes both bitmaps directly; paint stays null here, which Canvas.drawBitmap accepts as
     * default drawing.
     */
    ImagePairComparer(Bitmap bmp1, Bitmap bmp2, String letterId, Context context){
        firstBitmap = bmp1;
        secondBitmap = bmp2;
        this.context = context;
    }

    public int compareSquare(){
        // Both images are squeezed to sampleHeight × sampleHeight so their channels line up one
        // for one.
        firstBitmap = Bitmap.createScaledBitmap(firstBitmap, FullscreenActivity.gameConfig.sampleHeight(), FullscreenActivity.gameConfig.sampleHeight(), true);
        firstBlurred = Bitmap.createBitmap(firstBitmap, 0, 0, FullscreenActivity.gameConfig.sampleHeight(), FullscreenActivity.gameConfig.sampleHeight());
        // Filling with white before drawing turns transparent pixels white, so an empty background
        // reads as light rather than as black channels.
        firstBlurred.eraseColor(Color.WHITE);

        Canvas canvas = new Canvas(firstBlurred);
        canvas.drawBitmap(firstBitmap, 0, 0, paint);

        secondBitmap = Bitmap.createScaledBitmap(secondBitmap, FullscreenActivity.gameConfig.sampleHeight(), FullscreenActivity.gameConfig.sampleHeight(), true);
        secondBlurred = Bitmap.createBitmap(secondBitmap, 0, 0, FullscreenActivity.gameConfig.sampleHeight(), FullscreenActivity.gameConfig.sampleHeight());
        secondBlurred.eraseColor(Color.WHITE);

        Canvas canvas2 = new Canvas(secondBlurred);
        canvas2.drawBitmap(secondBitmap, 0, 0, paint);

        // На деле проверяем вхождение в цветовой диапазон
        short[][][] distributionSecond = quantizeSquare(secondBlurred);
        // Counts reference channels whose quantized level is 1 or lower, which is raw 116 or less:
        // 116 gives round(5.46) - 4 = 1 and |1-9| = 8 counts, while 117 gives 2 and 7 does not.
        // Levels never exceed 8, so the upper side of the test never holds.
        int darkCount = 0;
        for (int i = 0; i < distributionSecond.length; i++) {
            for (int j = 0; j < distributionSecond[0].length; j++) {
                for (int k = 0; k < 3; k++) {
                    if (Math.abs(distributionSecond[i][j][k] - 9) > 7) {
                        darkCount++;
                    }
                }
            }
        }

        //Сворачивание
        RenderScript rs = RenderScript.create(context);

        final Allocation input = Allocation.createFromBitmap(rs, firstBlurred);
        final Allocation output = Allocation.createTyped(rs, input.getType());
        // U8_4 works on four bytes per pixel, matching the ARGB bitmaps handed to
        // createFromBitmap.
        ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));

        script.setRadius(1f);
        script.setInput(input);
        script.forEach(output);

        // Writes the blurred pixels back, so firstBlurred now holds the blurred image rather than
        // the plain copy.
        output.copyTo(firstBlurred);


        // Сворачивание второго
        final Allocation secondInput = Allocation.createFromBitmap(rs, secondBlurred);
        // Borrowing input's type works because both bitmaps have the same sample size.
        final Allocation secondOutput = Allocation.createTyped(rs, input.getType());
        script.setInput(secondInput);
        script.forEach(secondOutput);
        secondOutput.copyTo(secondBlurred);
        // A RenderScript context is created and destroyed on every call, so nothing native
        // outlives the comparison.
        input.destroy();
        output.destroy();
        secondInput.destroy();
        secondOutput.destroy();
        script.destroy();
        rs.destroy();

        short[][][] distributionFirst = quantizeSquare(firstBlurred);
        distributionSecond = quantizeSquare(secondBlurred);
        result = 0;
        for (int i = 0; i < distributionFirst.length; i++) {
            for (int j = 0; j < distributionFirst[0].length; j++) {
                for (int k = 0; k < 3; k++) {
                    // Counts a channel as different when the levels are more than 2 apart, e.g. 5
                    // against 2 counts but 5 against 3 does not.
                    if (Math.abs(distributionFirst[i][j][k] - distributionSecond[i][j][k]) > 2) result++;
                }
            }
        }

        // Folds the dark count to at least half of all channels. Example: sampleHeight 20 gives
        // 1200 channels and a limit of 400/2*3 = 600, so darkCount = 100 becomes 1100. The
        // divisor therefore stays above zero.
        if (darkCount < FullscreenActivity.gameConfig.sampleHeight() * FullscreenActivity.gameConfig.sampleHeight() / 2 * 3) darkCount = 3 * FullscreenActivity.gameConfig.sampleHeight() * FullscreenActivity.gameConfig.sampleHeight() - darkCount;
        float res = (float) result/darkCount;

        // The first threshold that res exceeds picks the grade, so more differences per dark
        // channel give a lower number; if res exceeds none of them, the grade is 5.
        if (res>FullscreenActivity.gameConfig.squareThresholdForResult0()) result = 0;
        else if (res>FullscreenActivity.gameConfig.squareThresholdForResult1()) result = 1;
        else if (res>FullscreenActivity.gameConfig.squareThresholdForResult2()) result = 2;
        else if (res>FullscreenActivity.gameConfig.squareThresholdForResult3()) result = 3;
        else if (res>FullscreenActivity.gameConfig.squareThresholdForResult4()) result = 4;
        else result = 5;
        return result;
    }

    public int compareRect (){
        // Same pipeline on a sampleWidth × sampleHeight grid, with a looser tolerance and no
        // folding of the dark count.
        firstBitmap = Bitmap.createScaledBitmap(firstBitmap, FullscreenActivity.gameConfig.sampleWidth(), FullscreenActivity.gameConfig.sampleHeight(), true);
        firstBlurred = Bitmap.createBitmap(firstBitmap, 0, 0, FullscreenActivity.gameConfig.sampleWidth(), FullscreenActivity.gameConfig.sampleHeight());
        firstBlurred.eraseColor(Color.WHITE);

        Canvas canvas = new Canvas(firstBlurred);
        canvas.drawBitmap(firstBitmap, 0, 0, paint);

        secondBitmap = Bitmap.createScaledBitmap(secondBitmap, FullscreenActivity.gameConfig.sampleWidth(), FullscreenActivity.gameConfig.sampleHeight(), true);
        secondBlurred = Bitmap.createBitmap(secondBitmap, 0, 0, FullscreenActivity.gameConfig.sampleWidth(), FullscreenActivity.gameConfig.sampleHeight());
        secondBlurred.eraseColor(Color.WHITE);

        Canvas canvas2 = new Canvas(secondBlurred);
        canvas2.drawBitmap(secondBitmap, 0, 0, paint);

        // На деле проверяем вхождение в цветовой диапазон
        short[][][] distributionSecond = quantizeRect(secondBlurred);
        int darkCount = 0;
        for (int i = 0; i < distributionSecond.length; i++) {
            for (int j = 0; j < distributionSecond[0].length; j++) {
                for (int k = 0; k < 3; k++) {
                    if (Math.abs(distributionSecond[i][j][k] - 9) > 7) {
                        darkCount++;
                    }
                }
            }
        }

        //Сворачивание
        RenderScript rs = RenderScript.create(context);

        final Allocation input = Allocation.createFromBitmap(rs, firstBlurred);
        final Allocation output = Allocation.createTyped(rs, input.getType());
        ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));

        script.setRadius(1f);
        script.setInput(input);
        script.forEach(output);

        output.copyTo(firstBlurred);


        // Сворачивание второго
        final Allocation secondInput = Allocation.createFromBitmap(rs, secondBlurred);
        final Allocation secondOutput = Allocation.createTyped(rs, input.getType());
        script.setInput(secondInput);
        script.forEach(secondOutput);
        secondOutput.copyTo(secondBlurred);
        input.destroy();
        output.destroy();
        secondInput.destroy();
        secondOutput.destroy();
        script.destroy();
        rs.destroy();

        short[][][] distributionFirst = quantizeRect(firstBlurred);
        distributionSecond = quantizeRect(secondBlurred);
        result = 0;
        for (int i = 0; i < distributionFirst.length; i++) {
            for (int j = 0; j < distributionFirst[0].length; j++) {
                for (int k = 0; k < 3; k++) {
                    // Here the levels must be more than 4 apart, e.g. 6 against 1 counts but 6
                    // against 2 does not.
                    if (Math.abs(distributionFirst[i][j][k] - distributionSecond[i][j][k]) > 4) result++;
                }
            }
        }

        // Here darkCount can be 0: float division then gives Infinity when result > 0, or NaN
        // when result is also 0, and NaN fails every > test and falls through to 5.
        float res = (float) result/darkCount;
        // Uses the rect threshold set, checked in the same first-match order as compareSquare.
        if (res>FullscreenActivity.gameConfig.rectThresholdForResult0()) result = 0;
        else if (res>FullscreenActivity.gameConfig.rectThresholdForResult1()) result = 1;
        else if (res>FullscreenActivity.gameConfig.rectThresholdForResult2()) result = 2;
        else if (res>FullscreenActivity.gameConfig.rectThresholdForResult3()) result = 3;
        else if (res>FullscreenActivity.gameConfig.rectThresholdForResult4()) result = 4;
        else result = 5;
        return result;
    }

    /**
     * Maps each channel from 0..255 onto round(value / 21.25) - 4, giving levels -4..8; e.g. 200
     * gives round(9.41) - 4 = 5. Alpha is read but only RGB is stored, and the array is indexed
     * [x][y] because getPixel takes x first.
     */
    public short[][][] quantizeSquare(Bitmap bitmap){
        short[][][] distribution = new short[FullscreenActivity.gameConfig.sampleHeight()][FullscreenActivity.gameConfig.sampleHeight()][3];
        int[] pixels = new int[4]; // pixels[0] - R; pixels[1]  - G; pixels[2]  - B; pixels[3]  - A
        for (int i = 0; i < FullscreenActivity.gameConfig.sampleHeight(); i++) {
            for (int j = 0; j < FullscreenActivity.gameConfig.sampleHeight(); j++) {
                int pixel = bitmap.getPixel(i, j);
                pixels[3] = (pixel >> 24) & 0xFF;
                pixels[0] = (pixel >> 16) & 0xFF; // R
                pixels[0] = Math.round(pixels[0] /21.25f) - 4;
                pixels[1] = (pixel >> 8) & 0xFF; // G
                pixels[1] = Math.round(pixels[1] / 21.25f) - 4;
                pixels[2] = (pixel) & 0xFF; // B
                pixels[2] = Math.round(pixels[2] / 21.25f) - 4;
                // The pixel at (0, 0) keeps the zeros the array starts with, so in the dark count
                // it always adds 3 channels.
                if (i != 0 || j != 0) {
                    distribution[i][j][0] = (short) pixels[0];
                    distribution[i][j][1] = (short) pixels[1];
                    distribution[i][j][2] = (short) pixels[2];
                }
            }
        }
        return distribution;
    }

    public short[][][] quantizeRect(Bitmap bitmap){
        // The first index runs over sampleWidth as x, so the bitmap must be at least sampleWidth ×
        // sampleHeight or getPixel throws.
        short[][][] distribution = new short[FullscreenActivity.gameConfig.sampleWidth()][FullscreenActivity.gameConfig.sampleHeight()][3];
        int[] pixels = new int[4]; // pixels[0] - R; pixels[1]  - G; pixels[2]  - B; pixels[3]  - A
        for (int i = 0; i < FullscreenActivity.gameConfig.sampleWidth(); i++) {
            for (int j = 0; j < FullscreenActivity.gameConfig.sampleHeight(); j++) {
                int pixel = bitmap.getPixel(i, j);
                pixels[3] = (pixel >> 24) & 0xFF;
                pixels[0] = (pixel >> 16) & 0xFF; // R
                pixels[0] = Math.round(pixels[0] /21.25f) - 4;
                pixels[1] = (pixel >> 8) & 0xFF; // G
                pixels[1] = Math.round(pixels[1] / 21.25f) - 4;
                pixels[2] = (pixel) & 0xFF; // B
                pixels[2] = Math.round(pixels[2] / 21.25f) - 4;
                if (i != 0 || j != 0) {
                    distribution[i][j][0] = (short) pixels[0];
                    distribution[i][j][1] = (short) pixels[1];
                    distribution[i][j][2] = (short) pixels[2];
                }
            }
        }
        return distribution;
    }
}
