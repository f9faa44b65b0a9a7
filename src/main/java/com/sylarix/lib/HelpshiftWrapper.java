package com.sylarix.lib;

import com.helpshift.support.Support;

import java.util.HashMap;
import java.util.Map;

/**
 * Opens the help SDK's FAQ screens on the running game activity.
 */
public class HelpshiftWrapper {

    public static void showFaqSection(String section) {
        Support.showFAQSection(Sylarix.getActivity(), section);
    }

    /**
     * @param customMetadataJson Metadata handed on to the help SDK with the FAQ.
     */
    public static void showSingleFaq(String section, String faq, String customMetadataJson) {
        Map<String, Object> config = new HashMap<>();
        config.put("section", section);
        config.put("customMetadata", customMetadataJson);
        Support.showSingleFAQ(Sylarix.getActivity(), faq, config);
    }
}
