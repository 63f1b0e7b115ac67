/*
 * Shows a list of LogModel entries in a RecyclerView, inflating logs_layout for each row and
 * filling in its message and time. The adapter keeps the list it is given rather than a copy, so
 * changes to that list appear only after the adapter is notified.
 */
package com.tallazo.autobluetooth.bc.BluetoothNotifier;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tallazo.autobluetooth.bc.R;

import java.util.ArrayList;

public class LogsAdapter extends RecyclerView.Adapter<LogsAdapter.ViewHolder> {
    ArrayList<LogModel> logModels;
    public Context context;

    public LogsAdapter(Context context, ArrayList<LogModel> items) {
        this.context = context;
        this.logModels = items;
    }
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.logs_layout, viewGroup, false);
        ViewHolder viewHolder = new ViewHolder(v);
        return viewHolder;
    }


    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {

        // Only the message and time are shown; the stored date is not displayed in the row.
        viewHolder.txtLog.setText(logModels.get(i).getData());
        viewHolder.txtTime.setText(logModels.get(i).getTime());

        viewHolder.folderCard.setOnClickListener(view -> {

        });
    }

    @Override
    public int getItemCount() {
        return logModels.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder  {

        RelativeLayout folderCard;
        TextView txtLog,txtTime;

        public ViewHolder(View itemView) {

            super(itemView);
            folderCard = itemView.findViewById(R.id.folderCard);
            txtLog = itemView.findViewById(R.id.txtLog);
            txtTime = itemView.findViewById(R.id.txtTime);
            // Turning off recycling keeps this holder out of the reuse pool, so RecyclerView
            // builds new holders for rows that scroll into view.
            setIsRecyclable(false);
        }
    }


}
