package net.CyraTra.androidsouthsudannews21223;

final class Radio255698Closure15 implements MetadataFetchTask.DataCallback {
    final Radio255698 this$0;
    final AudioItem val$item;

    Radio255698Closure15(Radio255698 this$0, AudioItem audioItem) {
        this.this$0 = this$0;
        this.val$item = audioItem;
    }

    @Override
    public final void onCodeReceived(String content, int code) {
        if (code == -3 || code == -1) {
            this.this$0.lastBadHtml = content;
        }
    }

    @Override
    public final void onResultReceived(ListenerStats stats) {
        Radio255698.access$3100(this.this$0, this.val$item, stats);
    }
}
