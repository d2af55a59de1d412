/*
 * Implements a touch-drawing view where the player traces a letter. Finger moves build a smoothed
 * path, and each finished stroke is drawn into two off-screen bitmaps: a colored one that is
 * shown, and a black one that is graded. Lifting the finger starts a 1.4-second timer, and any new
 * touch-down or move cancels it, so grading runs only after a pause. When the timer finishes, the
 * black bitmap is cropped to the tracked bounding box and compared with a reference image by
 * ImagePairComparer. The rating is then shown and stored in the SQLite table "myTable", and a
 * rating of 3 or more moves to another letter and rebuilds the background. Letter drawables are
 * looked up by name from levelPrefix + levelGroup + letterId, and most settings come from static
 * fields of FullscreenActivity.
 */
package obnoVia.GameEngine;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.vladimir.obnoVia.R;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Random;

import obnoVia.FullscreenActivity;
import obnoVia.GameActivity;
import obnoVia.RateHelper;

public class MyView extends View {

    /**
     * Resource ids found by name in initialize and again after a good rating; getIdentifier
     * returns 0 when no drawable has that name. strokeResId is the image to trace, guidesResId its
     * overlay, and letterResId the reference image used by the comparer outside the level-1
     * base-group case.
     */
    int strokeResId;
    int guidesResId;
    int letterResId;
    /**
     * Holds only the stroke in progress; finishStroke copies it into both buffers and then resets
     * it.
     */
    private Path path;
    private Paint strokePaint;
    private Paint fillPaint;
    /**
     * drawBuffer keeps the colored strokes that onDraw shows, and fillBuffer keeps the same
     * strokes in black for grading; both are recreated in onSizeChanged, so earlier drawing is
     * dropped on a resize.
     */
    private Bitmap drawBuffer;
    private Bitmap fillBuffer;
    private Bitmap croppedBitmap;
    private Bitmap decodedBitmap;
    private Canvas drawCanvas;
    private Canvas fillCanvas;
    private ImagePairComparer comparer;
    /**
     * Bounding box of the touch points since the last grading; the value 0 marks a bound as not
     * yet set, and onFinish resets all four to 0.
     */
    float minX;
    float maxX;
    float minY;
    float maxY;
    private float lastX;
    private float lastY;
    /**
     * Becomes 0.7 when smallerSize is on and 1 otherwise; it is assigned in buildBackground before
     * being used there.
     */
    private float scale = 1f;
    FrameLayout parentFrame;
    FrameLayout frame;
    /**
     * database and cursor are shared by initialize, the timer's onFinish and chooseLetterId; each
     * of them opens the database again, and chooseLetterId and onFinish close it afterward.
     */
    SQLiteDatabase database;

    Cursor cursor;

    /**
     * Decimal text of the current letter number, passed to Integer.parseInt elsewhere; it stays
     * null until initialize assigns it, and chooseLetterId reads null as -1.
     */
    String letterId;

    public MyView(Context context, AttributeSet attrs){
        super(context, attrs);
        initialize();
    }

    /**
     * Chooses one of five named brush colors with equal odds; b_random is not among them, because
     * its argb is used elsewhere as the marker for random mode.
     */
    private void pickRandomColor(){
        switch (new Random().nextInt(5)) {
            case 0:
                strokePaint.setColor(FullscreenActivity.BrushColor.b_black.argb);
                break;
            case 1:
                strokePaint.setColor(FullscreenActivity.BrushColor.b_red.argb);
                break;
            case 2:
                strokePaint.setColor(FullscreenActivity.BrushColor.b_green.argb);
                break;
            case 3:
                strokePaint.setColor(FullscreenActivity.BrushColor.b_blue.argb);
                break;
            case 4:
                strokePaint.setColor(FullscreenActivity.BrushColor.b_voilet.argb);
                break;
        }
    }

    /**
     * Adds a quadratic segment whose control point is the previous accepted point and whose end is
     * the midpoint to the new point, which smooths the line. Moves under 4 pixels on both axes are
     * ignored, and lastX/lastY stay put, so small moves add up until one crosses the limit.
     * Example: last (100,100) and touch (102,103) is skipped; then (103,105) has height 5 and
     * gives quadTo(100,100, 101.5,102.5).
     */
    private void extendStroke(float x, float y) {
        float width = Math.abs(x - lastX);
        float height = Math.abs(y - lastY);
        // make sure user has moved at least some minimum amount from last stroke
        if (width >= 4 || height >= 4) {
            path.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
            lastX = x;
            lastY = y;
        }
    }

