package net.CyraTra.androidsouthsudannews21223;

import android.widget.Toast;

final class Radio255698Closure18 implements Runnable {
    final Radio255698 this$0;

    Radio255698Closure18(Radio255698 this$0) {
        this.this$0 = this$0;
    }

    @Override
    public final void run() {
        this.this$0.removeDialog(3);
        Toast.makeText(this.this$0, R.string.unable_to_get_track_info, 1).show();
    }
}
