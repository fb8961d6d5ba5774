/*
 * Stand-in for the media player's knowledge of a file's length (Robolectric's player must be told
 * it for each source): the length of an AMR-NB file, from its frames. Used by the tests and the
 * start, never by the app.
 */
package phone;

import android.media.MediaPlayer;

import com.torterio.recorder.helper.AmrHelper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;

@Implements(MediaPlayer.class)
public class Player extends ShadowMediaPlayer {
    @Implementation
    protected void setDataSource(String path) throws IOException {
        // The length always comes from AMR-NB frames, whatever the file's format.
        int duration = (int) AmrHelper.getDuration(new File(path));
        addMediaInfo(DataSource.toDataSource(path), new MediaInfo(duration, 0));
        super.setDataSource(path);
    }
}
