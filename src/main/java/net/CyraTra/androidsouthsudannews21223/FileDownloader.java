/*
 * Downloads FROM_URI over HTTP to TO_PATH, one intent at a time. It broadcasts DOWNLOADING,
 * PROGRESS (PROGRESS_BYTES of TOTAL_BYTES), and then DOWNLOADED, CANCELLED or ERROR
 * (ERROR_MESSAGE), each with the extras of the request, so the audio cache can read them back. The
 * file is written beside its target and moved there only when complete. A CANCEL intent for a URI
 * breaks off its download at the next block read, or drops it while it waits.
 */
package net.CyraTra.androidsouthsudannews21223;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class FileDownloader extends IntentService {

    private static final String EXTRA = "net.CyraTra.androidsouthsudannews21223.extra.";
    private static final String BROADCAST = "net.CyraTra.androidsouthsudannews21223.FileDownloader.broadcast.";
    private static final String ACTION_CANCEL = "net.CyraTra.androidsouthsudannews21223.FileDownloader.action.CANCEL";

    /**
     * URIs marked for cancelling; the main thread adds to it and the worker thread reads and
     * removes from it, so the set is synchronized.
     */
    private final Set<String> cancelled = Collections.synchronizedSet(new HashSet<String>());

    public FileDownloader() {
        super("FileDownloader");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // onStartCommand runs on the main thread as each intent arrives, so a cancel is recorded
        // at once, even while onHandleIntent is busy with an earlier download on the worker
        // thread.
        if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
            cancelled.add(intent.getStringExtra(EXTRA + "FROM_URI"));
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A cancel intent still reaches the queue after onStartCommand recorded it, so it is
        // skipped here.
        if (intent == null || ACTION_CANCEL.equals(intent.getAction())) {
            return;
        }
        String fromUri = intent.getStringExtra(EXTRA + "FROM_URI");
        File target = new File(intent.getStringExtra(EXTRA + "TO_PATH"));
        // A download cancelled while it waited in the queue; remove also clears the mark so a
        // later request for the URI can run.
        if (cancelled.remove(fromUri)) {
            send(intent, "CANCELLED");
            return;
        }
        // An existing file counts as done unless OVERWRITE is set.
        if (target.exists() && !intent.getBooleanExtra(EXTRA + "OVERWRITE", false)) {
            send(intent, "DOWNLOADED");
            return;
        }
        File part = new File(target.getPath() + ".part");
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(fromUri).openConnection();
            String accept = intent.getStringExtra(EXTRA + "ACCEPT_HEADER");
            if (accept != null) {
                connection.setRequestProperty("Accept", accept);
            }
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException(fromUri + ": HTTP " + connection.getResponseCode());
            }
            String type = connection.getContentType();
            List<String> unacceptable = intent.getStringArrayListExtra(EXTRA + "UNACCEPTABLE_MIME_TYPES");
            // Only the media type is compared, lower-cased: "Audio/MPEG; charset=x" is checked as
            // "audio/mpeg".
            if (type != null && unacceptable != null
                    && unacceptable.contains(type.split(";")[0].trim().toLowerCase(Locale.US))) {
                throw new IOException(fromUri + ": unacceptable type " + type);
            }
            send(intent, "DOWNLOADING");
            // getContentLength gives -1 when the server sends no length, and that -1 is passed on
            // as TOTAL_BYTES.
            long total = connection.getContentLength();
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(part);
            long bytes = 0;
            long reported = 0;
            try {
                byte[] buffer = new byte[16384];
                // The cancel mark is checked before every read, so a cancel takes effect within
                // one 16384-byte block.
                for (int n; !cancelled.contains(fromUri) && (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                    bytes += n;
                    // At most one broadcast per 64 KiB: with full blocks, 65536 bytes are reached
                    // after four reads.
                    if (bytes - reported >= 65536) {
                        reported = bytes;
                        sendProgress(intent, bytes, total);
                    }
                }
            } finally {
                in.close();
                out.close();
            }
            // The loop may have ended by cancelling rather than at end of stream, so the partial
            // file is dropped.
            if (cancelled.remove(fromUri)) {
                part.delete();
                send(intent, "CANCELLED");
                return;
            }
            // The rename happens only after a complete read, so the target never holds a partial
            // file.
            if (!part.renameTo(target)) {
                throw new IOException("unable to write " + target);
            }
            // A final progress report is sent, since the last report may trail the byte count by
            // up to 64 KiB.
            sendProgress(intent, bytes, total);
            send(intent, "DOWNLOADED");
        } catch (IOException e) {
            part.delete();
            // An error raised after a cancel is reported as CANCELLED, not ERROR.
            if (cancelled.remove(fromUri)) {
                send(intent, "CANCELLED");
            } else {
                LocalBroadcastManager.getInstance(this).sendBroadcast(
                        broadcast(intent, "ERROR").putExtra(EXTRA + "ERROR_MESSAGE", e.getMessage()));
            }
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static Intent broadcast(Intent request, String name) {
        // The request's extras are copied in, so each receiver can tell which download the
        // broadcast is about.
        return new Intent(BROADCAST + name).addCategory(Intent.CATEGORY_DEFAULT).putExtras(request);
    }

    private void send(Intent request, String name) {
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcast(request, name));
    }

    private void sendProgress(Intent request, long bytes, long total) {
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcast(request, "PROGRESS")
                .putExtra(EXTRA + "PROGRESS_BYTES", bytes).putExtra(EXTRA + "TOTAL_BYTES", total));
    }
}
