package com.cyrotia.mtg.codec;

import java.util.List;

/**
 * Strips HTML from instruction text; the implementation is picked by {@link LoggerObtainer}.
 */
public interface IDaHtmlCleaner {

	String clean(String in);

	String clean(String in, List<String> allowedTags);
}
