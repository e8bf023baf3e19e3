/*
 * Shows a playlist in a RecyclerView: one row of the given layout per track, with its title and
 * description, the current track's row activated. A tap plays the track through onItemClick; a
 * long press opens its context menu through onCreateItemContextMenu.
 */
package net.CyraTra.androidsouthsudannews21223;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Keeps no copy of the tracks. Every count, bind and lookup reads the Playlist it was given, so a
 * change to that object reaches the screen only through setPlaylist or a notify call.
 */
public class PlaylistAdapter extends RecyclerView.Adapter<PlaylistAdapter.TrackHolder> {

    interface OnItemClickListener {
        void onItemClick(int position);
    }

    interface OnItemContextMenuListener {
        void onCreateItemContextMenu(ContextMenu menu, int position);
    }

    private final LayoutInflater inflater;
    private final OnItemClickListener clickListener;
    private final OnItemContextMenuListener contextMenuListener;
    private final int rowLayout;
    /**
     * Null until a playlist is given. getItem then returns null and getItemCount returns 0, so the
     * list shows as empty.
     */
    private Playlist playlist;

    PlaylistAdapter(Context context, OnItemClickListener clickListener,
                    OnItemContextMenuListener contextMenuListener, Playlist playlist, int rowLayout) {
        this.inflater = LayoutInflater.from(context);
        this.clickListener = clickListener;
        this.contextMenuListener = contextMenuListener;
        this.playlist = playlist;
        this.rowLayout = rowLayout;
    }

    /**
     * Whole-list swap: every row is rebound, because no finer change events are sent.
     */
    void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
        notifyDataSetChanged();
    }

    AudioItem getItem(int position) {
        return playlist != null ? playlist.getItem(position) : null;
    }

    @Override
    public int getItemCount() {
        return playlist != null ? playlist.size() : 0;
    }

    @Override
    public TrackHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TrackHolder(inflater.inflate(rowLayout, parent, false));
    }

    @Override
    public void onBindViewHolder(TrackHolder holder, int position) {
        // RecyclerView binds only positions below getItemCount, and that is 0 while playlist is
        // null, so playlist is never null here.
        AudioItem item = playlist.getItem(position);
        holder.title.setText(item.title);
        holder.description.setText(item.description);
        // Set on every bind, true or false, so a recycled row that was once current loses the
        // activated state.
        holder.itemView.setActivated(playlist.isCurrentIndex(position));
    }

    class TrackHolder extends RecyclerView.ViewHolder implements View.OnClickListener,
            View.OnCreateContextMenuListener {

        final TextView title;
        final TextView description;

        TrackHolder(View row) {
            super(row);
            title = (TextView) row.findViewById(R.id.title);
            description = (TextView) row.findViewById(R.id.description);
            row.setOnClickListener(this);
            row.setOnCreateContextMenuListener(this);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition can be -1 while the list is changing. The listener gets that
            // value as it is, and Radio255697.onItemClick ignores negative positions.
            clickListener.onItemClick(getAdapterPosition());
        }

        @Override
        public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo info) {
            // The same position rule holds here: for an invalid position, onCreateItemContextMenu
            // adds no entries.
            contextMenuListener.onCreateItemContextMenu(menu, getAdapterPosition());
        }
    }
}
