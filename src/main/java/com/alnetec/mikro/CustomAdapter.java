/*
 * Spinner adapter pairing each image resource with the text at the same index; getView fills the
 * image and text views of spinner_layout for that index.
 */
package com.alnetec.mikro;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

public class CustomAdapter extends BaseAdapter {
    Context context;
    int[] images;
    String[] kuerzel;
    LayoutInflater inflater;

    public CustomAdapter(Context applicationContext, int[] images, String[] kuerzel) {
        this.context = applicationContext;
        this.images = images;
        this.kuerzel = kuerzel;
        inflater = LayoutInflater.from(applicationContext);
    }

    @Override
    public int getCount() {
        // The item count comes from images, so kuerzel must have at least as many entries.
        return images.length;
    }

    @Override
    public Object getItem(int i) {
        // getItem and getItemId return placeholders, so a selection has to be read by its
        // position.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A new view is inflated on every call, and the recycled view passed in is ignored.
        view = inflater.inflate(R.layout.spinner_layout, null);
        ImageView icon = (ImageView) view.findViewById(R.id.imageView);
        TextView names = (TextView) view.findViewById(R.id.textView);
        icon.setImageResource(images[i]);
        names.setText(kuerzel[i]);
        return view;
    }
}
