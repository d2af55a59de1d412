/*
 * Shows one square tile for each entry in a level's statistics grid, using static game state
 * (level, group, prefix, score, database helper, preferences) held by other activities. Binding a
 * tile decodes its picture at reduced size, sizes the cell from the screen width, reads the tile's
 * row from table myTable and sets the rate icon, alpha and background from that row. Clicking a
 * picture either buys a closed tile for 20 points or toggles an open tile between active and
 * inactive, writing the row back. After each click activeTileCount is reset and the whole list is
 * rebound, so binding recounts the active tiles that the next click checks.
 */
package obnoVia.stats;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.vladimir.obnoVia.R;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import static obnoVia.FullscreenActivity.dbHelper;
import static obnoVia.FullscreenActivity.gameConfig;
import static obnoVia.FullscreenActivity.level;
import static obnoVia.FullscreenActivity.levelCount;
import static obnoVia.FullscreenActivity.levelGroup;
import static obnoVia.FullscreenActivity.levelPrefix;
import static obnoVia.FullscreenActivity.preferences;
import static obnoVia.FullscreenActivity.score;
import static obnoVia.StatisticActivity.activeTileCount;

public class StatAdapter extends RecyclerView.Adapter<StatAdapter.StatViewHolder> {

    /**
     * Source of resources, the layout inflater and the package name used to look up drawables by
     * name.
     */
    private Context context;
    /**
     * Width of the picture bound at position 0, kept across binds as the reference for choosing
     * every tile's padding; it stays 0 until position 0 has been bound.
     */
    int itemWidth;


    public StatAdapter(Context context) {
        this.context = context;

    }

    /**
     * Decodes a drawable resource with a sample size picked from level: 6 for level 1, 10 for
     * level 2, and 0 for any other level, which BitmapFactory treats as 1 (full size). A size of 6
     * means each side is about a sixth, so roughly 1/36 of the pixels.
     */
    public static Bitmap decodeScaledBitmap(Resources resources, int resId) {
        int scale = 0;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;

        BitmapFactory.decodeResource(resources, resId, options);
        if (level == 1) { scale=6;
        } else if (level == 2) { scale=10;
        }


        options.inSampleSize = scale;
        options.inJustDecodeBounds = false;

        return BitmapFactory.decodeResource(resources, resId, options);
    }

    //загружаем размеры картинок
    private void applyItemSize(final StatViewHolder holder, int margin) {

        // Makes the cell square: screen width divided by the column count, minus the margin, with
        // the same margin on all four sides.
        DisplayMetrics displayMetrics =
                context.getResources().getDisplayMetrics();
        int columnWidth;
        boolean isTablet = context.getResources().getBoolean(R.bool.isTablet);
        int columnCount = 4;

        // Every branch here takes the full screen width, so isTablet and level do not change
        // columnWidth.
        if (isTablet == true) {
            if (level==1) { columnWidth = displayMetrics.widthPixels;
            } else if (level==2) { columnWidth = displayMetrics.widthPixels;
            } else columnWidth = displayMetrics.widthPixels;
            } else {
            if (level==1) { columnWidth = displayMetrics.widthPixels;
            } else if (level==2) { columnWidth = displayMetrics.widthPixels;
            } else columnWidth = displayMetrics.widthPixels;
        }


        if (level==1) { columnCount = 4;
        } else if (level==2) { columnCount = 6;}


        // Example: a 1080 px wide screen at level 2 gives 1080 / 6 = 180, then 180 - 10 = 170 px
        // per side, plus 10 px of margin on each side.
        columnWidth = columnWidth / columnCount;
        columnWidth = columnWidth - margin;

        RelativeLayout.LayoutParams param =
                new RelativeLayout.LayoutParams(columnWidth, columnWidth);
        param.setMargins(margin, margin, margin, margin);
        holder.itemView.setLayoutParams(param);
    }

    @Override
    public int getItemCount() {
        // The grid has one cell per level in the current group, taken from the shared static
        // count.
        return levelCount;
    }




