/*
 * One method, the completion signal for a whole batch of image fetches.
 */
package az.myapps.mobilemagazine.utils;

/**
 * Called once every image that a catalog level or a product asked for has been fetched.
 */
public interface AllImagiesLoaded {
	void allImagiesLoaded();
}
