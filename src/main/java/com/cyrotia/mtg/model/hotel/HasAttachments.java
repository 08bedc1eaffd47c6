package com.cyrotia.mtg.model.hotel;

import java.util.List;

/**
 * An object that takes attached files.
 */
public interface HasAttachments {

	void addAttachment(String name, String fileMain, String fileShortcut, List<String> paths);
}
