/*
 * Routes deep-link URIs to Helpshift screens, parking one link while no activity exists so
 * deferredHandleOpenUrl can replay it later.
 */
package com.sylarix.zoom3.lib;

import android.app.Activity;
import android.net.Uri;

import com.sylarix.lib.HelpshiftWrapper;
import com.sylarix.lib.Sylarix;

import java.util.List;

public class Marketing {

	/**
	 * Holds at most one parked link; a newer one overwrites it.
	 */
	private static Uri pendingDeferredLinkUri;

	public static void handleOpenUrl(Uri deeplinkUri) {
		if (deeplinkUri == null) return;

		Activity activity = Sylarix.getActivity();
		if (activity == null) {   // don't handle this link now and memorize for the future
			pendingDeferredLinkUri = deeplinkUri;
			return;
		}

		if ("wildscapes".equals(deeplinkUri.getScheme()) && "helpshift".equals(deeplinkUri.getHost())) {  // it's helpshift deeplink

			List<String> segments = deeplinkUri.getPathSegments();

			// One path segment opens an FAQ section, two open a single FAQ with contact-us
			// metadata, and other counts are ignored.
			if (segments.size() == 1)
				HelpshiftWrapper.showFaqSection(segments.get(0));

			else if (segments.size() == 2) {
				String customMetaDataJson = Utils.getHelpshiftFlowsContactUsJson();
				HelpshiftWrapper.showSingleFaq(segments.get(0), segments.get(1), customMetaDataJson);
			}
		}
	}

	public static void deferredHandleOpenUrl() {
		Uri deeplinkUri = pendingDeferredLinkUri;
		pendingDeferredLinkUri = null;   // do our best to handle this deeplink only once
		// If the activity is still missing, handleOpenUrl parks the link again.
		handleOpenUrl(deeplinkUri);
	}
}
