/*
 * Drives StreamRailVideoPlayer under Robolectric against a ShadowMediaPlayer whose timing is
 * scripted, so playback runs on virtual main-looper time. Every listener callback is written as a
 * string to one shared list, and the tests check the order of events, position, readiness,
 * duration and volume. Loading a valid source always produces three events (started, finished,
 * prepared), so events raised during playback begin at index 3. The last test bypasses the media
 * player and feeds raw state codes into the player's state callback.
 */
package com.startapp.android.publish.video.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import com.startapp.android.publish.thirdparty.streamrail.player.VideoSurfaceView;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class StreamRailVideoPlayerTest {

    /**
     * Duration 10000 ms and preparation delay 500 ms, so the source is prepared once 500 ms of
     * looper time have passed.
     */
    private final ShadowMediaPlayer.MediaInfo video = new ShadowMediaPlayer.MediaInfo(10000, 500);
    private final List<String> events = new ArrayList<>();
    private ShadowMediaPlayer mediaPlayer;
    private StreamRailVideoPlayer player;

    @Before
    public void setUp() {
        var context = RuntimeEnvironment.getApplication();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("video"), video);
        // Setting "bad" as the data source throws at once, so the error reaches the listener
        // without any looper advance.
        ShadowMediaPlayer.addException(DataSource.toDataSource("bad"), new IOException("gone"));
        // Keeps the shadow of the MediaPlayer created inside the player under test, so later tests
        // can inspect its volume.
        ShadowMediaPlayer.setCreateListener((created, shadow) -> mediaPlayer = shadow);
        player = new StreamRailVideoPlayer(context, new VideoSurfaceView(context));
        player.setOnPreparedListener(() -> events.add("prepared"));
        player.setOnCompletionListener(() -> events.add("completion"));
        player.setOnBufferingStartedListener(() -> events.add("started"));
        player.setOnBufferingFinishedListener(() -> events.add("finished"));
        // An error is recorded as its type and message joined by a space, for example "UNKNOWN
        // gone".
        player.setOnErrorListener(error -> events.add(error.getErrorType() + " " + error.getMessage()));
    }

    private void advance(long ms) {
        // Runs the looper callbacks scheduled within the next ms of virtual time, which is how the
        // shadow moves forward through preparation, playback and buffering.
        shadowMainLooper().idleFor(Duration.ofMillis(ms));
    }

    /**
     * Waits 500 ms so preparation completes, then plays for 2000 ms, which leaves the position at
     * 2000.
     */
    private void play() {
        player.setVideoLocation("video");
        advance(500);
        player.start();
        advance(2000);
    }

    @Test
    public void loadReportsPreparedWithoutPlaying() {
        player.setVideoLocation("video");
        advance(1500);
        assertEquals(List.of("started", "finished", "prepared"), events);
        assertEquals(0, player.getCurrentPosition());
        assertTrue(player.isReady());
        assertEquals(10000, player.getDuration());
    }

    @Test
    public void pauseHoldsPositionAndSeekMovesIt() {
        play();
        player.pause();
        advance(1000);
        // The 1000 ms after pausing add nothing, so the position stays where play() left it.
        assertEquals(2000, player.getCurrentPosition());
        player.seekTo(5000);
        // Advancing by zero still runs the pending seek callback, and the position reads 5000 only
        // after it has run.
        advance(0);
        assertEquals(5000, player.getCurrentPosition());
    }

    @Test
    public void muteSilencesAndRestores() {
        // No source is loaded, which shows that mute acts on the player's volume directly, without
        // waiting for readiness.
        player.setMute(true);
        assertEquals(0, mediaPlayer.getLeftVolume(), 0);
        player.setMute(false);
        assertEquals(1, mediaPlayer.getLeftVolume(), 0);
    }

    @Test
    public void playsToCompletionAndReplaysFromStart() {
        play();
        // Position 2000 plus 8000 reaches the 10000 ms duration, so completion follows the three
        // load events at index 3.
        advance(8000);
        assertEquals("completion", events.get(3));
        assertTrue(player.isReady());
        player.replay();
        // Replay restarts from 0, so 9000 ms later the position is 9000, and the next 1000 ms
        // reaches the end and completes again at index 4.
        advance(9000);
        assertEquals(9000, player.getCurrentPosition());
        advance(1000);
        assertEquals("completion", events.get(4));
    }

    @Test
    public void underrunReportsBuffering() {
        // Playback stalls at offset 3000 for 1000 ms: 2000 + 1500 passes 3000, so "started"
        // arrives, and the stall ends at 4000, before the next 1000 ms advance finishes.
        video.scheduleBufferUnderrunAtOffset(3000, 1000);
        play();
        advance(1500);
        assertEquals("started", events.get(3));
        advance(1000);
        assertEquals("finished", events.get(4));
    }

    @Test
    public void loadFailureReachesErrorListener() {
        player.setVideoLocation("bad");
        assertEquals(List.of("UNKNOWN gone"), events);
        assertFalse(player.isReady());
    }

    @Test
    public void stopHaltsWithoutCompletion() {
        play();
        player.stop();
        advance(10000);
        // Only the three load events remain, because no completion fires even though 10000 ms is
        // longer than the video.
        assertEquals(3, events.size());
        assertFalse(player.isReady());
    }

    @Test
    public void releaseTwice() {
        play();
        player.release();
        assertFalse(player.isReady());
        // Passes if the second release throws nothing.
        player.release();
    }

    @Test
    public void stateChangesFollowTheDispatchRules() {
        // Eight state changes are expected to yield seven events, and the expected list is the
        // only statement of how each code and flag pair maps to them.
        int[] states = {2, 3, 4, 4, 3, 5, 4, 5};
        boolean[] playWhenReady = {false, false, false, false, true, true, true, false};
        for (int i = 0; i < states.length; i++) {
            player.onPlayerStateChanged(playWhenReady[i], states[i]);
        }
        assertEquals(List.of("started", "finished", "prepared", "prepared", "started", "finished", "completion"), events);
    }
}
