/*
 * Shows RecordInfo rows with name, date and a playing icon. refreshData keeps the list it is given
 * and redraws, and remove drops one entry from that same list. Rows reuse inflated views through a
 * ViewHolder stored in each view's tag.
 */
package com.torterio.recorder.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torterio.recorder.R;
import com.torterio.recorder.model.RecordInfo;

import java.util.List;

public class ListAdapter extends BaseAdapter {
    private List<RecordInfo> mDataList;
    private Context mContext;
    /**
     * Scratch field overwritten by each getView call.
     */
    RecordInfo info;

    public ListAdapter(Context context) {
        mContext = context;
    }

    public void refreshData(List<RecordInfo> list) {
        mDataList = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows.
        return mDataList == null ? 0 : mDataList.size();
    }

    @Override
    public RecordInfo getItem(int position) {
        // Out-of-range positions give null, and ListActivity checks for null before each use.
        return (position < 0 || position >= mDataList.size() ? null : mDataList.get(position));
    }

    public void remove(RecordInfo info) {
        // List.remove(Object) drops the first entry equal to info.
        mDataList.remove(info);
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift when a row is removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Returns the given view unchanged when the position has no row.
        if (mDataList == null || mDataList.size() == 0
                || position > mDataList.size() - 1)
            return convertView;
        // A new view is inflated and its holder cached in the tag, while a recycled view hands
        // back its holder, so findViewById runs once per view.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.recording_list_item, null);
            holder = new ViewHolder();
            holder.filename = (TextView) convertView
                    .findViewById(R.id.saved_list_item_filename_textview);
            holder.date = (TextView) convertView
                    .findViewById(R.id.saved_list_item_date_textview);
            holder.play = (ImageView) convertView
                    .findViewById(R.id.saved_list_item_play_image);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        info = mDataList.get(position);
        holder.filename.setText(info.getFilename());
        holder.date.setText(info.getDateStr());

        // The icon shows only for entries whose isPlaying() is true.
        if (info.isPlaying()) {
            holder.play.setVisibility(View.VISIBLE);
        } else {
            holder.play.setVisibility(View.GONE);
        }

        return convertView;
    }

    class ViewHolder {
        TextView filename;
        TextView date;
        ImageView play;
    }
}
