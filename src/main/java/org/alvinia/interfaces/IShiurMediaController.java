/*
 * Actions a lesson media controller sends to its player: playback, seeking, sound, fullscreen, and
 * switching among the shiur, introduction and review videos.
 */
package org.alvinia.interfaces;

public interface IShiurMediaController {
	
	void toggleFavorite();
	void timeChanged(int time);
	void playPressed(int currentTime);
	void stopPressed();
	void repeatPressed();
	void toggleSound(boolean soundOn);
	void fullscreenPressed();
	void reviewPressed();
	void shiurPressed();
	void introductionPressed();
	void manDisplayPressed(boolean manHidden);

}
