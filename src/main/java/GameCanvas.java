/*
 * Drives the game: a thread keeps repainting the full-screen canvas, and each paint folds in key
 * events, runs the session's input and render steps, then waits until 66 ms have passed since the
 * frame began. The first paint only sizes the layout, sets per-platform drawing and audio flags
 * from the microedition.platform property and class probes, and creates the GameSession. Key
 * events are gathered into bit masks between frames and turned into per-frame state at frame
 * start. Sounds are MMAPI players, one per slot or one shared slot, with indices below 13 played
 * as MIDI and the rest as AMR or WAV effects. A music track playing when the canvas is hidden is
 * remembered so it can be resumed later.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

final class GameCanvas extends Canvas implements Runnable, PlayerListener {
    /**
     * True between the start and end of a frame's work in paint; the stall check at the top of
     * paint only fires while it is false.
     */
    boolean paused = false;

    public GloftMB3D midlet;
    /**
     * Target of every drawing helper. paint points it at the back buffer in layout mode 3 and at
     * the canvas graphics otherwise, so the helpers are only usable during a frame.
     */
    public static Graphics graphics;
    public Image fontImage;
    /**
     * Set by the constructor; the static getters and session creation read it.
     */
    public static GameCanvas instance;
    public static GameSession session;
    public static int language;

    /**
     * Frame timestamps from nowMillis. The current frame's start is compared with the previous
     * stamp to detect a gap longer than 4 s.
     */
    static long lastTickTime;
    static long currentTickTime;

    boolean running = true;
    long[] timers = new long[7];

    static boolean soundEnabled = true;
    /**
     * MMAPI volume level, 0 to 100. Zero also makes playMusic and pauseCurrentSound do nothing.
     */
    public static int musicVolume;
    
    /**
     * Slot i's resource path is texts[i + 30] of the session resources. Indices 0 to 12 are played
     * as MIDI; 13 and up use the effect MIME type.
     */
    public static int soundSlotCount = 27;
    /**
     * Allocated on first loadSound: a single shared player in single-channel mode, otherwise one
     * per slot.
     */
    private static Player[] players;
    /**
     * When true, every sound uses players[0], so starting one sound closes the previous player.
     * playMusic switches to this mode after a failed start.
     */
    private static boolean singleChannelMode;
    /**
     * When set, the matching files are read whole into soundData and played from memory; when
     * clear they are streamed from the resource path.
     */
    private static boolean midiEnabled;
    private static boolean wavEnabled;
    public static int platformSubtype;
    /**
     * Index last started by playMusic, or -1 after any stop.
     */
    public static int currentSoundIndex = -1;
    /**
     * Loop argument of the last playMusic call. 0 means play once; resumePendingSound replays with
     * it.
     */
    private static int playLoops;
    /**
     * Index whose player was last started successfully, or -1 once that player is released.
     * playMusic uses it to reuse a player rather than rebuild it.
     */
    private static int loadedSoundIndex = -1;
    /**
     * Music index saved by pauseCurrentSound for resumePendingSound, or -1 when nothing is
     * waiting.
     */
    private static int pendingSoundIndex = -1;
    /**
     * Chosen by loadSound: AMR when audioMimeType is 2, WAV otherwise.
     */
    private static String sfxMimeType;
    static byte[][] soundData = new byte[soundSlotCount][];
    private static InputStream[] soundStreams = new InputStream[soundSlotCount];
    public static String platformUrl;

    public boolean vibrateEnabled = false;
    /**
     * Bits ORed in by keyPressed and keyReleased since the last frame, laid out as keyToMask
     * returns them.
     */
    int pressedKeyBits;
    int releasedKeyBits;
    /**
     * Keys that had a press event during the last frame interval only.
     */
    int heldKeyBits;
    int prevReleasedKeyBits;
    /**
     * Keys pressed and not yet released. Unlike heldKeyBits, a bit stays set across frames until a
     * release event arrives.
     */
    int justPressedKeyBits;

    /**
     * Frame counters for mask bits 0 to 14 only. A counter grows each frame while its bit is in
     * justPressedKeyBits and resets to 0 otherwise. '#' and the masks above bit 15 have no
     * counter.
     */
    short[] keyHoldCounts = new short[15];

    static boolean initialized = false;

    /**
     * 0, 1 or 2 for 128-, 176- and 240-wide layouts; also indexes LookupTables.bannerX.
     */
    public static int screenSizeClass;
    /**
     * Mode 3 renders at 176x208 and doubles the frame to 352x416. Mode 4 renders at a narrowed
     * width, centred by screenOffsetX, with black side bars.
     */
    public static int layoutMode;
    /**
     * Set in initScreenLayout; -1 when nothing matched. Type 0 builds players through
     * MediaDataSource and changes several stop and pause rules.
     */
    public static int platformType;
    public static int audioMimeType;
    /**
     * True draws sprite cells with drawRegion; false uses a clip plus an offset drawImage.
     */
    public static boolean directDrawMode;
    /**
     * When set, stopping deallocates instead of rewinding to time 0, and a replay re-prefetches.
     */
    public static boolean deallocateOnStop;
    public static boolean fullScreenFlag;
    public static boolean landscapeFlag;

    /**
     * Platform-name prefixes that select platform type 0.
     */
    static String[] platformNames = new String[] { "Nokia66", "NokiaN", "NokiaE", "Nokia3250", "Nokia5500", "Nokia6290", "Nokia6110" };

    /**
     * Used only in layout mode 3: the 176x208 off-screen frame, its graphics, its pixels and the
     * doubled 352x416 copy.
     */
    static Image backBuffer;
    static Graphics backBufferGraphics;
    static int[] backPixels;
    static int[] scaledPixels;
    boolean isPaused = false;
    private boolean isResumed = true;
    
    /**
     * Left margin that centres the narrowed layout width inside the view width in layout mode 4.
     */
    static int screenOffsetX;

    static int getCanvasWidth() {
        return instance.getWidth();
    }

    static int getCanvasHeight() {
        return instance.getHeight();
    }

    public static GameCanvas getCanvas() {
        return instance;
    }

    public static GameCanvas getCurrentCanvas() {
        return instance;
    }

    public static GameCanvas getActiveCanvas() {
        return instance;
    }

    /**
     * Stores the level first so later playMusic calls use it, then applies it to the current
     * player. Any failure is ignored, for example no players yet or a current index of -1.
     */
    public static void setMusicVolume(int volume) {
        musicVolume = volume;
        try {
            ((VolumeControl) players[singleChannelMode ? 0 : currentSoundIndex].getControl("VolumeControl")).setLevel(volume);
        } catch (Exception ex) {
        }
    }

    public final void setVibrateEnabled(int value) {
        vibrateEnabled = value > 0;
    }

    /**
     * Inverse of the +30 offset used to find a sound's path in the session's text table.
     */
    public static int toResourceIndex(int index) {
        return index - 30;
    }

    /**
     * Creates, realizes, prefetches and closes a throwaway AMR player built from a bundled file.
     * Nothing is kept and errors are swallowed, so its only effect is running the player lifecycle
     * once.
     */
    private static void primeAudioDriver() {
        try {
            DataInputStream stream = new DataInputStream(new Object().getClass().getResourceAsStream("/res/sfx_camera_in.amr"));
            Player player;
            player = Manager.createPlayer(stream, "audio/amr");
            player.realize();
            player.prefetch();
            player.close();
            return;
        } catch (Exception ex) {
            return;
        }
    }

    /**
     * Builds a fresh, prefetched player for index. It returns false when sound is off, players is
     * unallocated or creation throws. Indices below 13 are MIDI, taken from soundData when
     * midiEnabled and otherwise streamed. Higher indices use sfxMimeType in the same way, gated by
     * wavEnabled. Platform type 0 wraps in-memory bytes in MediaDataSource and MidiSourceStream
     * instead of passing a stream.
     */
    private static boolean startPlayback(int index) {
        try {
            if (!soundEnabled) {
                return false;
            }
            int slot = singleChannelMode ? 0 : index;
            String path;
            if (players == null) {
                return false;
            }
            // In per-slot mode an existing player is kept, deallocated first if deallocateOnStop
            // is set. In single-channel mode the shared player may hold another sound, so it is
            // released along with any stream left open for this index.
            if (players[slot] != null) {
                if (!singleChannelMode) {
                    if (deallocateOnStop) {
                        players[slot].deallocate();
                    }
                    return true;
                }
                releasePlayer(slot);
                if (soundStreams[index] != null) {
                    try {
                        soundStreams[index].close();
                    } catch (IOException ex) {
                    }
                    soundStreams[index] = null;
                }
            }
            // Reads the file into memory lazily when an in-memory mode is on and this slot's bytes
            // are missing or empty.
            if ((midiEnabled || wavEnabled) && (soundData[index] == null || soundData[index].length == 0)) {
                loadSound(index);
            }
            if (index < 13) {
                if (midiEnabled) {
                    ByteStream byteStream = new ByteStream(soundData[index]);
                    if (platformType == 0) {
                        MidiSourceStream midiStream = new MidiSourceStream(byteStream, "audio/midi");
                        MediaDataSource mediaSource = new MediaDataSource(null, "audio/midi", midiStream);
                        players[slot] = Manager.createPlayer(mediaSource);
                    } else {
                        players[slot] = Manager.createPlayer(byteStream, "audio/midi");
                    }
                } else {
                    // Streamed case: the stream is kept in soundStreams so a later stop can close
                    // it.
                    path = session.resources.texts[index + 30];
                    soundStreams[index] = path.getClass().getResourceAsStream(path);
                    players[slot] = Manager.createPlayer(soundStreams[index], "audio/midi");
                }
            } else if (wavEnabled) {
                if (platformType == 0) {
                    ByteStream byteStream = new ByteStream(soundData[index]);
                    MidiSourceStream midiStream = new MidiSourceStream(byteStream, sfxMimeType);
                    MediaDataSource mediaSource = new MediaDataSource(null, sfxMimeType, midiStream);
                    players[slot] = Manager.createPlayer(mediaSource);
                } else {
                    ByteStream byteStream = new ByteStream(soundData[index]);
                    players[slot] = Manager.createPlayer(byteStream, sfxMimeType);
                }
            } else {
                path = session.resources.texts[index + 30];
                soundStreams[index] = path.getClass().getResourceAsStream(path);
                players[slot] = Manager.createPlayer(soundStreams[index], sfxMimeType);
            }
            // Leaves the player PREFETCHED, ready for start() in playMusic.
            players[slot].realize();
            players[slot].prefetch();
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * Allocates players on first use, sets the effect MIME type and, for an in-memory slot, reads
     * the whole resource into soundData. In per-slot mode it also creates and realizes that slot's
     * player. It returns true when sound is off or index equals soundSlotCount, and false
     * otherwise, including on failure; startPlayback ignores the result.
     */
    static boolean loadSound(int index) {
        try {
            if (!soundEnabled) {
                return true;
            }
            if (players == null) {
                if (singleChannelMode) {
                    players = new Player[1];
                } else {
                    players = new Player[soundSlotCount];
                }
            }
            if (audioMimeType == 2) {
                sfxMimeType = "audio/amr";
            } else {
                sfxMimeType = "audio/x-wav";
            }
            int slot = index;
            String[] soundPaths = session.resources.texts;
            if (slot == soundSlotCount) {
                return true;
            }
            if (slot < soundSlotCount) {
                String path = soundPaths[slot + 30];
                if ((slot < 13 && midiEnabled) || (slot >= 13 && wavEnabled)) {
                    DataInputStream stream;
                    // available() is taken as the whole file size; the array is sized from it and
                    // filled with readFully.
                    int available = (stream = new DataInputStream(soundPaths.getClass().getResourceAsStream(path))).available();
                    soundData[slot] = new byte[available];
                    stream.readFully(soundData[slot]);
                    stream.close();
                }
                System.gc();
                // Only per-slot mode prepares a player here. In single-channel mode startPlayback
                // builds the shared player.
                if (!singleChannelMode) {
                    String mime = slot < 13 ? "audio/midi" : sfxMimeType;
                    ByteStream byteStream = new ByteStream(soundData[slot]);
                    if (platformType == 0) {
                        MidiSourceStream midiStream = new MidiSourceStream(byteStream, mime);
                        MediaDataSource mediaSource = new MediaDataSource(null, mime, midiStream);
                        players[slot] = Manager.createPlayer(mediaSource);
                    } else {
                        players[slot] = Manager.createPlayer(byteStream, mime);
                    }
                    players[slot].realize();
                }
                System.gc();
            }
            return false;
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * Deallocates and then closes a slot's player. After each step it yields up to 1000 times for
     * the state to reach REALIZED (200) and then CLOSED (0), so a stuck player cannot hang the
     * caller. It then clears the slot and forgets the loaded index, so playMusic rebuilds the
     * player.
     */
    private static void releasePlayer(int index) {
        if (index < 0 || index > soundSlotCount || players == null || players[index] == null) {
            return;
        }
        players[index].deallocate();
        for (int attempt = 0; attempt < 1000 && players[index].getState() != 200; attempt++) {
            Thread.yield();
        }
        players[index].close();
        for (int attempt = 0; attempt < 1000 && players[index].getState() != 0; attempt++) {
            Thread.yield();
        }
        players[index] = null;
        loadedSoundIndex = -1;
    }

    /**
     * Asks stopSound to keep and rewind the player. On platform type 0 in single-channel mode, a
     * MIDI index still has its player released.
     */
    public final void restartCurrentSound() {
        stopSound(currentSoundIndex, true);
    }

    private void pauseCurrentSound() {
        // Does nothing if a track is already pending, nothing is current, music is muted or no
        // player exists.
        if (pendingSoundIndex != -1 || currentSoundIndex == -1 || musicVolume == 0) {
            return;
        }
        if (players == null) {
            return;
        }
        int slot = singleChannelMode ? 0 : currentSoundIndex;
        if (players[slot] == null) {
            return;
        }
        // remember a playing music track so it can be resumed later
        if ((players[slot].getState() == 400 || platformType == 0 && players[slot].getMediaTime() != 0L) && currentSoundIndex < 7) {
            // Only indices below 7 are remembered. Playback counts as active when the player is
            // STARTED (400) or, on platform type 0, when its media time has moved.
            pendingSoundIndex = currentSoundIndex;
        }
        // The stop is made without rewind. In single-channel mode this releases the player, and
        // resumePendingSound later rebuilds it.
        stopSound(currentSoundIndex, false);
    }

    /**
     * Clears the pending index before playing, so a pause during the optional delay can record
     * again. The delay is 100 ms on platform type 3 and 1500 ms otherwise. The track is then
     * replayed with the loop setting of the last playMusic call.
     */
    public final void resumePendingSound(boolean withDelay) {
        if (pendingSoundIndex != -1 && musicVolume != 0) {
            int soundIndex = pendingSoundIndex;
            int loops = playLoops;
            pendingSoundIndex = -1;
            if (withDelay) {
                try {
                    if (platformType == 3) {
                        Thread.sleep(100L);
                    } else {
                        Thread.sleep(1500L);
                    }
                } catch (InterruptedException ex) {
                }
            }
            playMusic(soundIndex, loops);
        }
    }

    /**
     * Stops the sound at index and either keeps its player rewound or releases it with its stream.
     * A MIDI index on platform type 0 is first forced to release. Per-slot mode then forces
     * keeping, so per-slot players are never released here. Any exception resets the current and
     * loaded indices.
     */
    private void stopSound(int index, boolean rewind) {
        try {
            if (!soundEnabled) {
                return;
            }
            if (index < 0 || index >= soundSlotCount) {
                return;
            }
            int slot;
            slot = singleChannelMode ? 0 : index;
            if (slot == -1) {
                return;
            }
            if (players[slot] == null) {
                return;
            }
            // The listener is detached here and re-added by playMusic on each start, so listeners
            // do not pile up on a reused player.
            players[slot].removePlayerListener(this);
            if (index < 13 && platformType == 0) {
                rewind = false;
            }
            if (!singleChannelMode) {
                rewind = true;
            }
            // Steps down the MMAPI states: STARTED (400) to PREFETCHED (300) through stop, then to
            // REALIZED (200) through deallocate, yielding once if the change is not visible yet.
            if (players[slot].getState() == 400) {
                players[slot].stop();
                if (players[slot].getState() != 300) {
                    Thread.yield();
                }
            }
            if (players[slot].getState() == 300) {
                players[slot].deallocate();
                if (players[slot].getState() != 200) {
                    Thread.yield();
                }
            }
            // Keeping the player: it is deallocated again or rewound to time 0, so the next
            // playMusic starts from the beginning.
            if (rewind) {
                if (deallocateOnStop) {
                    players[slot].deallocate();
                } else {
                    players[slot].setMediaTime(0L);
                }
            }
            currentSoundIndex = -1;
            // Releasing: closes the player and this index's stream and forgets the loaded index,
            // so the next play builds from scratch.
            if (!rewind) {
                releasePlayer(slot);
                if (soundStreams[index] != null) {
                    try {
                        soundStreams[index].close();
                    } catch (IOException ex) {
                    }
                    soundStreams[index] = null;
                }
                loadedSoundIndex = -1;
            }
            return;
        } catch (Exception ex) {
            new StringBuffer().append("CEngine.soundStop").append(ex.toString()).toString();
            loadedSoundIndex = -1;
            currentSoundIndex = -1;
            ex.printStackTrace();
        }
    }

    /**
     * Starts sound soundIndex; loops 0 plays once and any other value loops until stopped. It
     * returns early when sound is off, the volume is 0, the index is negative or the same loaded
     * sound is already STARTED. If another sound is current, that sound is stopped and a new
     * player is built. Replaying the loaded sound after a stop reuses its player by re-prefetching
     * or rewinding. Otherwise any loaded sound is stopped and a new player is built. A failed
     * build in per-slot mode calls stopSound on every slot and switches to single-channel mode.
     */
    public final void playMusic(int soundIndex, int loops) {
        if (!soundEnabled) {
            return;
        }
        if (musicVolume == 0) {
            return;
        }
        if (soundIndex < 0) {
            return;
        }
        int slot = singleChannelMode ? 0 : soundIndex;
        if (soundIndex == loadedSoundIndex && loadedSoundIndex > -1 && loadedSoundIndex < soundSlotCount) {
            int loadedSlot = singleChannelMode ? 0 : loadedSoundIndex;
            if (players[loadedSlot] != null && players[loadedSlot].getState() == 400) {
                return;
            }
        }
        if (currentSoundIndex != -1 && soundIndex != currentSoundIndex) {
            stopSound(currentSoundIndex, false);
            if (!startPlayback(soundIndex)) {
                if (!singleChannelMode) {
                    for (int idx = 0; idx < players.length; idx++) {
                        stopSound(idx, false);
                    }
                    singleChannelMode = true;
                }
                return;
            }
        } else if (currentSoundIndex == -1 && soundIndex == loadedSoundIndex && players[singleChannelMode ? 0 : loadedSoundIndex] != null) {
            try {
                if (deallocateOnStop) {
                    players[singleChannelMode ? 0 : loadedSoundIndex].prefetch();
                } else {
                    players[singleChannelMode ? 0 : loadedSoundIndex].setMediaTime(0L);
                }
            } catch (Exception ex) {
                stopSound(soundIndex, false);
                if (!startPlayback(soundIndex)) {
                    return;
                }
            }
        } else {
            if (loadedSoundIndex != -1) {
                stopSound(loadedSoundIndex, false);
            }
            if (!startPlayback(soundIndex)) {
                if (!singleChannelMode) {
                    for (int idx = 0; idx < players.length; idx++) {
                        stopSound(idx, false);
                    }
                    singleChannelMode = true;
                }
                return;
            }
        }
        // Avoids calling start on a player that is already STARTED.
        if (currentSoundIndex >= 0 && players[slot] != null && players[slot].getState() == 400) {
            return;
        }
        // From here the new sound is current. The volume is applied on every start so a new player
        // follows musicVolume.
        currentSoundIndex = soundIndex;
        int playerSlot = singleChannelMode ? 0 : currentSoundIndex;
        try {
            playLoops = loops;
            int loopCount;
            // MMAPI loop count: 1 plays once, -1 loops until stopped.
            if (loops == 0) {
                loopCount = 1;
            } else {
                loopCount = -1;
            }
            VolumeControl control;
            control = (VolumeControl) ((Controllable) players[playerSlot]).getControl("VolumeControl");
            if (control != null) {
                control.setLevel(musicVolume);
            }
            players[playerSlot].setLoopCount(loopCount);
            players[playerSlot].addPlayerListener(this);
            players[playerSlot].start();
            // Recorded only after start succeeds; on failure stopSound releases the player
            // instead.
            loadedSoundIndex = soundIndex;
        } catch (Exception ex) {
            stopSound(soundIndex, false);
            new StringBuffer().append("CEngine.playMIDI").append(ex.toString()).toString();
        }
    }

    /**
     * Listener callback. Only the "error" event is handled, and only for one-shot playback
     * (playLoops 0), by stopping the current sound with rewind requested.
     */
    public final void playerUpdate(Player player, String event, Object data) {
        try {
            if (!event.equals("error")) {
                return;
            }
            if (playLoops == 0) {
                restartCurrentSound();
            }
            return;
        } catch (Exception ex) {
            return;
        }
    }

    /**
     * Vibrates through the MIDlet's Display for the given milliseconds when vibrateEnabled;
     * failures are printed and ignored.
     */
    public final void vibrate2(int durationMillis) {
        try {
            if (vibrateEnabled) {
                Display.getDisplay(midlet).vibrate(durationMillis);
            }
            return;
        } catch (Exception ex) {
            Throwable error = ex;
            ex.printStackTrace();
            new StringBuffer().append("CEngine.PlayVibra").append(error.toString()).toString();
            return;
        }
    }

    final boolean hasHeldKeys() {
        if (heldKeyBits == 0) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * True while any masked key is pressed and not yet released, not only on the first frame.
     */
    final boolean isKeyJustPressed(int mask) {
        if ((justPressedKeyBits & mask) == 0) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * True if any masked key had a press event during the last frame interval.
     */
    final boolean isKeyHeld(int mask) {
        if ((heldKeyBits & mask) == 0) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * True if any masked key had a release event during the last frame interval.
     */
    final boolean wasKeyReleased(int mask) {
        if ((prevReleasedKeyBits & mask) == 0) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Called from pauseGame, so keys that were down when the canvas was hidden do not stay active
     * afterwards.
     */
    final void clearKeyState() {
        pressedKeyBits = 0;
        releasedKeyBits = 0;
        heldKeyBits = 0;
        prevReleasedKeyBits = 0;
        justPressedKeyBits = 0;
        for (int index = 0; index < 15; index++) {
            keyHoldCounts[index] = 0;
        }
    }

    /**
     * Only ORs a bit into the pending masks, which updateKeyState consumes at frame start.
     * Unmapped keys add 0.
     */
    private void recordKey(int keyCode, boolean pressed) {
        if (pressed) {
            pressedKeyBits |= keyToMask(keyCode);
        } else {
            releasedKeyBits |= keyToMask(keyCode);
        }
    }

    /**
     * Turns the events gathered since the last frame into per-frame state, then clears the pending
     * masks. Example: pressing 5 (mask 512, bit 9) gives 512 in heldKeyBits and justPressedKeyBits
     * with count 1 on the first frame. On the next frame heldKeyBits is 0, 512 stays in
     * justPressedKeyBits and the count becomes 2. A release clears the bit and resets the count to
     * 0.
     */
    private void updateKeyState() {
        heldKeyBits = pressedKeyBits;
        prevReleasedKeyBits = releasedKeyBits;
        justPressedKeyBits = (pressedKeyBits | justPressedKeyBits) & ~releasedKeyBits;
        for (int index = 0; index < 15; index++) {
            if ((justPressedKeyBits & (1 << index)) != 0) {
                keyHoldCounts[index]++;
            } else {
                keyHoldCounts[index] = 0;
            }
        }
        pressedKeyBits = 0;
        releasedKeyBits = 0;
    }

    /**
     * Maps key codes to one bit each. Digits 0 to 9 (codes 48 to 57) go to bits 4 to 13, '*' to
     * bit 14 and '#' to bit 15. Codes -1 to -4 go to bits 0 to 3, and codes -7, -6 and -5 to bits
     * 16, 17 and 18. Any other code gives 0.
     */
    private static int keyToMask(int keyCode) {
        switch (keyCode) {
        case 35:
            return 32768;

        case 42:
            return 16384;

        case 48:
            return 16;

        case 49:
            return 32;

        case 50:
            return 64;

        case 51:
            return 128;

        case 52:
            return 256;

        case 53:
            return 512;

        case 54:
            return 1024;

        case 55:
            return 2048;

        case 56:
            return 4096;

        case 57:
            return 8192;

        case -1:
            return 1;

        case -2:
            return 2;

        case -3:
            return 4;

        case -4:
            return 8;

        case -5:
            return 262144;

        case -6:
            return 131072;

        case -7:
            return 65536;
        }
        return 0;
    }

    /**
     * Loads the bitmap font used by drawText. It returns false on any failure, leaving fontImage
     * as it was.
     */
    public final boolean loadFontImage() {
        try {
            fontImage = Image.createImage("/res/ABC.png");
            if (fontImage != null) {
                return true;
            } else {
                return false;
            }
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * Font order: digits at 0 to 9, letters at 10 to 35 with lower case folded to upper case, '/'
     * at 36 and the apostrophe at 37. Everything else gives 38, which drawText treats as a 3-pixel
     * gap. Example: 'c' gives 2 + 10 = 12.
     */
    private static int charToGlyphIndex(char c) {
        if (c >= 'A' && c <= 'Z') {
            return (c - 'A') + 10;
        } else if (c >= 'a' && c <= 'z') {
            return (c - 'a') + 10;
        } else if (c >= '0' && c <= '9') {
            return c - '0';
        } else if (c == '/') {
            return 36;
        } else if (c == '\'') {
            return 37;
        } else {
            return 38;
        }
    }

    /**
     * Draws each glyph as a 6x6 cell taken from font column 0 (mode -1) or column 7, at row
     * glyph*6+1. The cursor advances by the glyph's table width, by 2 for the apostrophe or by 3
     * for unknown characters. Drawing stops once the cursor reaches the layout width, and enabled
     * 0 draws nothing. Example: glyph 12 reads the cell at y 73.
     */
    final void drawText(char[] chars, int x, int y, int mode, int enabled) {
        int cursorX = x;
        if (enabled == 0) {
            return;
        }
        for (int idx = 0; idx < chars.length; idx++) {
            int glyph = charToGlyphIndex(chars[idx]);
            if (glyph >= 38) {
                cursorX += 3;
            } else {
                if (cursorX >= LookupTables.screenWidth) {
                    return;
                }
                if (mode == -1) {
                    fillRect(cursorX, y, 6, 6, fontImage, 0, (glyph * 6) + 1);
                } else {
                    fillRect(cursorX, y, 6, 6, fontImage, 7, (glyph * 6) + 1);
                }
                if (glyph == 37) {
                    cursorX += 2;
                } else {
                    cursorX += LookupTables.glyphWidths[glyph];
                }
            }
        }
    }

    final void drawText(String s, int x, int y, int mode, int enabled) {
        drawText(s.toCharArray(), x, y, mode, enabled);
    }

    /**
     * Copies a width x height region at (srcX, srcY) of image to (x, y), anchored top-left (20).
     * In direct mode drawRegion does this. Otherwise the clip is set to the target rectangle and
     * the whole image is drawn offset so only that region shows, then the clip is reset to the
     * full layout size.
     */
    static void fillRect(int x, int y, int width, int height, Image image, int srcX, int srcY) {
        if (directDrawMode) {
            graphics.drawRegion(image, srcX, srcY, width, height, 0, x, y, 20);
        } else {
            graphics.setClip(x, y, width, height);
            graphics.drawImage(image, x - srcX, y - srcY, 20);
            graphics.setClip(0, 0, LookupTables.screenWidth, LookupTables.screenHeight);
        }
    }

    static void setDrawColor(int color) {
        graphics.setColor(color);
    }

    final void drawLine(int x1, int y1, int x2, int y2, int color) {
        setDrawColor(color);
        graphics.drawLine(x1, y1, x2, y2);
    }

    final void fillRectColor(int x, int y, int width, int height, int color) {
        setDrawColor(color);
        graphics.fillRect(x, y, width, height);
    }

    static void fillRect(int x, int y, int width, int height) {
        graphics.fillRect(x, y, width, height);
    }

    final void drawRectColor(int x, int y, int width, int height, int color) {
        setDrawColor(color);
        graphics.drawRect(x, y, width, height);
    }

    /**
     * Runs once, from the first paint. For a landscape canvas it narrows the layout width to the
     * largest of 128, 176 or 240 that is still smaller than the height, using layout mode 4.
     * Widths of exactly 128, 176 or 240 are kept. A width of 352 switches to the doubled 176x208
     * buffer, and in-between widths round down to the nearest class in mode 4. It then sets the
     * audio and drawing flags from the platform string and class probes, and finally creates the
     * GameSession.
     */
    private static void initScreenLayout() {
        float ratio;
        ratio = (float) LookupTables.screenWidth / LookupTables.screenHeight;
        // Example: a 320x240 canvas gives scales of 0.53, 0.73 and 1.0. Since 1.0 is rejected, the
        // width becomes 176 and the size class 1.
        if (ratio > 1.0F) {
            float scaled = 0.1F;
            float[] scaledWidths = { 128.0F, 176.0F, 240.0F };
            for (int sw = 0; sw < scaledWidths.length; sw++) {
                float scale;
                scale = scaledWidths[sw] / LookupTables.screenHeight;
                if (scale > scaled && scale < 1.0F) {
                    scaled = scale;
                    LookupTables.screenWidth = (int) scaledWidths[sw];
                }
            }
            layoutMode = 4;
        }
        if (LookupTables.screenWidth == 128) {
            screenSizeClass = 0;
        } else if (LookupTables.screenWidth == 176) {
            screenSizeClass = 1;
        } else if (LookupTables.screenWidth == 240) {
            screenSizeClass = 2;
        } else if (LookupTables.screenWidth == 352) {
            screenSizeClass = 1;
            layoutMode = 3;
            LookupTables.screenWidth = 176;
            LookupTables.screenHeight = 208;
            backBuffer = Image.createImage(176, 208);
            backBufferGraphics = backBuffer.getGraphics();
            backPixels = new int[36608];
            scaledPixels = new int[146432];
        } else if (LookupTables.screenWidth > 128 && LookupTables.screenWidth < 176) {
            screenSizeClass = 0;
            layoutMode = 4;
            LookupTables.screenWidth = 128;
        } else if (LookupTables.screenWidth > 176 && LookupTables.screenWidth < 240) {
            screenSizeClass = 1;
            layoutMode = 4;
            LookupTables.screenWidth = 176;
        } else if (LookupTables.screenWidth > 240) {
            screenSizeClass = 2;
            layoutMode = 4;
            LookupTables.screenWidth = 240;
        }
        // Centres the narrowed width; for example, a view width of 320 with a 176 layout gives an
        // offset of 72.
        if (layoutMode == 4) {
            screenOffsetX = (LookupTables.viewWidth - LookupTables.screenWidth) / 2;
        }
        LookupTables.halfWidth = LookupTables.screenWidth >> 1;
        LookupTables.halfHeight = LookupTables.screenHeight >> 1;
        LookupTables.progressBarWidth = LookupTables.halfWidth;
        LookupTables.bannerWidth = LookupTables.screenWidth - LookupTables.bannerX[screenSizeClass];
        // Defaults set before detection; each match below overrides only the flags it needs.
        language = -6;
        directDrawMode = true;
        deallocateOnStop = false;
        singleChannelMode = true;
        midiEnabled = true;
        wavEnabled = true;
        fullScreenFlag = false;
        landscapeFlag = false;
        boolean matched = false;
        String platform;
        platform = System.getProperty("microedition.platform");
        if (platform == null) {
            platform = "";
        }
        // The first matching prefix selects platform type 0 with AMR effects, landscape off and
        // clipped drawing. A few longer prefixes also set platformSubtype 1.
        for (int i = 0; i < platformNames.length; i++) {
            if (platform.startsWith(platformNames[i])) {
                platformType = 0;
                audioMimeType = 2;
                landscapeFlag = false;
                directDrawMode = false;
                primeAudioDriver();
                if (platform.startsWith("NokiaN70")) {
                    platformSubtype = 1;
                } else if (platform.startsWith("Nokia668")) {
                    platformSubtype = 1;
                } else if (platform.startsWith("Nokia6630")) {
                    platformSubtype = 1;
                }
                matched = true;
                break;
            }
        }
        if (!matched && platform.startsWith("Nokia")) {
            platformType = 1;
            audioMimeType = 2;
            primeAudioDriver();
            matched = true;
        }
        if (!matched && platform.startsWith("SonyEricsson")) {
            platformType = 2;
            audioMimeType = 1;
            midiEnabled = false;
            wavEnabled = false;
            matched = true;
        }
        if (!matched && platform.startsWith("VS")) {
            platformType = 5;
            audioMimeType = 1;
            singleChannelMode = true;
            matched = true;
        }
        // Generic platform strings are told apart by probing for classes. Class.forName throws
        // when a class is absent, so each try matches only if its class loads, and later probes
        // are skipped once one matches.
        if (!matched && platform.startsWith("j2me")) {
            Class clazz;
            try {
                clazz = Class.forName("com.samsung.util.AudioClip");
                if (clazz != null) {
                    platformType = 3;
                    audioMimeType = 1;
                    singleChannelMode = true;
                    deallocateOnStop = false;
                    matched = true;
                }
            } catch (Exception exception1) {
            }
            try {
                if (!matched && (clazz = Class.forName("com.motorola.graphics.j3d")) != null) {
                    platformType = 4;
                    audioMimeType = 1;
                    matched = true;
                }
            } catch (Exception exception2) {
            }
            try {
                if (!matched && (clazz = Class.forName("com.vodafone.v10.sound.Sound")) != null) {
                    platformType = 6;
                    audioMimeType = 1;
                    matched = true;
                }
            } catch (Exception exception3) {
            }
        }
        // No match gives platform type -1 with the default audio flags.
        if (!matched) {
            platformType = -1;
            audioMimeType = 1;
        }
        session = new GameSession(instance);
    }

    /**
     * Registers itself as the shared instance; layout and session setup are deferred to the first
     * paint.
     */
    public GameCanvas(GloftMB3D midlet) {
        this.midlet = midlet;
        instance = this;
        setFullScreenMode(true);
    }

    /**
     * Game-thread loop: each repaint and serviceRepaints pair runs one paint synchronously, so
     * paint's 66 ms wait paces the loop. When running is cleared or anything is thrown, it issues
     * the platform request if a URL is set and then destroys the MIDlet.
     */
    public final void run() {
        try {
            while (running) {
                repaint();
                serviceRepaints();
                
            }
        } catch (Throwable ex) {
        }
        try {
            if (platformUrl != null && platformUrl != "") {
                midlet.platformRequest(platformUrl);
            }
        } catch (Throwable ex) {
        }
        midlet.destroyApp(true);
    }

    /**
     * The canvas being hidden pauses the game and parks its music.
     */
    protected final void hideNotify() {
        pauseGame();
    }

    protected final void showNotify() {
        resumeGame();
    }

    /**
     * Does nothing while GameSession.pauseRequested is already set. Otherwise it sets the flag,
     * drops key state and parks the current music for resumePendingSound.
     */
    final void pauseGame() {
        if (GameSession.pauseRequested) {
            return;
        }
        GameSession.pauseRequested = true;
        clearKeyState();
        pauseCurrentSound();
    }

    /**
     * On platform type 0 nothing happens; otherwise it runs a garbage collection, yields and
     * sleeps 50 ms.
     */
    static void resumeGame() {
        if (platformType == 0) {
            return;
        }
        System.gc();
        Thread.yield();
        try {
            Thread.sleep(50L);
        } catch (Exception ex) {
        }
        if (!GameSession.pauseRequested) {
            return;
        }
    }

    final void markUnpaused() {
        isPaused = false;
        
        isResumed = true;
    }

    final void markPaused() {
        isPaused = true;
        
        isResumed = false;
    }

    /**
     * One frame. The first call only runs initScreenLayout. Later calls timestamp the frame, pick
     * the drawing target, fold in key state, let the session update and draw, and then present the
     * result for the layout mode. The frame then busy-waits until 66 ms have passed since its
     * start, about 15 frames per second. Any Throwable ends the frame silently.
     */
    protected final void paint(Graphics target) {
        if (!initialized) {
            initScreenLayout();
            initialized = true;
            return;
        }
        try {
            int idx;
            int pixel;
            int rowStart;
            currentTickTime = nowMillis();
            // On platform type 3, a gap of more than 4 s since the previous frame is treated as a
            // suspension and pauses the game.
            if (currentTickTime - lastTickTime > 4000L && !paused && platformType == 3) {
                try {
                    this.pauseGame();
                } catch (Exception ex) {}
            }
            lastTickTime = nowMillis();
            paused = true;
            if (layoutMode == 3) {
                graphics = backBufferGraphics;
                graphics.setClip(0, 0, 176, 208);
            } else {
                graphics = target;
            }
            if (layoutMode == 4) {
                graphics.translate(screenOffsetX, 0);
            }
            // Key state must be folded in before the session reads input for this frame.
            updateKeyState();
            session.updateInput();
            session.renderFrame();
            if (layoutMode == 3) {
                // scale the 176x208 back buffer up by two in both directions
                backBuffer.getRGB(backPixels, 0, 176, 0, 0, 176, 208);
                // Each source row writes every pixel twice into the first 352 entries of its pair
                // of doubled rows, and arraycopy then duplicates that row into the second one.
                // Example: row 1 starts at 176 in backPixels and at 704 in scaledPixels, and its
                // copy lands at 1056.
                int row = 0;
                try {
                    while (row < 208) {
                        rowStart = row * 176;
                        int rowStart2 = rowStart * 4;
                        int pos = 0;
                        for (idx = 0; idx < 176; idx++) {
                            pixel = backPixels[rowStart + idx];
                            scaledPixels[rowStart2 + pos] = pixel;
                            scaledPixels[rowStart2 + pos + 1] = pixel;
                            pos += 2;
                        }
                        System.arraycopy(scaledPixels, rowStart2, scaledPixels, rowStart2 + 352, 352);
                        row++;
                    }
                } catch (ArrayIndexOutOfBoundsException ex) {
                }
                target.drawRGB(scaledPixels, 0, 352, 0, 0, 352, 416, false);
            } else if (layoutMode == 4) {
                // Removes the centring offset, then paints the side margins black across the full
                // view.
                graphics.translate(-screenOffsetX, 0);
                graphics.setClip(0, 0, LookupTables.viewWidth, LookupTables.viewHeight);
                graphics.setColor(0);
                graphics.fillRect(0, 0, screenOffsetX, LookupTables.viewHeight);
                graphics.fillRect(LookupTables.viewWidth - screenOffsetX, 0, screenOffsetX, LookupTables.viewHeight);
                
            }
            while (nowMillis() - currentTickTime < 66) {
                Thread.yield();
            }
            paused = false;
        } catch (Throwable ex) {
        }
    }

    /**
     * Last raw clock reading; 0 means the clock has not started.
     */
    static long baseTimeMillis;

    /**
     * Accumulated monotonic time, seeded with the first raw reading.
     */
    static long elapsedMillis;

    // monotonic clock: a backwards jump of the system time advances it by one second
    public static long nowMillis() {
        long currentTimeMillis = System.currentTimeMillis();
        if (baseTimeMillis == 0L) {
            baseTimeMillis = currentTimeMillis;
            elapsedMillis = currentTimeMillis;
        }
        // Forward steps add their real length; a backwards step adds 1000 ms instead. Example:
        // with a base of 5000, a reading of 4800 adds 1000 and makes 4800 the new base.
        if (currentTimeMillis - baseTimeMillis < 0L) {
            elapsedMillis += 1000L;
        } else {
            elapsedMillis += currentTimeMillis - baseTimeMillis;
        }
        baseTimeMillis = currentTimeMillis;
        return elapsedMillis;
    }

    /**
     * Event-thread callbacks that only record bits; the frame reads them in updateKeyState.
     */
    protected final void keyPressed(int keyCode) {
        recordKey(keyCode, true);
    }

    protected final void keyReleased(int keyCode) {
        recordKey(keyCode, false);
    }

    /**
     * Leaves the current colour set to black for any later drawing.
     */
    public static void fillBlackRect(int x, int y, int width, int height) {
        graphics.setColor(0);
        graphics.fillRect(x, y, width, height);
    }
}
