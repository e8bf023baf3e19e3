package net.CyraTra.androidsouthsudannews21223;

final class Radio255698Closure16 implements TrackInfoCallback {
    final Radio255698 this$0;
    final AudioItem val$item;

    Radio255698Closure16(Radio255698 this$0, AudioItem audioItem) {
        this.this$0 = this$0;
        this.val$item = audioItem;
    }

    @Override
    public final void onTrackInfoLoaded(TrackInfo info) {
        this.this$0.removeDialog(3);
        Radio255698.access$5300(this.this$0);
        this.this$0.trackInfoTitle = this.val$item.title;
        if (info != null) {
            this.this$0.trackInfoArtist = info.artist;
            this.this$0.trackInfoAlbum = info.album;
            this.this$0.trackInfoYear = info.year;
        } else {
            this.this$0.trackInfoArtist = "";
            this.this$0.trackInfoAlbum = "";
            this.this$0.trackInfoYear = "";
        }
        this.this$0.trackInfoShoutcast = "";
        this.this$0.trackInfoDescription = this.val$item.description;
        Radio255698.access$5000(this.this$0);
        this.this$0.showingTrackInfo = true;
        Radio255698.access$5500(this.this$0);
        this.this$0.showDialog(2);
    }
}
