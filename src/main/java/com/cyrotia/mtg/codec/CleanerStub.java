package com.cyrotia.mtg.codec;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Fallback cleaner: removes HTML tags, keeping those whose names are allowed.
 */
public class CleanerStub implements IDaHtmlCleaner {

	private static final Pattern tagPattern = Pattern.compile("</?\\s*([a-zA-Z][a-zA-Z0-9]*)[^>]*>");

	@Override
	public String clean(String in) {
		return clean(in, null);
	}

	@Override
	public String clean(String in, List<String> allowedTags) {
		if (in == null) {
			return null;
		}
		Matcher m = tagPattern.matcher(in);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			boolean keep = allowedTags != null && allowedTags.contains(m.group(1).toLowerCase());
			m.appendReplacement(sb, keep ? Matcher.quoteReplacement(m.group()) : "");
		}
		m.appendTail(sb);
		return sb.toString();
	}
}
