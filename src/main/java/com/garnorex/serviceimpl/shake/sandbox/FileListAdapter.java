package com.garnorex.serviceimpl.shake.sandbox;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnorex.serviceimpl.shake.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Backs a ListView with a list of File objects. Each row shows an icon, chosen by whether the
 * entry is a directory, the name and the last-modified time. Rows are recycled through a
 * ViewHolder kept in the view's tag.
 */
public class FileListAdapter extends BaseAdapter {
    /**
     * The constructor replaces this with the caller's own list, so changes the caller makes show
     * up after notifyDataSetChanged.
     */
    private ArrayList<File> files = new ArrayList<File>();
    private Context context;

    public FileListAdapter(Context context, ArrayList<File> files) {
        this.files = files;
        this.context = context;
    }

    private String formatLastModified(File file) {
        long lastModified = file.lastModified();
        // A new formatter is made per row, using the default locale and time zone. A missing file
        // reports 0, which prints as the epoch start in that zone.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return simpleDateFormat.format(new Date(lastModified));
    }

    @Override
    public int getCount() {
        return files.size();
    }

    @Override
    public Object getItem(int position) {
        return files.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;
        // A recycled view already carries its holder in its tag, which skips inflating and the
        // findViewById lookups.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_file, null);
            holder.iconView = (ImageView) convertView.findViewById(R.id.iv_file_icon);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_file_name);
            holder.updateTimeView = (TextView) convertView.findViewById(R.id.tv_file_update_time);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        File target = files.get(position);
        holder.updateTimeView.setText(formatLastModified(target));
        holder.nameView.setText(target.getName());
        // Every bound field is reset on each call, since a recycled row still shows the previous
        // file's values.
        holder.iconView.setImageResource(target.isDirectory() ? R.drawable.dir : R.drawable.file);

        return convertView;

    }

    class ViewHolder {
        public ImageView iconView;
        public TextView nameView;
        public TextView updateTimeView;
    }
}
