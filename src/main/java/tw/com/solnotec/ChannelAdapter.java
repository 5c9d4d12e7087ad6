/*
 * Feeds a list view with one cell per channel name, taking the count from the array length and
 * showing the name at each position through a view holder cached on the cell.
 */
package tw.com.solnotec;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

public class ChannelAdapter extends BaseAdapter {
    private final String TAG = "ChannelAdapter";
    private String[] mChannelAry = null;
    private LayoutInflater mInflater = null;

    /**
     * channelAry must be non-null, since getCount reads its length; it is stored without copying.
     */
    public ChannelAdapter(String[] channelAry, MainActivity context) {
        this.mChannelAry = channelAry;
        this.mInflater = LayoutInflater.from(context);
        Log.d(TAG, "ChannelAdapter......");
    }

    @Override
    public int getCount() {
        Log.d(this.TAG, String.format("ChannelLength: %d", this.mChannelAry.length));
        return this.mChannelAry.length;
    }

    @Override
    public Object getItem(int i) {
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        // A new cell is inflated and its two child views looked up once, then the holder rides on
        // the cell's tag so a recycled cell skips findViewById.
        if (convertView == null) {
            Log.d(this.TAG, "convertView == null");
            holder = new Holder();
            convertView = this.mInflater.inflate(R.layout.channel_cell, null);
            holder.bgImage = convertView.findViewById(R.id.channelBGImage);
            holder.nameText = convertView.findViewById(R.id.channelNameTextView);
            convertView.setTag(holder);
        } else {
            Log.d(this.TAG, "convertView reuse...");
            holder = (Holder) convertView.getTag();
        }
        // Only the name is bound; the background image view is looked up but left as the layout
        // sets it.
        holder.nameText.setText(this.mChannelAry[position]);
        Log.d(this.TAG, String.format("position: %d", position));
        return convertView;
    }

    public static class Holder {
        ImageView bgImage;
        TextView nameText;

        public Holder() {
        }
    }
}
