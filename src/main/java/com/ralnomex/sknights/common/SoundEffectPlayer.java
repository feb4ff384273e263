package com.ralnomex.sknights.common;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;

import java.io.IOException;
import java.util.ArrayList;

/**
 * 효과음 재생 클래스
 */

public class SoundEffectPlayer {

    private static final int INVALID_STREAM_ID = -1;
    private static final int INVALID_SOUND_ID = -1;
    private static final String TAG = "Cocos2dxSound";

    private final Context mContext;
    /**
     * Every player that has not yet completed or been stopped stays here. The list is the only way
     * to find a player from the session id returned by playEffect.
     */
    private final ArrayList<MediaPlayer> mPlayerList = new ArrayList<MediaPlayer>();

    private float mLeftVolume;
    private float mRightVolume;

    public SoundEffectPlayer(Context context) {
        mContext = context;
        mLeftVolume = 0.5f;
        mRightVolume = 0.5f;
    }

    /**
     * Linear search by audio session id. Returns null when no listed player matches, for example
     * after the effect completed and was removed.
     */
    private MediaPlayer getPlayer(int sessionId) {
        for (int i = 0; i < mPlayerList.size(); i++) {
            MediaPlayer player = mPlayerList.get(i);
            if (player.getAudioSessionId() == sessionId) {
                return player;
            }
        }
        return null;
    }

    /**
     * 효과음 재생
     *
     * @param path
     * @param isLoop
     * @return sessionId
     */
    public int playEffect(String path, boolean isLoop) {
        // Each call gets its own player, so effects can overlap. The returned session id is the
        // handle for stop, pause and resume. A path that cannot be opened gives INVALID_STREAM_ID.
        MediaPlayer mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(mContext, Uri.parse(path));

        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            mediaPlayer.release();
            return INVALID_STREAM_ID;
        } catch (SecurityException e) {
            e.printStackTrace();
            mediaPlayer.release();
            return INVALID_STREAM_ID;
        } catch (IllegalStateException e) {
            e.printStackTrace();
            mediaPlayer.release();
            return INVALID_STREAM_ID;
        } catch (IOException e) {
            e.printStackTrace();
            mediaPlayer.release();
            return INVALID_STREAM_ID;
        }

        // A finished non-looping effect removes and releases itself through this listener. A
        // looping one stays listed until it is stopped.
        mediaPlayer.setOnCompletionListener(new OnCompletionListener());
        mediaPlayer.setOnPreparedListener(new OnPreparedListener());
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setLooping(isLoop);
        // Volume is set before preparing, so the effect starts at the current level.
        mediaPlayer.setVolume(mLeftVolume, mRightVolume);
        // This returns at once. Playback begins in OnPreparedListener, not here.
        mediaPlayer.prepareAsync();

        // The session id is read before preparation finishes. The same id is what getPlayer later
        // matches against.
        int sessionId = mediaPlayer.getAudioSessionId();
        mPlayerList.add(mediaPlayer);
        return sessionId;
    }

    /**
     * 효과음 정지
     *
     * @param sessionId
     */
    public void stopEffect(int sessionId) {
        MediaPlayer player = getPlayer(sessionId);
        // An effect that already finished, or an unknown id, has no player left to stop.
        if (player == null) {
            return;
        }
        // Stop and unlist the player before release, because a released player cannot be used
        // again.
        player.stop();
        mPlayerList.remove(player);
        player.release();
    }

    /**
     * 효과음 일시 중지
     *
     * @param sessionId
     */
    public void pauseEffect(int sessionId) {
        MediaPlayer player = getPlayer(sessionId);
        if (player != null) {
            player.pause();
        }
    }

    /**
     * 효과음 재개
     *
     * @param sessionId
     */
    public void resumeEffect(int sessionId) {
        MediaPlayer player = getPlayer(sessionId);
        if (player != null) {
            player.start();
        }
    }

    /**
     * 실행중인 모든 효과음 일시 중지
     */
    public void pauseAllEffects() {
        for (int i = 0; i < mPlayerList.size(); i++) {
            MediaPlayer player = mPlayerList.get(i);
            player.pause();
        }
    }

    /**
     * 재생 일시 중지된 모든 효과음 재개
     */
    public void resumeAllEffects() {
        for (int i = 0; i < mPlayerList.size(); i++) {
            MediaPlayer player = mPlayerList.get(i);
            player.start();
        }
    }

    /**
     * 실행중 or 일시 중지된 모든 효과음 정지
     */
    public void stopAllEffects() {
        for (int i = 0; i < mPlayerList.size(); i++) {
            MediaPlayer player = mPlayerList.get(i);
            mPlayerList.remove(player);
            // 제거로 뒤 항목이 앞당겨지므로 같은 위치를 다시 확인
            i--;
            // The player is already out of the list, so it is stopped and released here.
            player.stop();
            player.release();
        }
    }

    /**
     * 좌우 효과음 볼륨 크기 반환
     *
     * @return
     */
    public float getEffectsVolume() {
        // Both channels are always set equal, so this returns that shared value. For example, 0.7
        // and 0.7 give 0.7.
        return (mLeftVolume + mRightVolume) / 2;
    }

    /**
     * 좌우 효과음 볼륨
     *
     * @param volume 0.0~1.0
     */
    public void setEffectsVolume(float volume) {
        // Clamp to the range 0.0 to 1.0. For example, 1.5 becomes 1.0 and -0.2 becomes 0.0.
        if (volume < 0.0f) {
            volume = 0.0f;
        }
        if (volume > 1.0f) {
            volume = 1.0f;
        }

        mLeftVolume = mRightVolume = volume;

        // Apply the new level to players already playing, not only to later ones.
        for (int i = 0; i < mPlayerList.size(); i++) {
            MediaPlayer player = mPlayerList.get(i);
            player.setVolume(mLeftVolume, mRightVolume);
        }
    }

    /**
     * 효과음에 사용된 리스트 비움
     */
    public void end() {
        // Every player is released, which also stops it, before the list is emptied. Session ids
        // from earlier playEffect calls no longer resolve after this.
        for (int i = 0; i < mPlayerList.size(); i++) {
            mPlayerList.get(i).release();
        }
        mPlayerList.clear();

        // Restore the same 0.5 default that the constructor sets.
        mLeftVolume = 0.5f;
        mRightVolume = 0.5f;
    }

    public class OnCompletionListener implements MediaPlayer.OnCompletionListener {
        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            // Remove before release, so the list never holds a released player.
            mPlayerList.remove(mediaPlayer);
            mediaPlayer.release();
        }
    }

    public class OnPreparedListener implements MediaPlayer.OnPreparedListener {
        @Override
        public void onPrepared(MediaPlayer mediaPlayer) {
            mediaPlayer.start();
        }
    }
}
