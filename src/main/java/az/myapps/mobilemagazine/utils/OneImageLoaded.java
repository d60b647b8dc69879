/*
 * cbType echoes the caller's tag, telling apart which requested image finished.
 */
package az.myapps.mobilemagazine.utils;

/**
 * Called by ImageCache for each image: loadedResult 0 when the file is there, 1 when the fetch
 * failed.
 */
public interface OneImageLoaded {
	void oneImageLoaded(int cbType, int loadedResult);
}
