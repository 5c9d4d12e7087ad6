package tw.com.solnotec;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

import tw.com.solnotec.foundation.ImageTools;
import tw.com.solnotec.foundation.L;

/**
 * List adapter for the slide menu. Each row is a ContentValues that may hold "title", "icon" and
 * "link" strings; rows are looked up by position.
 */
public class MenuAdapter extends BaseAdapter {
    private final String TAG=MenuAdapter.class.getSimpleName();


    private MainActivity mActivity=null;
    private LayoutInflater mInflater=null;
    private ArrayList<ContentValues> mMenuContList=new ArrayList<ContentValues>();


    // View holder for a menu cell
    public static class Holder {
        RelativeLayout relativeLayout;
        TextView menuText;
        ImageView menuIcon;
        View cellBGView;
        Switch pushSwitch;
        /**
         * Row position used by the click handler; -1 marks a separator row that ignores taps.
         */
        int menuIndex=-1;
    }

    public MenuAdapter(ArrayList<ContentValues> menuProperty,MainActivity mainActivity) {
        // Setup LayoutInflater
        mActivity=mainActivity;
        mInflater = LayoutInflater.from(mainActivity);
        mMenuContList=menuProperty;
    }

    /**
     * The list is only set in the constructor; this method leaves mMenuContList as it is.
     */
    public void setData(ArrayList<ContentValues> menuProperty) {
    }

    @Override
    public int getCount() {         return mMenuContList.size(); }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        DisplayMetrics dMetrics = this.mActivity.getResources().getDisplayMetrics();
        int deviceHeight=dMetrics.heightPixels;

