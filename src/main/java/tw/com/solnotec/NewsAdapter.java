/*
 * Binds a list of ContentValues rows to recycled list-item views and draws each row in one of
 * three ways, chosen by its "type" value: a news story, an "adx" story, or, for any other type, an
 * ad banner whose unit id and sizes come from the channel record. getView reuses a Holder kept in
 * the view's tag, so every branch must reset visibility, tags and any AdManagerAdView left over
 * from the row the view showed before. Click listeners are attached once per inflated view and
 * read the current row index from the clicked view's tag at click time. Those clicks become
 * handler messages to MainActivity or writes to the favorites table. Thumbnails load on a
 * background thread through DownloadImageTask and are posted to the row's ImageView. setChannel
 * must be called before any ad row is bound, because the ad lookups read mChannel.
 */
package tw.com.solnotec;

import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerAdView;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

import tw.com.solnotec.Enum.ADShowType;
import tw.com.solnotec.foundation.Database.FavoriteNewsTable;
import tw.com.solnotec.foundation.Database.ReadedNewsTable;
import tw.com.solnotec.foundation.L;
import tw.com.solnotec.foundation.SystemUtility;

public class NewsAdapter extends BaseAdapter {
    private final String TAG ="NewsAdapter";
    /**
     * Application object, used here only for its shared SQLiteDatabase: reading read and favorite
     * state while binding, and writing favorites on a heart tap.
     */
    private CteeMain mApp =null;

    private MainActivity mActivity = null;
    private LayoutInflater mInflater =null;

    private String mChannelName =null;
    /**
     * Channel record that supplies ad unit ids and ad size tables to getADUnit and getADSizes.
     */
    private ContentValues mChannel = null;
    /**
     * Rows backing the list; the indexes stored in view tags and sent in handler messages are
     * positions in this list.
     */
    private ArrayList<ContentValues> mNewsContList = new ArrayList<ContentValues>();

    /**
     * When false, news rows skip the thumbnail download and show no image; adx rows ignore this
     * flag and always download.
     */
    private boolean mIsPictureDisplay = true;
    private ADUnit mAdUnit = ADUnit.GetInstance();

    public NewsAdapter(ArrayList<ContentValues> newsContList, MainActivity activity) {
        mActivity = activity;
        // Holds the caller's list reference itself, so the adapter and the caller share one list.
        mNewsContList = newsContList;
        mInflater = LayoutInflater.from(activity);

        // The application object must be a CteeMain, or this cast throws ClassCastException.
        mApp = (CteeMain)mActivity.getApplication();
    }

    /**
     * Only swaps the reference and does not call notifyDataSetChanged, so the caller must do that
     * before getCount and getView reflect the new rows.
     */
    public void setData(ArrayList<ContentValues> newsContList) {
        mNewsContList = newsContList;
    }

    /**
     * Must get a non-null record; a null channel throws here while its name is read.
     */
    public void setChannel(ContentValues channel) {
        mChannel = channel;
        mChannelName = mChannel.getAsString("name");
    }

    /**
     * Takes effect for news rows at their next bind; rows already on screen keep their current
     * image.
     */
    public void setShowPicture(boolean isPictureDisplay) {
        this.mIsPictureDisplay = isPictureDisplay;
    }

    @Override
    public int getCount() {
        int dataCount = mNewsContList.size();
        L.d(TAG, "news Count: %d", dataCount);
        return dataCount;
    }