    //загружаем состояние элемента
    int [] loadItemState (String id) {
        // Returns {rate, isOpen, isActive} for the row whose id equals the given key. The whole
        // table is read and scanned in Java, and if no row matches the result is {-1, 0, 0}.
        int[] state = new int[3];
        int rate =-1;
        int isOpen=0;
        int isActive=0;
        SQLiteDatabase db=dbHelper.getWritableDatabase();
        // делаем запрос всех данных из таблицы mytable, получаем Cursor
        Cursor c = db.query("myTable", null, null, null, null, null, null);
        // ставим позицию курсора на первую строку выборки
        // если в выборке нет строк, вернется false
        if (c.moveToFirst()) {

            // определяем номера столбцов по имени в выборке
            int idColIndex = c.getColumnIndex("id");
            int rateColIndex = c.getColumnIndex("rate");
            int isOpenColIndex = c.getColumnIndex("isOpen");
            int isActiveColIndex = c.getColumnIndex("isActive");


            do {

                // When several rows share the id, the last one scanned wins.
                if (c.getString(idColIndex).equals(id)){
                    rate = c.getInt(rateColIndex);
                    isOpen = c.getInt(isOpenColIndex);
                    isActive = c.getInt(isActiveColIndex);
                };


            } while (c.moveToNext());


        }

        c.close();
        state [0] = rate;
        state [1] = isOpen;
        state [2] = isActive;
        return state;
    }

    @Override
    public void onBindViewHolder(StatViewHolder holder, int position) {

        Bitmap backImage = null;
        int imageId;
        int rate;

        //картинки в base64 из assets
        if (level == 1 && gameConfig.getBaseGroup().equals(levelGroup)) {
            String base64;
            byte[] imageBytes=null;
            try {
                // Asset name is prefix + group + "let" + position + ".bei", for example position 3
                // ends in "let3.bei". Only the first line is read, and it is taken as the whole
                // Base64 text of the picture.
                InputStream bei=context.getResources().getAssets().open(levelPrefix + levelGroup + "let" + position + ".bei", AssetManager.ACCESS_BUFFER);

                InputStreamReader isr = new InputStreamReader(bei);
                BufferedReader reader = new BufferedReader(isr);
                base64=reader.readLine();
            } catch (Exception e) {base64=""; e.printStackTrace();}
            imageBytes = Base64.decode(base64, Base64.DEFAULT);
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Inside this branch level is always 1, so the sample size is 6, the same as
            // decodeScaledBitmap uses for level 1.
            if (level == 1) { options.inSampleSize = 6;
            } else if (level == 2) { options.inSampleSize = 10;
            }
            backImage = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length, options);
        } else {
            //грузим обычные картинки
            imageId = context.getResources().getIdentifier(levelPrefix + levelGroup + "let" + position, "drawable", context.getPackageName());
            // Drawable named like the asset but without the ".bei" extension, decoded at the
            // level's sample size.
            backImage = decodeScaledBitmap(context.getResources(), imageId);
        }


        // Resized on every bind, because a recycled holder may come from a different layout pass.
        applyItemSize(holder, 10);

        //отступ зависит от пропорций картинки
        if (position == 0) {


            // Only position 0 sets the reference width, so tiles bound before it use 0 and always
            // take the smaller padding.
            itemWidth = backImage.getWidth();


        }

        // Wide pictures get more padding. Example: with a reference width of 300 the limit is 360,
        // so a 340 px tall picture gets 40 px of padding and a 400 px tall one gets 25.
        if (backImage.getHeight() < itemWidth * 1.2) {

            holder.backImage.setPadding(40,40,40,40);

        } else {
            holder.backImage.setPadding(25,25,25,25);
        };

        holder.backImage.setImageBitmap(backImage);


        //загружаем состояние элемента
        int [] state = loadItemState(levelPrefix + levelGroup + position);
        // The database key is prefix + group + position, without the "let" part used for picture
        // names.
        rate = state [0];
        int isOpen = state [1];
        int isActive = state [2];

