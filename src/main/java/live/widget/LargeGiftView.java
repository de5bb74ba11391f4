/*
 * Plays a frame animation from a folder. play lists and sorts the folder's files and shows the
 * view. The step runnable then decodes one file every 100 ms until the list runs out, and hides
 * the view at the end.
 */
package live.widget;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.File;
import java.util.Arrays;

/**
 * Plays a downloaded gift animation from the folder it was unpacked into: its frames, in file name
 * order, then hides.
 */
public class LargeGiftView extends ImageView {
    /**
     * Starts empty, so a step run before any play just hides the view.
     */
    private File[] frames = new File[0];
    private int next;
    private final Runnable step = new Runnable() {
        @Override
        public void run() {
            if (next < frames.length) {
                // The index is read and then advanced. Each frame stays on screen for 100 ms, so
                // 30 frames play for about three seconds.
                setImageBitmap(BitmapFactory.decodeFile(frames[next++].getPath()));
                postDelayed(this, 100);
            } else {
                setVisibility(GONE);
            }
        }
    };

    public LargeGiftView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void play(String folder) {
        File[] files = new File(folder).listFiles();
        // listFiles returns null when the path is missing or is not a folder. The empty array then
        // makes the first step hide the view at once.
        frames = files == null ? new File[0] : files;
        // File sorts by path name, character by character, so "10.png" comes before "2.png" unless
        // the names are zero-padded.
        Arrays.sort(frames);
        next = 0;
        setVisibility(VISIBLE);
        // Cancelling any running step before restarting at frame 0 keeps two loops from advancing
        // the same index.
        removeCallbacks(step);
        post(step);
    }
}
