// Stand-in for handmark pulltorefresh (com.handmark.pulltorefresh.library): the texts a loading header or footer shows.
package com.handmark.pulltorefresh.library;

public interface ILoadingLayout {
	/** Shown while the user pulls, before the pull is long enough. */
	void setPullLabel(CharSequence pullLabel);

	/** Shown while the list refreshes. */
	void setRefreshingLabel(CharSequence refreshingLabel);

	/** Shown once the pull is long enough that letting go refreshes. */
	void setReleaseLabel(CharSequence releaseLabel);
}
