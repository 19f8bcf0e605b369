// Stand-in for the handmark pull-to-refresh library (not served by any registry): the refresh header's label.
package com.handmark.pulltorefresh.library;

public interface ILoadingLayout {
	void setLastUpdatedLabel(CharSequence label);
}
