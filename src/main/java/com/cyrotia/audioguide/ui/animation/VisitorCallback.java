/*
 * Receives a Visitor, either on its own or together with a boolean flag.
 */
package com.cyrotia.audioguide.ui.animation;

import com.cyrotia.model.Visitor;

public interface VisitorCallback {
	abstract void acceptVisitor(final Visitor visitor);
	abstract void acceptVisitorWithFlag(final Visitor visitor, final boolean flag);
}
