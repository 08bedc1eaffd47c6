/*
 * Implements the cleaner interface by handing both variants to CommonUtils: one strips every tag,
 * the other keeps only the listed ones.
 */
package com.cyrotia.utils;

import com.cyrotia.mtg.codec.IDaHtmlCleaner;

import java.util.List;

/**
 * Implements IDaHtmlCleaner by delegating both variants to CommonUtils.
 */
public class HtmlCleaner implements IDaHtmlCleaner {

	@Override
	public String clean(String in) {
		return CommonUtils.stripHtml(in);
	}

	@Override
	public String clean(String in, List<String> allowedTags) {
		return CommonUtils.sanitizeHtmlWithTags(in, allowedTags);
	}

}
