package com.cyrotia.mtg.model.mobile;

/**
 * An item shown as a labelled image: id, name and image.
 */
public interface ILabelledImage {

	String getId();

	void setId(String id);

	String getName();

	void setName(String name);

	String getImg();

	void setImg(String img);
}
