/*
 * NetGame calls this once, after disconnecting, at the end of a net game.
 */
package Game;

/**
 * Told by NetGame when a net game has ended, so that the holder can drop it.
 */
public interface NetGameReleaseSourceListener {
	void releaseResource();
}
