/*
 * Plays sound effects with one MediaPlayer per effect, kept in a list. Each player is identified
 * by its audio session id, which playEffect returns and the stop, pause and resume calls look up.
 * Playback starts once asynchronous preparation finishes, and a player that completes removes and
 * releases itself. A shared volume, clamped to 0 through 1, is applied to every listed player and
 * to each new one.
 */
package com.ralnomex.sknights;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;

import java.io.IOException;
import java.util.ArrayList;

public class SoundEffectPlayer {

    private static final int INVALID_SOUND_ID = -1;
    private static final int INVALID_STREAM_ID = -1;
    private static final String TAG = "Cocos2dxSound";

    private final Context mContext;

    /**
     * Runs when a non-looping effect ends; a looping player does not complete, so it stays listed
     * until stopped or ended.
     */
    public class OnCompletionListener implements MediaPlayer.OnCompletionListener {
        @Override
        public void onCompletion(MediaPlayer mp) {
            mPlayerList.remove(mp);
            mp.release();
        }
    }

    /**
     * playEffect returns before this fires, so the sound begins only after asynchronous
     * preparation.
     */
    public class OnPreparedListener implements MediaPlayer.OnPreparedListener {
        @Override
        public void onPrepared(MediaPlayer mp) {
            mp.start();
        }
    }


    /**
     * Both channels are always set together, so they hold the same value.
     */
    private float mLeftVolume;
    private float mRightVolume;

    /**
     * Players created by playEffect and not yet completed, stopped or ended, in creation order.
     */
    private final ArrayList<MediaPlayer> mPlayerList = new ArrayList<MediaPlayer>();

    public SoundEffectPlayer(Context pContext) {
        mContext = pContext;
        this.mLeftVolume = 0.5f;
        this.mRightVolume = 0.5f;
    }

    /**
     * Linear search that returns the first player with the given session id, or null. Calls with
     * an unknown id or -1 therefore do nothing.
     */
    private MediaPlayer getPlayer(int audiosessionID) {
        MediaPlayer mPlayer = null;
        final ArrayList<MediaPlayer> playerList = this.mPlayerList;
        final int playerCount = playerList.size();

        for (int i = 0; i < playerCount; i++) {
            mPlayer = playerList.get(i);
            if (mPlayer.getAudioSessionId() == audiosessionID) {
                break;
            } else {
                mPlayer = null;
            }
        }

        return mPlayer;
    }

    public int playEffect(final String pPath, final boolean pLoop) {
        int audioSessionID = INVALID_STREAM_ID;
        MediaPlayer mPlayer = new MediaPlayer();
        // A failed setDataSource is printed, the player is released and INVALID_STREAM_ID (-1)
        // is returned.
        try {
            mPlayer.setDataSource(mContext, Uri.parse(pPath));
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            mPlayer.release();
            return INVALID_STREAM_ID;
        } catch (SecurityException e) {
            e.printStackTrace();
            mPlayer.release();
            return INVALID_STREAM_ID;
        } catch (IllegalStateException e) {
            e.printStackTrace();
            mPlayer.release();
            return INVALID_STREAM_ID;
        } catch (IOException e) {
            e.printStackTrace();
            mPlayer.release();
            return INVALID_STREAM_ID;
        }

        mPlayer.setOnCompletionListener(new OnCompletionListener());
        mPlayer.setOnPreparedListener(new OnPreparedListener());

        // Stream type, looping and volume are set before prepareAsync, so they are in place when
        // the prepared listener starts playback.
        mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mPlayer.setLooping(pLoop);

        mPlayer.setVolume(this.mLeftVolume, this.mRightVolume);
        mPlayer.prepareAsync();

        // The session ID becomes the handle; INVALID_STREAM_ID (-1) is kept only when the path
        // could not be opened.
        audioSessionID = mPlayer.getAudioSessionId();

        // Listed right away so the returned id can be looked up before playback begins.
        this.mPlayerList.add(mPlayer);

        return audioSessionID;

    }

    /**
     * Stops, unlists and releases the player; its id is unknown afterwards.
     */
    public void stopEffect(final int pAudioSessionID) {
        MediaPlayer mPlayer = this.getPlayer(pAudioSessionID);

        if (mPlayer != null) {
            mPlayer.stop();
            this.mPlayerList.remove(mPlayer);
            mPlayer.release();
        }
    }

    public void pauseEffect(final int pStreamID) {
        MediaPlayer mPlayer = this.getPlayer(pStreamID);
        if (mPlayer != null) {
            mPlayer.pause();
        }
    }

    public void resumeEffect(final int pAudioSessionID) {
        MediaPlayer mPlayer = this.getPlayer(pAudioSessionID);
        if (mPlayer != null) {
            mPlayer.start();
        }
    }

    public void pauseAllEffects() {
        MediaPlayer mPlayer = null;
        final ArrayList<MediaPlayer> playerList = this.mPlayerList;
        final int playerCount = playerList.size();

        for (int i = 0; i < playerCount; i++) {
            mPlayer = playerList.get(i);
            mPlayer.pause();
        }
    }

    public void resumeAllEffects() {
        MediaPlayer mPlayer = null;
        final ArrayList<MediaPlayer> playerList = this.mPlayerList;
        final int playerCount = playerList.size();

        for (int i = 0; i < playerCount; i++) {
            mPlayer = playerList.get(i);
            mPlayer.start();
        }
    }

    public void stopAllEffects() {
        MediaPlayer mPlayer = null;
        final ArrayList<MediaPlayer> playerList = this.mPlayerList;

        // Always takes the first entry and removes it before stopping, so the loop ends once the
        // list is empty.
        while (!playerList.isEmpty()) {
            mPlayer = playerList.get(0);
            this.mPlayerList.remove(mPlayer);

            mPlayer.stop();
            mPlayer.release();
        }
    }


    /**
     * Average of the two channels, which equals the last value set, e.g. 0.5 after construction or
     * end.
     */
    public float getEffectsVolume() {
        return (this.mLeftVolume + this.mRightVolume) / 2;
    }

    public void setEffectsVolume(float pVolume) {

        // Clamps to 0 through 1, e.g. 1.4 becomes 1.0 and -0.2 becomes 0.0.
        if (pVolume < 0.0f) {
            pVolume = 0.0f;
        }

        if (pVolume > 1.0f) {
            pVolume = 1.0f;
        }

        MediaPlayer mPlayer = null;

        this.mRightVolume = pVolume;
        this.mLeftVolume = pVolume;


        final ArrayList<MediaPlayer> playerList = this.mPlayerList;
        final int playerCount = playerList.size();

        for (int i = 0; i < playerCount; i++) {
            mPlayer = playerList.get(i);
            mPlayer.setVolume(this.mLeftVolume, this.mRightVolume);
        }
    }

    public void end() {
        // Releases every player, which also stops it, drops the references and resets the volume
        // to 0.5.
        for (int i = 0; i < this.mPlayerList.size(); i++) {
            this.mPlayerList.get(i).release();
        }
        this.mPlayerList.clear();

        this.mLeftVolume = 0.5f;
        this.mRightVolume = 0.5f;
    }
}
