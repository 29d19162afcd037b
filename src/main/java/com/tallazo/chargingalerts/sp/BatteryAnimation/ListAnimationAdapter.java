/*
 * Backs a RecyclerView grid of animation thumbnails. Each item is a drawable resource id loaded
 * with Glide. Tapping a card saves that card's position under "AnimationFile" and opens
 * ViewAnimationActivity. The list lives in a static field that each constructor call overwrites,
 * so every instance shows whichever list was passed last.
 */
package com.tallazo.chargingalerts.sp.BatteryAnimation;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.tallazo.chargingalerts.sp.R;

import java.util.ArrayList;

public class ListAnimationAdapter extends RecyclerView.Adapter<ListAnimationAdapter.ViewHolder> {
    public Context context;

    /**
     * The constructor stores the caller's list reference, not a copy, so changes the caller makes
     * to its list show here too.
     */
    public static ArrayList<Integer> model = new ArrayList<>();
    SharedPreferences sharedPreferences;
    public ListAnimationAdapter(Context context, ArrayList<Integer> model) {
        this.context = context;
        ListAnimationAdapter.model = model;
    }

    @Override
    public ListAnimationAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View listItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_layout, parent, false);
        return new ListAnimationAdapter.ViewHolder(listItem);
    }


    public static class ViewHolder extends RecyclerView.ViewHolder {

        ImageView setimage;
        CardView folderCard;

        public ViewHolder(View itemView) {
            super(itemView);

            folderCard = itemView.findViewById(R.id.folderCard);
            setimage = itemView.findViewById(R.id.setimage);
            // Holders are never reused, so each bind gets a fresh view and no earlier image or
            // listener carries over.
            setIsRecyclable(false);
        }
    }

    @Override
    public void onBindViewHolder(final ListAnimationAdapter.ViewHolder holder, final int position) {
        // Fetched on each bind; the click helper relies on this field, so it is set before any
        // click can happen.
        sharedPreferences =  PreferenceManager.getDefaultSharedPreferences(context);

        // The bind-time position is kept as the card's tag and read back on click, so the listener
        // does not capture a holder index.
        holder.folderCard.setTag(position);
        Glide.with(context).load(model.get(position)).into(holder.setimage);

        holder.folderCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tag is an autoboxed Integer; the cast unboxes it. Position 0 is the first
                // drawable, which PreviewActivity maps to a1.
                int pos = (int) view.getTag();

                savePreferencesInt("AnimationFile", pos);
                Intent viewImage = new Intent(context, ViewAnimationActivity.class);
                // The adapter is given an application context, and starting an activity from one
                // needs NEW_TASK.
                viewImage.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(viewImage);
            }
        });


    }
    /**
     * Uses the field set in onBindViewHolder; commit writes synchronously before the new activity
     * reads the value.
     */
    private void savePreferencesInt(String key, int value) {
        SharedPreferences.Editor editor =sharedPreferences.edit();
        editor.putInt(key, value);
        editor.commit();
    }


    @Override
    public int getItemCount() {
        return model.size();
    }
}
