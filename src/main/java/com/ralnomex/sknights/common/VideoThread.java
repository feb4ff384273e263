/*
 * Runs a watch loop that samples every ten seconds whether the video view is playing. While
 * checking is on, it leaves the loop once playback has stopped or the end flag is set. setEnd and
 * setCheck steer it from outside.
 */
package com.ralnomex.sknights.common;

class VideoThread implements Runnable {

    BaseMainActivity main = null;
    UIVideoView uiView = null;
    /**
     * Read only while bCheck is true, so with checking off the loop keeps sleeping and sampling
     * and never exits.
     */
    boolean bEnd;
    boolean bCheck;

    public VideoThread(BaseMainActivity _main, UIVideoView _uiView) {
        uiView = _uiView;
        main = _main;
        bEnd = false;
        bCheck = true;
    }

    public void setEnd(boolean _bEnd) {
        bEnd = _bEnd;
    }

    public void setCheck(boolean _bCheck) {
        bCheck = _bCheck;
    }

    @Override
    public void run() {
        try {
            while (true) {
                // The first sample comes only ten seconds after start, so a stop before then is
                // seen late.
                Thread.sleep(10000);
                boolean isPlaying = uiView.isPlaying();
                if (bCheck == true) {
                    if (bEnd == true) {
                        break;
                    }
                    if (!isPlaying) {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                    }
                                });
                            }

                            private void runOnUiThread(Runnable runnable) {
                            }
                        }).start();
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