    private void startStroke(float x, float y) {
        path.reset();
        path.moveTo(x, y);
        lastX = x;
        lastY = y;
    }

    /**
     * lineTo closes the gap from the last midpoint to the last accepted point. The stroke is drawn
     * with separate paints, so the brush color shown never affects the black grading copy.
     */
    private void finishStroke() {
        path.lineTo(lastX, lastY);
        // draw to the canvas:
        drawCanvas.drawPath(path, strokePaint);
        fillCanvas.drawPath(path, fillPaint);
        path.reset();
    }

    /**
     * Builds a transparent width×height bitmap with the letter image scaled into it: 80% of the
     * limiting side in portrait and 85% in landscape, times scale. It also sets both paints'
     * stroke width to levelSize times the same factor as the image, so the finger line keeps the
     * letter's proportions.
     */
    public Drawable buildBackground(int width, int height, int strokeId, int guidesId) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // Turning off inScaled keeps decoded resources at their file pixel size rather than
        // density-scaled, so the stroke-width ratios below compare against the image's own size.
        options.inScaled = false;
        Bitmap backgroundBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Bitmap source;
        //если включены контуры, уровень не второй и группа совпадает с базовой - накладываем направляющие
        if ((FullscreenActivity.guidesEnabled)
                && (FullscreenActivity.level != 2)
                && (FullscreenActivity.gameConfig.getBaseGroup().equals(FullscreenActivity.levelGroup))){
            Bitmap source_ = BitmapFactory.decodeResource(getResources(), strokeId, options);
            source = Bitmap.createBitmap(source_.getWidth(), source_.getHeight(), source_.getConfig());
            Canvas canvas = new Canvas(source);
            Rect sourceRect = new Rect(0, 0, source_.getWidth(), source_.getHeight());
            Rect destRect = new Rect(0, 0, source.getWidth(), source.getHeight());
            canvas.drawBitmap(source_, sourceRect, destRect, null);
            canvas.drawBitmap(BitmapFactory.decodeResource(getResources(), guidesId, options),
                    new Rect(0, 0, source_.getWidth(), source_.getHeight()),
                    new Rect(0, 0, source.getWidth(), source.getHeight()), null);
        }
        else {
            source = BitmapFactory.decodeResource(getResources(), strokeId, options);
        }
        int sourceWidth;
        int sourceHeight;
        // In the layout editor, fixed 600x800 reference sizes stand in for the image size in the
        // stroke-width ratio.
        if (!this.isInEditMode()) {
            sourceWidth = source.getWidth();
            sourceHeight = source.getHeight();
        }
        else {
            sourceWidth = 600;
            sourceHeight = 800;
        }
        scale = (FullscreenActivity.smallerSize) ? 0.7f : 1f;
        // The smaller of the height and width ratios decides which side is scaled to fill, with
        // the aspect ratio kept. Example: portrait, view 1000x1600, image 500x500, scale 1:
        // 500/1600=0.3125 < 0.5, so width limits, the image becomes 800x800, and the stroke width
        // is levelSize*800/500 truncated to int.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
            if (source.getHeight()/(float)height < source.getWidth()/(float)width) {
                source = Bitmap.createScaledBitmap(source, (int) (0.8 * scale * width),
                        (int) (0.8 * scale * width * (double) source.getHeight() / (double) source.getWidth()), false
                );
                strokePaint.setStrokeWidth((int)((FullscreenActivity.levelSize) * source.getWidth()/sourceWidth));
                fillPaint.setStrokeWidth((int) ((FullscreenActivity.levelSize) * source.getWidth() / sourceWidth));
            }
            else{
                source = Bitmap.createScaledBitmap(source, (int) (0.8 * scale * (double)height * (double) source.getWidth() / (double) source.getHeight()),
                        (int) (0.8 * scale * height), false
                );
                strokePaint.setStrokeWidth((int) ((FullscreenActivity.levelSize) * source.getHeight() / sourceHeight));
                fillPaint.setStrokeWidth((int) ((FullscreenActivity.levelSize) * source.getHeight() / sourceHeight));
            }

        }
        else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
            if (source.getHeight()/(float)height < source.getWidth()/(float)width) {
                source = Bitmap.createScaledBitmap(source, (int) (0.85 * scale * width),
                        (int) (0.85 * scale * width * (double) source.getHeight() / (double) source.getWidth()), false
                );
                strokePaint.setStrokeWidth((int) ((FullscreenActivity.levelSize) * source.getWidth() / sourceWidth));
                fillPaint.setStrokeWidth((int) ((FullscreenActivity.levelSize) * source.getWidth() / sourceWidth));
            }
            else{
                source = Bitmap.createScaledBitmap(source, (int) (0.85 * scale * (double)height * (double) source.getWidth() / (double) source.getHeight()),
                        (int) (0.85 * scale * height), false
                );
                strokePaint.setStrokeWidth((int) ((FullscreenActivity.levelSize) * source.getHeight() / sourceHeight));
                fillPaint.setStrokeWidth((int) ((FullscreenActivity.levelSize) * source.getHeight() / sourceHeight));
            }
        }
        // From here on, width and height mean the scaled image size, not the view size passed in.
        width = source.getWidth();
        height = source.getHeight();
        Rect sourceRect2 = new Rect(0,0, width, height);
        Rect destRect2;
        Canvas canvas2 = new Canvas(backgroundBitmap);
        // Tall or square images are centered across and placed 10% down from the top; wide images
        // are placed 10% in from the left and centered down. Example: canvas 1000x1600 and image
        // 800x800 gives the rect 100,160,900,960.
        if (source.getHeight() >= source.getWidth()) {
            destRect2 = new Rect(
                    (canvas2.getWidth()-width)/2,
                    (int)(canvas2.getHeight()*0.1),
                    (canvas2.getWidth()-width)/2 + width,
                    (int)(canvas2.getHeight()*0.1) + height
            );
        }
        else {
            destRect2 = new Rect(
                    (int)(canvas2.getWidth()*0.1),
                    (canvas2.getHeight()-height)/2,
                    (int)(canvas2.getWidth()*0.1) + width,
                    (canvas2.getHeight()-height)/2  + height
            );
        }
        // Recenters the image vertically using the view's own getHeight instead of the height
        // argument, keeping the rect's height. Example: getHeight 1600 and image height 560 gives
        // top 520 and bottom 1080.
        if (FullscreenActivity.smallerSize){
            int difference = destRect2.bottom - destRect2.top;
            destRect2.bottom = this.getHeight() - (this.getHeight() - difference)/2;
            destRect2.top = (this.getHeight() - difference)/2;
        }
        canvas2.drawBitmap(source, sourceRect2, destRect2, null);
        return new BitmapDrawable(getResources(), backgroundBitmap);
    }

    /**
     * Draws eight translucent black horizontal lines, each 4 px wide and starting 10 px from the
     * left, at the vertical centers of eight equal bands. height/8 is integer division, so height
     * 1600 gives a step of 200 and lines at 100, 300, ..., 1500.
     */
    public Drawable buildGridBackground(int width, int height){
        Paint gridPaint = new Paint();
        gridPaint.setAntiAlias(true);
        gridPaint.setColor(0x30000000);
        gridPaint.setStyle(Paint.Style.STROKE);
        gridPaint.setStrokeJoin(Paint.Join.ROUND);
        gridPaint.setStrokeCap(Paint.Cap.ROUND);
        gridPaint.setStrokeWidth(4);
        Bitmap gridBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(gridBitmap);
        float step = height/8;
        canvas.drawBitmap(gridBitmap, 0, 0, gridPaint);
        for (int n = 0; n < 8; n++){
            float lineY = n * step + step / 2;
            canvas.drawLine(10, lineY, width, lineY, gridPaint);
        }
        return new BitmapDrawable(gridBitmap);
    }

    /**
     * Runs from the constructor. It needs FullscreenActivity.dbHelper, gameConfig, the level
     * fields and soundPool to be ready before the view is inflated. It sets up both paints, picks
     * the first letter, looks up its drawables, plays its sound and creates the grading timer.
     */
    void initialize(){
        database = FullscreenActivity.dbHelper.getWritableDatabase();
        strokePaint = new Paint();
        fillPaint = new Paint();
        path = new Path();
        strokePaint.setAntiAlias(true);
        strokePaint.setDither(true);
        // When brushColor equals b_random's argb, a random color is drawn now and again for each
        // new letter in onFinish.
        if (FullscreenActivity.brushColor != FullscreenActivity.BrushColor.b_random.argb) {
            strokePaint.setColor(FullscreenActivity.brushColor);
        } else {
           pickRandomColor();
        }
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setStrokeWidth(FullscreenActivity.levelSize);

        fillPaint.setAntiAlias(true);
        fillPaint.setDither(true);
        // The grading paint is always black, whatever brush color is chosen.
        fillPaint.setColor(Color.BLACK);
        fillPaint.setStyle(Paint.Style.STROKE);
        fillPaint.setStrokeJoin(Paint.Join.ROUND);
        fillPaint.setStrokeCap(Paint.Cap.ROUND);
        fillPaint.setStrokeWidth(FullscreenActivity.levelSize);

        // In the layout editor, 5 is passed in place of levelCount.
        letterId = chooseLetterId((!isInEditMode()) ? FullscreenActivity.levelCount : 5);

        // If no tracing drawable exists for the chosen letter, the code falls back to letter "0"
        // so that all three lookups below use the same id.
        if (getContext().getResources().getIdentifier(
                FullscreenActivity.levelPrefix + FullscreenActivity.levelGroup + "letstroke" + letterId,
                "drawable",
                getContext().getPackageName()) == 0) {
            letterId = "0";
        }

        strokeResId = getContext().getResources().getIdentifier(
                FullscreenActivity.levelPrefix + FullscreenActivity.levelGroup + "letstroke" + letterId,
                "drawable",
                getContext().getPackageName());

        guidesResId = getContext().getResources().getIdentifier(
                FullscreenActivity.levelPrefix + FullscreenActivity.levelGroup + "letstroke" + letterId + "guides",
                "drawable",
                getContext().getPackageName());

        letterResId =  getContext().getResources().getIdentifier(
                FullscreenActivity.levelPrefix + FullscreenActivity.levelGroup + "let" + letterId,
                "drawable",
                getContext().getPackageName());

        // The sound plays only in the base group, at level 1 or 2, with sound enabled and a sound
        // index other than -1. The SoundPool.play arguments are left and right volume 1, priority
        // 1, no loop and normal rate.
        if (FullscreenActivity.levelGroup.equals(FullscreenActivity.gameConfig.getBaseGroup())){
            int currentSoundIndex = FullscreenActivity.gameConfig.getSoundIndex(Integer.parseInt(letterId));
            if (currentSoundIndex != -1  && FullscreenActivity.soundEnabled && FullscreenActivity.level == 1){
                FullscreenActivity.soundPool.play(FullscreenActivity.lvl1SoundIds[currentSoundIndex],
                        1, 1, 1, 0, 1f);
            } else if (currentSoundIndex != -1  && FullscreenActivity.soundEnabled && FullscreenActivity.level == 2){
                FullscreenActivity.soundPool.play(FullscreenActivity.lvl2SoundIds[currentSoundIndex],
                        1, 1, 1, 0, 1f);
            }
        }

        //создание таймера последней|заключительной фазы рисования
        countdown = new CountDownTimer(1400, 200) {

            public void onTick(long millisUntilFinished) {}

            public void onFinish() {
                //размеры контура
                float strokeWidth = strokePaint.getStrokeWidth();
                //максимумы и минимумумы при отрисовке
                if (minX < 0){minX = 0;}
                if (minY < 0){minY = 0;}
                // Crops fillBuffer to the bounding box. The left and top are padded by half the
                // stroke width and the size by a full stroke width; if that runs past the right or
                // bottom edge, the size becomes edge minus min. Example: minX 100, maxX 400,
                // stroke 20, width 1000 gives x 90 and width 320.
                croppedBitmap = Bitmap.createBitmap(
                        fillBuffer,
                        (int)(minX - strokeWidth/2) < 0 ? 0 : (int)(minX - strokeWidth/2),
                        (int)(minY - strokeWidth/2) < 0 ? 0 : (int)(minY - strokeWidth/2),
                        (int)(maxX + strokeWidth) > drawBuffer.getWidth()  ? (int)(drawBuffer.getWidth()  - minX) : (int)(maxX - minX + strokeWidth),
                        (int)(maxY + strokeWidth) > drawBuffer.getHeight() ? (int)(drawBuffer.getHeight() - minY) : (int)(maxY - minY + strokeWidth)
                );

                //метод для сравнения битмапов - достаём оригинал
                if (FullscreenActivity.level == 1 && FullscreenActivity.gameConfig.getBaseGroup().equals(FullscreenActivity.levelGroup)){
                    String str = "";

                    try {
                        InputStream resourceAsStream = MyView.this.getContext().getResources().getAssets().open(FullscreenActivity.levelPrefix + FullscreenActivity.levelGroup + "let" + letterId + ".bei", AssetManager.ACCESS_BUFFER);
                        InputStreamReader inputStreamReader = new InputStreamReader(resourceAsStream);
                        str = new BufferedReader(inputStreamReader).readLine();
                        inputStreamReader.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                    byte[] bytes = Base64.decode(str, Base64.DEFAULT);
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    decodedBitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
                    comparer = new ImagePairComparer(croppedBitmap, decodedBitmap, letterId, MyView.this.getContext());
                } else {
                    comparer = new ImagePairComparer(croppedBitmap, MyView.this.getResources(),
                            letterResId, MyView.this.getContext());
                }

                //получение рейтинга
                int ratingResult = 0;
                // Level 1 grades with compareSquare and level 2 with compareRect; any other level
                // keeps a rating of 0.
                if (FullscreenActivity.level == 1){
                    ratingResult = comparer.compareSquare();
                } else if (FullscreenActivity.level == 2){
                    ratingResult = comparer.compareRect();
                }

                //показ рейтинга
                int rateToSave = 0;
                // Ratings 0 to 4 each show their own image and, while score is under 99, add that
                // many BouncingScoreView to parentFrame. Any other value is shown and saved as 5
                // and adds five of them.
                if (ratingResult == 0) {
                    GameActivity.imageRate.setBackground(getResources().getDrawable(R.drawable.rate0));
                    rateToSave = 0;
                }
                else if (ratingResult == 1) {
                    GameActivity.imageRate.setBackground(getResources().getDrawable(R.drawable.rate1));
                    rateToSave = 1;
                    if (FullscreenActivity.score < 99){
                        for (int i = 0; i < 1; i++) {
                            parentFrame.addView(new BouncingScoreView(MyView.this.getContext()));
                        }
                    }
                }
                else if (ratingResult == 2){
                    GameActivity.imageRate.setBackground(getResources().getDrawable(R.drawable.rate2));
                    rateToSave = 2;
                    if (FullscreenActivity.score < 99){
                        for (int i = 0; i < 2; i++){
                            parentFrame.addView(new BouncingScoreView(MyView.this.getContext()));
                        }
                    }
                }
                else if (ratingResult == 3){
                    GameActivity.imageRate.setBackground(getResources().getDrawable(R.drawable.rate3));
                    rateToSave = 3;
                    if (FullscreenActivity.score < 99){
                        for (int i = 0; i < 3; i++){
                            parentFrame.addView(new BouncingScoreView(MyView.this.getContext()));
                        }
                    }
                }
                else if (ratingResult == 4) {
                    GameActivity.imageRate.setBackground(getResources().getDrawable(R.drawable.rate4));
                    rateToSave = 4;
                    if (FullscreenActivity.score < 99){
                        for (int i = 0; i < 4; i++){
                            parentFrame.addView(new BouncingScoreView(MyView.this.getContext()));
                        }
                    }
                }
                else {
                    GameActivity.imageRate.setBackground(getResources().getDrawable(R.drawable.rate5));
                    rateToSave = 5;
                    if (FullscreenActivity.score < 99){
                        for (int i = 0; i < 5; i++){
                            parentFrame.addView(new BouncingScoreView(MyView.this.getContext()));
                        }
                    }
                }

                //очистка холстов
                drawCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                fillCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                invalidate();

                //сброс значений для создания нового прямоугольника
                minX = 0; maxX = 0;
                minY = 0; maxY = 0;

                //рейтинг открыт
                ContentValues contentValues = new ContentValues();
                contentValues.put("id", FullscreenActivity.levelPrefix + FullscreenActivity.levelGroup + letterId);
                contentValues.put("rate", rateToSave);
                contentValues.put("isOpen", 1);
                contentValues.put("isActive", 1);
                database = FullscreenActivity.dbHelper.getWritableDatabase();
                // Scans every row for this id and writes only when the new rating is at least the
                // stored one, so a lower score never replaces a better one. If no row matches, the
                // values are inserted; CONFLICT_REPLACE replaces any row that conflicts on a
                // unique constraint.
                cursor = database.query("myTable", null, null, null, null, null, null);
                boolean rowFound = false;
                if (cursor.moveToFirst()) {
                    int nameColIndex = cursor.getColumnIndex("id");
                    int ratingColIndex = cursor.getColumnIndex("rate");
                    String letterIdComplete = FullscreenActivity.levelPrefix + FullscreenActivity.levelGroup + letterId;
                    do {
                        if (cursor.getString(nameColIndex).equals(letterIdComplete)){
                            if (rateToSave >= cursor.getInt(ratingColIndex)){
                                database.insertWithOnConflict("myTable", null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
                            }
                            rowFound = true;
                        }
                    } while (cursor.moveToNext());
                }
                cursor.close();
                if (!rowFound) database.insertWithOnConflict("myTable", null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
                database.close();

                //выбор следующей буквы
                if (ratingResult >= 3){
                    letterId = chooseLetterId(FullscreenActivity.levelCount);

                    //защита от ошибок в файловой системе
                    if (getContext().getResources().getIdentifier(
                            FullscreenActivity.levelPrefix + FullscreenActivity.levelGroup + "letstroke" + letterId,
                            "drawable",
                            getContext().getPackageName()) == 0) {
                        letterId = "0";
                    }

                    strokeResId = getContext().getResources().getIdentifier(
                            FullscreenActivity.levelPrefix + FullscreenActivity.levelGroup + "letstroke" + letterId,
                            "drawable",
                            getContext().getPackageName());

                    guidesResId = getContext().getResources().getIdentifier(
                            FullscreenActivity.levelPrefix + FullscreenActivity.levelGroup + "letstroke" + letterId + "guides",
                            "drawable",
                            getContext().getPackageName());

                    letterResId =  getContext().getResources().getIdentifier(
                            FullscreenActivity.levelPrefix + FullscreenActivity.levelGroup + "let" + letterId,
                            "drawable",
                            getContext().getPackageName());

                    // The background is rebuilt at the view's current size with the new letter's
                    // images, which also resets the paints' stroke widths.
                    frame.setBackground(buildBackground(getWidth(),
                            getHeight(), strokeResId, guidesResId));

                    if (FullscreenActivity.levelGroup.equals(FullscreenActivity.gameConfig.getBaseGroup())){
                        int currentSoundIndex = FullscreenActivity.gameConfig.getSoundIndex(Integer.parseInt(letterId));
                        if (currentSoundIndex != -1  && FullscreenActivity.soundEnabled && FullscreenActivity.level == 1){
                            FullscreenActivity.soundPool.play(FullscreenActivity.lvl1SoundIds[currentSoundIndex],
                                    1, 1, 1, 0, 1f);
                        } else if (currentSoundIndex != -1  && FullscreenActivity.soundEnabled && FullscreenActivity.level == 2){
                            FullscreenActivity.soundPool.play(FullscreenActivity.lvl2SoundIds[currentSoundIndex],
                                    1, 1, 1, 0, 1f);
                        }
                    }
                    if (FullscreenActivity.brushColor == FullscreenActivity.BrushColor.b_random.argb) {
                        pickRandomColor();
                    }

                    // On API 21 and up the review request can repeat on later top ratings. Older
                    // versions show the dialog once and then clear rateDialogDue.
                    if (ratingResult > 4 && FullscreenActivity.rateDialogDue) {
                        if (Build.VERSION.SDK_INT >= 21){
                            RateHelper.requestReview(MyView.this.getContext());
                        }
                        else {
                            RateHelper.showRateDialog(MyView.this.getContext());
                            FullscreenActivity.rateDialogDue = false;
                        }
                    }
                }
            }
        };
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // draw the drawBuffer bitmap that has all previous user touch strokes on it
        canvas.drawBitmap( drawBuffer, 0, 0, strokePaint);
        // draw pending partial stroke not saved in drawBuffer yet
        canvas.drawPath( path, strokePaint);
    }

    /**
     * Allocates both buffers at the new size. The parent and grandparent must be FrameLayouts: the
     * grandparent gets the line grid and the parent gets the letter image. parentFrame is kept for
     * adding BouncingScoreView.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // your Canvas will draw onto the defined Bitmap
        drawBuffer = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        fillBuffer = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        drawCanvas = new Canvas(drawBuffer);
        fillCanvas = new Canvas(fillBuffer);

        //in edit mode show a sample letter
        if (!this.isInEditMode()) {

            frame = (FrameLayout) getParent();

            FrameLayout parent = (FrameLayout) frame.getParent();

            parent.setBackground(
                    buildGridBackground(
                            parent.getWidth(),
                            parent.getHeight()
                    )
            );
            frame.setBackground(buildBackground(w, h, strokeResId, guidesResId));
        }
        else {
            FrameLayout editFrame = (FrameLayout) getParent();
            editFrame.setBackground(buildBackground(w, h, R.drawable.deletstroke10, R.drawable.deletstroke10guides));
        }
        parentFrame = (FrameLayout)getParent();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();

        // DOWN and MOVE reach countdown.cancel() after the switch, putting grading off while
        // drawing goes on. UP starts the timer, and other actions return without touching it.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                //touch started
                startStroke(x,y);
                invalidate();
                // Only a bound still at 0 is seeded, so the first touch-down after a reset starts
                // the box and later strokes leave it alone.
                if (minX == 0){minX = x;}
                if (maxX == 0){maxX = x;}
                if (minY == 0){minY = y;}
                if (maxY == 0){maxY = y;}
                break;

            case MotionEvent.ACTION_MOVE:
                //drawing
                extendStroke(x, y);
                invalidate(); // redraw
                // Bounds use every raw move point, including those extendStroke skips as too
                // small.
                if (x<minX) {minX = x;}
                if (x>maxX) {maxX = x;}
                if (y<minY) {minY = y;}
                if (y>maxY) {maxY = y;}
                break;

            case MotionEvent.ACTION_UP:
                //end of motion
                finishStroke();
                invalidate();
                countdown.start();
                return true;

            default:
                return true;
        }
        countdown.cancel();
        return true;
    }

    /**
     * Returns the next letter id, other than the current one, whose full row id has isActive 1.
     * Random mode picks uniformly in [0, totalLevels). Sequential mode counts up and wraps back to
     * 0. After 501 tries it returns the current letterId unchanged.
     */
    public String chooseLetterId(int totalLevels){
        String candidateId = new String();
        database = FullscreenActivity.dbHelper.getReadableDatabase();
        cursor = database.query("myTable", null, null, null, null, null, null);
        boolean searching = true;
        int i = 0;
        // Sequential mode starts from the current number, or from -1 when no letter is set yet, so
        // the first step gives 0.
        int c = (letterId == null) ? -1 : Integer.parseInt(letterId);
        while(searching){
            if (FullscreenActivity.randomLetters) {
                c = new Random().nextInt(totalLevels);
            }
            else {
                // Sequential mode wraps only after c reaches levelCount, so levelCount itself is
                // tried. Example: levelCount 5 and current "4" tries 5, then 0, 1 and so on.
                // Random mode draws from totalLevels instead.
                if (c >= FullscreenActivity.levelCount){
                    c = 0;
                }
                else {
                    c++;
                }
            }

            candidateId = c + "";
            // Each try rescans the whole cursor. A candidate is accepted only if a row has its
            // full id with isActive 1 and it is not the current letter, so letters with no row are
            // never chosen.
            if (cursor.moveToFirst()) {
                int nameColIndex = cursor.getColumnIndex("id");
                int activeColIndex = cursor.getColumnIndex("isActive");
                String letterIdComplete = FullscreenActivity.levelPrefix + FullscreenActivity.levelGroup + candidateId;
                do {
                    if (cursor.getString(nameColIndex).equals(letterIdComplete) &&
                            cursor.getInt(activeColIndex) == 1 &&
                            !candidateId.equals(letterId)) {
                        searching = false;
                    }
                } while (cursor.moveToNext());
            }
            i++;
            if (i>500) {
                searching = false;
                candidateId = letterId; //на случай если что-то пошло не так
            }
        }
        // Closing the database here is why onFinish calls getWritableDatabase again before its own
        // query.
        cursor.close();
        database.close();
        return candidateId;
    }

    /**
     * Created in initialize from the constructor; onTouchEvent calls it on every DOWN, MOVE and
     * UP.
     */
    CountDownTimer countdown;
}