    @Override
    public Object getItem(int position) {

        return position;
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    /**
     * Per-view cache of child views plus the state of the row last bound to it; it is stored as
     * the inflated view's tag, and for news rows also as collectView's tag, so the favorite
     * listener can read contIndex, title and isCollected.
     */
    public static class Holder {
        ConstraintLayout consLayout;
        ImageView newsImage;
        ImageView dummyImage;
        ImageView dummy0Image;
        ImageView dummyTypeBGImage;
        TextView typeText;
        TextView titleText;
        TextView datetimeText;
        /**
         * Created in code for ad rows only and added to consLayout; news and adx binds destroy it
         * and set it back to null.
         */
        AdManagerAdView adView;
        ImageView adBGImage;
        ImageView playImage;
        ImageView shareImage;
        ImageView collectView;
        /**
         * Last thumbnail download started for this view, kept so that a rebind can cancel it.
         */
        AsyncTask<String, Void, Bitmap> imageTask;
        String title = null;

        /**
         * Position of the last news row bound here; only the news branch sets it, so adx and ad
         * binds leave the old value.
         */
        int contIndex = -1;
        /**
         * Favorite state read from FavoriteNewsTable at bind time; it decides whether a heart tap
         * inserts or deletes.
         */
        boolean isCollected = false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;

        // Display metrics are read on every bind; the pixel width sizes thumbnails and ad
        // backgrounds, and the density converts dp offsets to pixels.
        DisplayMetrics dm = mActivity.getResources().getDisplayMetrics();
        int screenHeight = dm.heightPixels;
        float screenHeightDp = screenHeight / dm.density;
        int screenWidth = dm.widthPixels;
        float screenWidthDp = screenWidth / dm.density;

        // A new view gets its children looked up and its listeners attached once; a recycled view
        // keeps both and is only rebound below.
        if (convertView==null) {
            holder = new Holder();
            convertView = mInflater.inflate(R.layout.news_layout, null);
            holder.consLayout = convertView.findViewById(R.id.consLayout);
            holder.newsImage = convertView.findViewById(R.id.newsImage);
            holder.dummyImage = convertView.findViewById(R.id.dummyImage);
            holder.dummy0Image = convertView.findViewById(R.id.dummy0Image);
            holder.dummyTypeBGImage = convertView.findViewById(R.id.dummyTypeBGImage);
            holder.typeText = convertView.findViewById(R.id.typeText);
            holder.titleText = convertView.findViewById(R.id.newsTitleText);
            holder.datetimeText = convertView.findViewById(R.id.datetimeText);
            holder.adBGImage = convertView.findViewById(R.id.adBGImage);
            holder.playImage = convertView.findViewById(R.id.playImage);
            holder.shareImage = convertView.findViewById(R.id.shareImage);
            holder.collectView = convertView.findViewById(R.id.collectView);

            // Storing the holder in the tag lets a recycled view get its children back without
            // another round of findViewById.
            convertView.setTag(holder);

            // The listener reads the index from the tag at click time rather than capturing
            // position, because the view is later rebound to other rows; a tag of -1 marks a row
            // where the control does nothing.
            holder.playImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tag must be an Integer here; every branch below sets one on playImage.
                    int index = (Integer)v.getTag();
                    if(index==-1)
                        return;

                    Bundle bd=new Bundle();
                    bd.putInt(MainActivity.PARA_NEWS_INDEX, index);
                    mActivity.sendHandlerMessage(MainActivity.MSG_SPEECH_NEWS, bd);
                }
            });