        updateItemState(rate, isOpen, isActive, position, holder);



    }

    @Override
    public StatViewHolder onCreateViewHolder(ViewGroup parent,
                                                       int viewType) {


        LayoutInflater inflater = LayoutInflater.from(context);
        // Not attached to the parent here, because RecyclerView adds the view itself.
        View view = inflater.inflate(R.layout.statsitem, parent, false);
        return new StatViewHolder(view);
    }


    /**
     * Holds the picture, the rate icon and the layout whose background marks active tiles, and
     * handles clicks on the picture.
     */
    class StatViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView backImage;
        ImageView rateImage;
        RelativeLayout itemLayout;


        public StatViewHolder(View itemView) {
            super(itemView);


            backImage = itemView.findViewById(R.id.statBack);
            rateImage = itemView.findViewById(R.id.statRate);
            itemLayout = itemView.findViewById(R.id.itemLayout);

            // Only the picture gets this listener, so clicks on the rate icon are not delivered to
            // onClick.
            backImage.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {

            if (v.getId()==R.id.statBack ||v.getId()==R.id.statRate) {



                int [] state;

                    //внутрегрупповой ID
                    int id = getAdapterPosition();






                //загружаем состояние
                int rate;
                int isOpen;
                int isActive;






                // The key is built from the holder's current adapter position, the same key
                // onBindViewHolder used for this tile.
                state = loadItemState(levelPrefix + levelGroup +id);
                rate = state [0];
                isOpen = state [1];
                isActive = state [2];



                //если шифр закрыт
                if (isOpen == 0) {
                    //проверяем счет на достаточность
                    if (score >= 20) {
                        //списываем очки
                        score -= 20;
                        // The new score is written to preferences synchronously before the tile
                        // row is written.
                        SharedPreferences.Editor e = preferences.edit(); // Edit preferences
                        e.putInt("Score", score); // Write value
                        e.commit();

                        //открываем шифр
                        ContentValues cv = new ContentValues();
                        // The opened tile starts with rate 0 and is active. The scan below writes
                        // it only when a row with this id already exists, once for each such row,
                        // replacing on conflict.
                        cv.put("id", levelPrefix + levelGroup +id);
                        cv.put("rate", 0);
                        cv.put("isOpen", 1);
                        cv.put("isActive", 1);
                        SQLiteDatabase db=dbHelper.getWritableDatabase();
                        // делаем запрос всех данных из таблицы mytable, получаем Cursor
                        Cursor c = db.query("myTable", null, null, null, null, null, null);
                        // ставим позицию курсора на первую строку выборки
                        // если в выборке нет строк, вернется false
                        if (c.moveToFirst()) {

                            // определяем номера столбцов по имени в выборке
                            int idColIndex = c.getColumnIndex("id");


                            do {

                                if (c.getString(idColIndex).equals(levelPrefix + levelGroup +id))
                                    db.insertWithOnConflict ("myTable", null, cv, SQLiteDatabase.CONFLICT_REPLACE);


                            } while (c.moveToNext());
                        }
                        c.close();
                        db.close();


                        View vi;
                        vi = v;
                        // Walks up the parents until the view with id statRootLL. That ancestor
                        // must exist and be a LinearLayout holding the score TextView, or the walk
                        // or cast fails.
                        while (vi.getId() != R.id.statRootLL) {vi = (View) vi.getParent();}
                        LinearLayout secondaryLayout;
                        secondaryLayout = (LinearLayout)vi;
                        TextView scoreView = secondaryLayout.findViewById(R.id.textView);
                        scoreView.setText(""+score);

                        // Updates the icon and alpha at once. The full rebind below sets the same
                        // values from the new row.
                        rateImage.setImageResource(R.drawable.ratestat0);
                        backImage.setImageAlpha(255);


                    }

                } else {

                    //если мы играли
                    if (isActive == 1 && activeTileCount > 2) {



                        // Turning a tile off keeps its rate and needs both isActive 1 and
                        // activeTileCount above 2. With activeTileCount at 2 or less, the click
                        // changes nothing in the database.
                        ContentValues cv = new ContentValues();
                        cv.put("id", levelPrefix + levelGroup +id);
                        // The rate is carried over, so turning a tile off or on again never loses
                        // its rating.
                        cv.put("rate", rate);
                        cv.put("isOpen", 1);
                        cv.put("isActive", 0);
                        SQLiteDatabase db=dbHelper.getWritableDatabase();
                        // делаем запрос всех данных из таблицы mytable, получаем Cursor
                        Cursor c = db.query("myTable", null, null, null, null, null, null);
                        // ставим позицию курсора на первую строку выборки
                        // если в выборке нет строк, вернется false
                        if (c.moveToFirst()) {

                            // определяем номера столбцов по имени в выборке
                            int idColIndex = c.getColumnIndex("id");


                            do {

                                if (c.getString(idColIndex).equals(levelPrefix + levelGroup +id))
                                    db.insertWithOnConflict ("myTable", null, cv, SQLiteDatabase.CONFLICT_REPLACE);

                            } while (c.moveToNext());
                        }
                        c.close();
                        db.close();


                    } else if (isActive == 0) {



                        // Turning a tile back on has no count check, and the rate is kept.
                        ContentValues cv = new ContentValues();
                        cv.put("id", levelPrefix + levelGroup +id);
                        cv.put("rate", rate);
                        cv.put("isOpen", 1);
                        cv.put("isActive", 1);
                        SQLiteDatabase db=dbHelper.getWritableDatabase();
                        // делаем запрос всех данных из таблицы mytable, получаем Cursor
                        Cursor c = db.query("myTable", null, null, null, null, null, null);
                        // ставим позицию курсора на первую строку выборки
                        // если в выборке нет строк, вернется false
                        if (c.moveToFirst()) {

                            // определяем номера столбцов по имени в выборке
                            int idColIndex = c.getColumnIndex("id");


                            do {

                                if (c.getString(idColIndex).equals(levelPrefix + levelGroup +id))
                                    db.insertWithOnConflict ("myTable", null, cv, SQLiteDatabase.CONFLICT_REPLACE);

                            } while (c.moveToNext());
                        }
                        c.close();
                        db.close();


                    }

                }


            //сбрасываем счетчик просмотра
            activeTileCount = 0;

            // activeTileCount is 0 here after every click, whether or not a row changed.
            StatAdapter.this.notifyDataSetChanged();
            };
        }
    }

    /**
     * Sets icon, alpha and background from one row's state and, while doing so, counts the active
     * tiles that onClick checks. Rows with isActive 2 are first rewritten as active with rate 0.
     */
    public void updateItemState (int rate, int isOpen, int isActive, int position, StatViewHolder h) {

        // Closed tiles show the price icon at alpha 100, and open ones show full alpha with a rate
        // icon.
        if (isOpen==0 ) {
            // Closed tiles show the price icon whatever their rate.
            h.rateImage.setImageResource(R.drawable.ratestatprice);
            h.backImage.setImageAlpha(100);

    } else
            if (isOpen==1) {
                //рейтинг
                h.backImage.setImageAlpha(255);
                // Rates 1 to 5 each have their own icon. Any other value, including 0 and the -1
                // returned for a missing row, shows ratestat0.
                if (rate == 5) {
                    h.rateImage.setImageResource(R.drawable.ratestat5);
                } else if (rate == 4) {
                    h.rateImage.setImageResource(R.drawable.ratestat4);
                } else if (rate == 3) {
                    h.rateImage.setImageResource(R.drawable.ratestat3);
                } else if (rate == 2) {
                    h.rateImage.setImageResource(R.drawable.ratestat2);
                } else if (rate == 1) {
                    h.rateImage.setImageResource(R.drawable.ratestat1);
                } else {
                    h.rateImage.setImageResource(R.drawable.ratestat0);
                }
    }

        // An open row with isActive 2 is stored back as active with rate 0 (only if the row
        // already exists). The parameter isActive stays 2, so the isActive 1 block below does not
        // count this tile a second time.
        if (isOpen == 1 && isActive==2) {
        ContentValues cv = new ContentValues();
        cv.put("id", levelPrefix + levelGroup +position);
        cv.put("rate", 0);
        cv.put("isOpen", 1);
        cv.put("isActive", 1);
        SQLiteDatabase db=dbHelper.getWritableDatabase();
        // делаем запрос всех данных из таблицы mytable, получаем Cursor
        Cursor c = db.query("myTable", null, null, null, null, null, null);
        // ставим позицию курсора на первую строку выборки
        // если в выборке нет строк, вернется false
        if (c.moveToFirst()) {

            // определяем номера столбцов по имени в выборке
            int idColIndex = c.getColumnIndex("id");


            do {

                if (c.getString(idColIndex).equals(levelPrefix + levelGroup +position))
                    db.insertWithOnConflict ("myTable", null, cv, SQLiteDatabase.CONFLICT_REPLACE);

            } while (c.moveToNext());
        }
        c.close();
        db.close();



            // activeTileCount counts binds of active tiles since the last click, and rebinding the
            // same tile counts it again. onClick needs more than 2 to turn an active tile off.
            activeTileCount++;

                h.itemLayout.setBackgroundResource(R.drawable.statbackgreen);

    }

        //подсветка плиток которые играли
        if (isActive==1 ) {


            // Each active tile counted here lets onClick turn an active tile off once the count is
            // above 2.
            activeTileCount++;
                h.itemLayout.setBackgroundResource(R.drawable.statbackgreen);

    }

        // Only isActive 0 and 1 set a background. Any other value, such as 2 on a closed tile,
        // sets none.
        if (isActive==0 ) {
            h.itemLayout.setBackgroundResource(R.drawable.statback);

    }




    }


}