        // Check if an existing view is being reused, otherwise inflate the view
        final Holder holder; // view lookup cache stored in tag
        if(convertView == null) {
            // Create holder
            holder = new Holder();
            // Inflate xml
            convertView = mInflater.inflate(R.layout.menu_cell, null);
            // Lookup view for data population
            holder.relativeLayout = convertView.findViewById(R.id.slideMenu);
            holder.cellBGView=convertView.findViewById(R.id.cellBGView);
            holder.menuIcon = convertView.findViewById(R.id.menuIcon);
            holder.menuText = convertView.findViewById(R.id.menuText);
            holder.pushSwitch=convertView.findViewById(R.id.pushSwitch);
            // Cache the viewHolder object inside the view
            convertView.setTag(holder);
            //disable pushSwitch clickable
            holder.pushSwitch.setClickable(false);

            // The listener is set once per inflated view but reads the holder from the tag at
            // click time, so a recycled view acts on its current row and not the row it was first
            // made for.
            holder.cellBGView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Holder cellObj=(Holder)v.getTag();
                    int idx=cellObj.menuIndex;
                    if(idx!=-1) {
                        // Rows 0 and 1 are fixed slots: row 0 opens the system notification
                        // settings for this app and row 1 sends MSG_COLLECTED_DISP to the
                        // activity. Every other row opens its link.
                        if(idx==0) {
                            Intent intent = new Intent();

                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                //for Android O and later
                                intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                                intent.putExtra(Settings.EXTRA_APP_PACKAGE, mActivity.getPackageName());

                            } else {
                                //for earlier versions
                                intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                                // Below Android O the settings screen is passed the package name
                                // and uid as the extras "app_package" and "app_uid".
                                intent.putExtra("app_package", mActivity.getPackageName());
                                intent.putExtra("app_uid", mActivity.getApplicationInfo().uid);
                            }
                            // Verify that the intent will resolve to an activity
                            if (intent.resolveActivity(mActivity.getPackageManager()) != null) {
                                mActivity.startActivity(intent);
                            }
                        } else if(idx==1) {
                            mActivity.sendHandlerMessage(MainActivity.MSG_COLLECTED_DISP, null);
                        }else {
                            mActivity.sendHandlerMessage(MainActivity.MSG_CLOSE_MENU, null);
                            ContentValues newsValues=mMenuContList.get(idx);
                            //open webpage
                            String openUrl=(String)newsValues.get("link");
                            if(openUrl!=null) {
                                // Only links starting with "http" are opened, so a row with an
                                // empty or other link does nothing after MSG_CLOSE_MENU is sent.
                                if(openUrl.startsWith("http")) {
                                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(openUrl));
                                    mActivity.startActivity(i);
                                }
                            }
                        }
                    }

                }
            });



        } else {// View recycled !
            // no need to use "findViewByID()" just get holder object
            holder = (Holder)convertView.getTag();
        }
        // get object item in the list
        ContentValues item = mMenuContList.get(position);

        // Populate cell row
        String title=(String) item.get("title");
        String iconUrl=(String) item.get("icon");
        float scale=dMetrics.density;
        float buttonViewHeight=62*scale;

        // Every property is reset on each bind, because a recycled view still holds the
        // visibility, icon, icon URL tag, background and height of its previous row.
        holder.pushSwitch.setVisibility(View.GONE);
        holder.menuText.setVisibility(View.VISIBLE);
        holder.menuIcon.setVisibility(View.VISIBLE);
        holder.menuIcon.setImageResource(0);
        holder.menuIcon.setTag(null);
        holder.cellBGView.setBackgroundResource(R.color.white);
        holder.cellBGView.setTag(holder);
        holder.menuIndex=position;
        holder.menuText.setText(title);

        // Rows are matched by their title text, so a title changed on the server loses its local
        // icon and special behaviour.
        if ("我的收藏".equals(title)) {
            holder.menuIcon.setImageResource(R.mipmap.set_heart);
       } else if ("推播通知".equals(title)) {
            holder.menuIcon.setImageResource(R.mipmap.set_push);
           // The switch can't be clicked; it only mirrors the current notification status each
           // time the row is bound.
           if(mActivity.getNotificationStatus())
                holder.pushSwitch.setChecked(true);
           else
               holder.pushSwitch.setChecked(false);

            holder.pushSwitch.setVisibility(View.VISIBLE);
        } else if(title!=null && title.indexOf("版本")>=0) {
            // INVISIBLE keeps the icon's space so the version text stays aligned with the other
            // rows.
            holder.menuIcon.setVisibility(View.INVISIBLE);
        } else if(iconUrl!=null && !"".equals(iconUrl)) { //download image
            // The URL is put in the tag before the download starts; onPostExecute compares it so a
            // late bitmap can't land on a recycled view now showing another row.
            holder.menuIcon.setTag(iconUrl);
            new DownloadImageTask(holder.menuIcon,iconUrl).execute(iconUrl);
        } else {
            // A row with no icon is a 22dp separator instead of a 62dp button; at density 2.0 that
            // is 44px instead of 124px.
            buttonViewHeight=22*scale;
            // separator row: hide icon, text and pushSwitch
            holder.menuIcon.setVisibility(View.GONE);
            holder.menuText.setVisibility(View.GONE);
            holder.pushSwitch.setVisibility(View.GONE);
            holder.cellBGView.setBackgroundResource(R.color.menu_splite);
            holder.cellBGView.setTag(holder);
            holder.menuIndex=-1;
        }
        ViewGroup.LayoutParams lp=holder.cellBGView.getLayoutParams();
        lp.height=(int)buttonViewHeight;
        return convertView;
    }

    private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
        ImageView bmImage;
        String iconUrl;

        public DownloadImageTask(ImageView bmImage,String iconUrl) {
            this.bmImage = bmImage;
            this.iconUrl = iconUrl;
        }

        /**
         * The cache file is named after the last URL path segment, so two icon URLs ending in the
         * same file name share one cache entry.
         */
        protected Bitmap doInBackground(String... urls) {
            String imgUrl=urls[0];
            Bitmap imageCache = null;

            String[] imgUrlString=imgUrl.split("/");
            String imgFileName=imgUrlString[imgUrlString.length-1]; //last part as file name

            String cacheName = String.format("%s/%s", mActivity.getFilesDir().getAbsolutePath(), imgFileName);


            imageCache=ImageTools.getBitmap(cacheName);

            if(imageCache==null) {
                L.d(TAG,"imageCache %s - %s is null",cacheName,imgUrl);
                //not in cache dir: download and write
                try {
                    URL url=new URL(imgUrl);
                    InputStream in = url.openStream();
                    // If decoding fails the bitmap is null and onPostExecute sets a null image,
                    // leaving the icon blank.
                    imageCache = BitmapFactory.decodeStream(in);
                    in.close();

                    //write cache
                    ImageTools.writeBitmap(cacheName,imageCache);
                } catch (Exception ex){
                    Log.e("Error", ex.getMessage());
                    ex.printStackTrace();
                }
            } else {
                L.d(TAG,"imageCache %s - %s is not null",cacheName,imgUrl);
            }


            return imageCache;
        }

        protected void onPostExecute(Bitmap result) {
            String iconUrlTag=(String)bmImage.getTag();
            if(iconUrlTag!=null && iconUrlTag.equals(iconUrl))
                bmImage.setImageBitmap(result);
        }
    }

}