            // Shares the title and share link as plain text through a system chooser; any
            // exception, such as an index past the end of the list, is caught and ignored.
            holder.shareImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int index = (Integer)view.getTag();
                    try {
                        if (index == -1)
                            return;

                        ContentValues news = mNewsContList.get(index);

                        Intent share = new Intent(Intent.ACTION_SEND);
                        share.setType("text/plain");

                        String title = news.getAsString("title");
                        String shareLink = news.getAsString("sharelink");

                        // With a title "Rates rise" and link L, the text is "Rates rise", a
                        // newline, then L; a null field is printed as "null".
                        share.putExtra(Intent.EXTRA_TEXT, String.format("%s\n%s", title, shareLink));

                        mActivity.startActivity(Intent.createChooser(share, "請選擇"));
                    }catch (Exception ex){

                    }
                }
            });

            holder.collectView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // This tag is the Holder, not an index; adx and ad rows hide this view and set
                    // its tag to null.
                    Holder hd = (Holder)view.getTag();

                    SQLiteDatabase db = mApp.getDatabase();

                    // Toggles on the state read at bind time: when not collected it inserts a copy
                    // of the row's fields, and when collected it deletes by title.
                    if(hd.isCollected==false) {
                        ContentValues news = mNewsContList.get(hd.contIndex);

                        ContentValues cv = new ContentValues();
                        cv.put("CATEGORY", news.getAsString("category"));
                        cv.put("PREFACE", news.getAsString("preface"));
                        cv.put("TITLE", news.getAsString("title"));
                        cv.put("AUTHOR", news.getAsString("author"));
                        cv.put("MMDDHHMM", news.getAsString("mmddhhmm"));
                        cv.put("THUMB", news.getAsString("thumb"));
                        cv.put("FIGURE", news.getAsString("figure"));
                        cv.put("CONTENT", news.getAsString("content"));
                        cv.put("SHARELINK", news.getAsString("sharelink"));
                        cv.put("CONTENTID", news.getAsString("content_id"));
                        cv.put("YOUTUBE", news.getAsString("youtube"));
                        // CRTDATE records the day the story was saved, as given by
                        // SystemUtility.getTodayString.
                        cv.put("CRTDATE", SystemUtility.getTodayString());

                        FavoriteNewsTable.getInstance(db).writeFavoriteNews(cv);
                    }
                    else {
                        // The delete matches on the holder's title, the same key that
                        // isNewsCollected is queried with during binding.
                        FavoriteNewsTable.getInstance(db).deleteFavoriteNews(hd.title);
                    }
                    // The listener changes neither the heart icon nor isCollected; both change
                    // only when the row is next bound and the table is read again.
                    mActivity.sendHandlerMessage(MainActivity.MSG_REFRESH_NEWS, null);
                }
            });

            // The thumbnail and dummyImage both open the article through MSG_NEWS_CONTENT; adx
            // rows keep their positions in these tags and open too, while ad rows set -1.
            holder.newsImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int index = (Integer)v.getTag();
                    if(index==-1)
                        return;

                    Bundle bd=new Bundle();
                    bd.putInt(MainActivity.PARA_NEWS_INDEX, index);
                    mActivity.sendHandlerMessage(MainActivity.MSG_NEWS_CONTENT, bd);
                }
            });

            holder.dummyImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int index = (Integer)v.getTag();
                    if(index==-1)
                        return;

                    Bundle bd=new Bundle();
                    bd.putInt(MainActivity.PARA_NEWS_INDEX, index);
                    mActivity.sendHandlerMessage(MainActivity.MSG_NEWS_CONTENT, bd);
                }
            });

        }
        else {
            holder = (Holder)convertView.getTag();
            // Clears the previous row's bitmap so it does not flash before the new thumbnail
            // arrives, and cancels its download so that a late one can't land on this row.
            holder.newsImage.setImageResource(0);
            if (holder.imageTask != null)
                holder.imageTask.cancel(false);
        }

        // The row kind comes from "type": "news", "adx", and anything else, null included, falls
        // through to the ad branch.
        ContentValues news = mNewsContList.get(position);
        String type = (String)news.get("type");
        if("news".equals(type)){
            holder.contIndex = position;
            // Hides any leftover ad view at once; it is removed and destroyed further down.
            if(holder.adView!=null)
                holder.adView.setVisibility(View.GONE);

            holder.adBGImage.setVisibility(View.GONE);
            holder.newsImage.setVisibility(View.VISIBLE);
            holder.dummyTypeBGImage.setVisibility(View.VISIBLE);
            holder.dummyImage.setVisibility(View.VISIBLE);
            holder.dummy0Image.setVisibility(View.VISIBLE);
            holder.titleText.setVisibility(View.VISIBLE);
            holder.datetimeText.setVisibility(View.VISIBLE);
            holder.playImage.setVisibility(View.VISIBLE);
            holder.shareImage.setVisibility(View.VISIBLE);
            holder.collectView.setVisibility(View.VISIBLE);
            holder.typeText.setVisibility(View.VISIBLE);

            String thumb=(String)news.get("thumb");
            L.d(TAG,"thumbUrl: %s", thumb);

            // Image width is the screen width less 12 dp on each side; at 1080 px and density 3
            // that is 1080 - 36*2 = 1008 px.
            float imageWidth = screenWidth - (12*dm.density)*2;
            holder.dummyTypeBGImage.getLayoutParams().width = (int)(imageWidth);
            if (thumb!=null && mIsPictureDisplay) {
                // Each bind starts a new download; a rebind cancels it above.
                holder.imageTask = new DownloadImageTask(holder.newsImage).execute(thumb);
                holder.newsImage.getLayoutParams().width = (int)(imageWidth);
            }
            else {
                // Leaves no image when pictures are off or the row has no thumbnail.
                holder.newsImage.setImageResource(0);
            }

            holder.typeText.setText((String) news.get("category"));

            String title =(String)news.get("title");
            // News titles may carry HTML markup and are rendered with Html.fromHtml in legacy
            // mode, while adx titles below are set as plain text.
            holder.titleText.setText(Html.fromHtml(title, Html.FROM_HTML_MODE_LEGACY));

            SQLiteDatabase db = mApp.getDatabase();
            // Read state is looked up by title on every bind and shown as grey text for read
            // stories and black for unread ones.
            boolean readed = ReadedNewsTable.getInstance(db).isNewsReaded(title);
            if(readed)
                holder.titleText.setTextColor(mActivity.getResources().getColor(R.color.grey));
            else
                holder.titleText.setTextColor(mActivity.getResources().getColor(R.color.black));

            // Kept so the favorite listener can delete by this same title.
            holder.title = title;

            boolean collected = FavoriteNewsTable.getInstance(db).isNewsCollected(title);
            if(collected) {
                holder.collectView.setImageDrawable(mActivity.getResources().getDrawable(R.mipmap.icon_heart));
                holder.isCollected = true;
            }
            else {
                holder.collectView.setImageDrawable(mActivity.getResources().getDrawable(R.mipmap.icon_heart0));
                holder.isCollected = false;
            }

            holder.datetimeText.setText((String)news.get("mmddhhmm"));

            // A view that last showed an ad still holds its AdManagerAdView, which is pinned over
            // the whole row; it is removed from the layout, destroyed and dropped so it no longer
            // covers the story.
            if(holder.adView!=null)
            {
                holder.adView.setVisibility(View.GONE);
                holder.consLayout.removeView(holder.adView);
                holder.adView.destroy();
                holder.adView = null;
            }

            // Tags are set at the end, each to this row's position, so the listeners act on the
            // row now shown.
            holder.newsImage.setTag(position);
            holder.dummyImage.setTag(position);
            holder.playImage.setTag(position);
            holder.shareImage.setTag(position);
            holder.collectView.setTag(holder);
        }
        else if("adx".equals(type)){

            // adx rows show the image, category and title like news rows, but hide the date, play,
            // share and favorite controls.
            if(holder.adView!=null)
                holder.adView.setVisibility(View.GONE);

            holder.adBGImage.setVisibility(View.GONE);
            holder.newsImage.setVisibility(View.VISIBLE);
            holder.dummyTypeBGImage.setVisibility(View.VISIBLE);
            holder.dummyImage.setVisibility(View.VISIBLE);
            holder.dummy0Image.setVisibility(View.VISIBLE);
            holder.titleText.setVisibility(View.VISIBLE);
            holder.datetimeText.setVisibility(View.GONE);
            holder.playImage.setVisibility(View.GONE);
            holder.shareImage.setVisibility(View.GONE);
            holder.collectView.setVisibility(View.GONE);

            String thumb=(String)news.get("thumb");

            float imageWidth = screenWidth - (12*dm.density)*2;
            holder.dummyTypeBGImage.getLayoutParams().width = (int)(imageWidth);
            if (thumb!=null) {
                holder.imageTask = new DownloadImageTask(holder.newsImage).execute(thumb);
                holder.newsImage.getLayoutParams().width = (int)(imageWidth);
            }
            else {
                holder.newsImage.setImageResource(0);
            }

            holder.typeText.setText((String) news.get("category"));
            holder.titleText.setText((String) news.get("title"));

            if(holder.adView!=null)
            {
                holder.adView.setVisibility(View.GONE);
                holder.consLayout.removeView(holder.adView);
                holder.adView.destroy();
                holder.adView = null;
            }

            holder.newsImage.setTag(position);
            holder.dummyImage.setTag(position);
            // The -1 and null tags keep the hidden play, share and favorite controls from acting;
            // contIndex is left unchanged.
            holder.playImage.setTag(-1);
            holder.shareImage.setTag(-1);
            holder.collectView.setTag(null);
        }
        else {
            // Ad slot: every story view is hidden, the image tags become -1, and a new
            // AdManagerAdView is built on every bind.
            holder.adBGImage.setVisibility(View.VISIBLE);
            holder.newsImage.setVisibility(View.GONE);
            holder.dummyTypeBGImage.setVisibility(View.GONE);
            holder.dummyImage.setVisibility(View.GONE);
            holder.dummy0Image.setVisibility(View.GONE);
            holder.typeText.setVisibility(View.GONE);
            holder.titleText.setVisibility(View.GONE);
            holder.datetimeText.setVisibility(View.GONE);
            holder.playImage.setVisibility(View.GONE);
            holder.shareImage.setVisibility(View.GONE);
            holder.collectView.setVisibility(View.GONE);
            holder.playImage.setTag(-1);
            holder.shareImage.setTag(-1);
            holder.collectView.setTag(null);

            holder.newsImage.setTag(-1);
            holder.dummyImage.setTag(-1);
            holder.newsImage.setImageDrawable(null);

            // These sizes apply to the adBGImage placeholder, not to the ad view; they start at
            // the full screen and are narrowed below.
            float adWidth = screenWidth;
            float adHeight = screenHeight;

            holder.adBGImage.setVisibility(View.VISIBLE);
            // A recycled ad row's previous banner is destroyed, so each bind of an ad row makes a
            // fresh ad request.
            if(holder.adView!=null) {
                holder.consLayout.removeView(holder.adView);
                holder.adView.destroy();
                holder.adView = null;
            }

            holder.adView = new AdManagerAdView(mActivity);
            // A generated id is needed so that the ConstraintSet below can refer to this view
            // added at runtime.
            holder.adView.setId(View.generateViewId());

            // A position other than the four slots keeps this initial value and never has
            // setAdSizes called.
            String adUnitId="";

            // ad slots sit at list positions 0, 6, 12 and 18
            if (position == 0) {
                adUnitId = getADUnit(ADShowType.AD0);
                holder.adView.setAdSizes(getADSizes(ADShowType.AD0));
            } else if (position == 6) {
                adUnitId = getADUnit(ADShowType.AD5);
                holder.adView.setAdSizes(getADSizes(ADShowType.AD5));
            } else if (position == 12) {
                adUnitId = getADUnit(ADShowType.AD10);
                holder.adView.setAdSizes(getADSizes(ADShowType.AD10));
            } else if (position == 18) {
                adUnitId = getADUnit(ADShowType.AD15);
                holder.adView.setAdSizes(getADSizes(ADShowType.AD15));
            }
            // The top slot is a full-width strip 100 dp high; later slots use the inset width and
            // 280 dp. At density 3 that gives 300 px for position 0 and 840 px for the others.
            if(position==0) {
                adHeight = (int)(100 * dm.density);
            }
            else {
                adWidth = screenWidth - (12*dm.density)*2;
                adHeight = (int)(280 * dm.density);
            }
            holder.adView.setAdUnitId(adUnitId);
            L.d(TAG,"adUnitId: %s", adUnitId);

            holder.adBGImage.getLayoutParams().width = (int)(adWidth);
            holder.adBGImage.getLayoutParams().height = (int)(adHeight);

            // The ad view must already be a child of consLayout when the set is cloned and
            // applied, so that its constraints take effect.
            holder.consLayout.addView(holder.adView);
            holder.adView.setVisibility(View.VISIBLE);
            // A failed load is only logged, and the placeholder background stays visible.
            holder.adView.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(LoadAdError adError) {
                    super.onAdFailedToLoad(adError);
                    L.d(TAG, "adUnit failed:"+adError.getMessage());
                }
            });

            // Pins all four edges of the ad view to the parent, which centres it over the row and
            // its placeholder.
            ConstraintSet set = new ConstraintSet();
            set.clone(holder.consLayout);
            set.connect(holder.adView.getId(), ConstraintSet.TOP,
                    ConstraintSet.PARENT_ID, ConstraintSet.TOP,0);
            set.connect(holder.adView.getId(), ConstraintSet.BOTTOM,
                    ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM,0);
            set.connect(holder.adView.getId(), ConstraintSet.LEFT,
                    ConstraintSet.PARENT_ID, ConstraintSet.LEFT,0);
            set.connect(holder.adView.getId(), ConstraintSet.RIGHT,
                    ConstraintSet.PARENT_ID, ConstraintSet.RIGHT,0);
            set.applyTo(holder.consLayout);

            AdManagerAdRequest adRequest = new AdManagerAdRequest.Builder().build();
            holder.adView.loadAd(adRequest);

            // Right after loadAd, isLoading only tells whether a request is in flight; the result
            // arrives later through the listener.
            if(holder.adView.isLoading())
                L.d(TAG, "adUnit is load");
            else
                L.d(TAG, "adUnit failed");
        }

        return convertView;
    }

    /**
     * Looks up the unit id in the channel record under the key this ADShowType names; the result
     * is null if the key is absent.
     */
    private String getADUnit(ADShowType type)
    {
        return mChannel.getAsString(type.getUnitContentKey());
    }

    /**
     * Reads a count, then width and height entries whose keys are the type's base key with the
     * index appended, so a count of 2 reads base+"0" and base+"1" for each. A missing entry makes
     * getAsInteger return null and the unboxing throw; a count of 0 gives an empty array.
     */
    private AdSize[] getADSizes(ADShowType type) {
        int count = mChannel.getAsInteger(type.getSizeCountContentKey());
        AdSize[] sizes = new AdSize[count];

        for(int i=0;i<count;i++){
            int width = mChannel.getAsInteger(type.getWidthContentKey()+i);
            int height = mChannel.getAsInteger(type.getHeightContentKey()+i);

            sizes[i] = new AdSize(width, height);
        }

        return sizes;
    }

    /**
     * Downloads one image URL on a background thread and posts the decoded bitmap to the ImageView
     * given when the task was created.
     */
    private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
        ImageView bmImage;

        public DownloadImageTask(ImageView bmImage) {
            this.bmImage = bmImage;
        }

        @Override
        protected Bitmap doInBackground(String... urls) {
            String imageUrl = urls[0];
            Bitmap bitmap = null;
            try {
                InputStream in = new URL(imageUrl).openStream();
                // decodeStream returns null for data it cannot decode, and a caught exception also
                // leaves null, so in both cases the view ends up cleared.
                bitmap = BitmapFactory.decodeStream(in);
                in.close();
            } catch (Exception e) {
                Log.e("Error", e.getMessage());
                e.printStackTrace();
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            bmImage.setImageBitmap(result);
        }
    }
}
