package com.zalvovan.uiview.contents;

/**
 * The notice page, sent the "Intro" command at the game's start and "InGame" in the game.
 */
public class Notice extends WebViewContents {

	protected Notice(String command) {
		super("noticeUrl", command);
	}

	public static class Intro extends Notice {
		public Intro() {
			super("Intro");
		}
	}

	public static class InGame extends Notice {
		public InGame() {
			super("InGame");
		}
	}
}
