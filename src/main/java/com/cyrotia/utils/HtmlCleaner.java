package com.cyrotia.utils;

import com.cyrotia.mtg.codec.IDaHtmlCleaner;

import java.util.List;

/**
 * Implements IDaHtmlCleaner by delegating both variants to CommonUtils2.
 */
public class HtmlCleaner implements IDaHtmlCleaner {

	@Override
	public String clean(String in) {
		return CommonUtils2.stripHtml(in);
	}

	@Override
	public String clean(String in, List<String> allowedTags) {
		return CommonUtils2.sanitizeHtmlWithTags(in, allowedTags);
	}

}
