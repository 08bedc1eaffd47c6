/*
 * Advances along the steps of the current leg on a location fix. When a later step exists, it
 * posts a StepChangeEvent, stores that step and sets its first segment. When the leg is done and
 * the user is near the stop, it resets through routeResetState and re-dispatches the location.
 * Otherwise it moves to the left or entered state by direction.
 */
package com.cyrotia.audioguide.ui.navigation;

import android.location.Location;

import com.cyrotia.audioguide.ui.event.StepChangeEvent;
import com.cyrotia.audioguide.ui.playback.WalkRouteController;
import com.cyrotia.mtg.model.mobile.DirectionsStep;

import java.util.Arrays;

/**
 * Контроллер отвечающий за перемещение между двумя шагами маршрута
 */
public final class NextStepState extends RouteNavigationController {

	public NextStepState(WalkRouteController presenter) {
		super(presenter);
	}

	/**
	 * Текущая позиция в массиве шагов
	 */
	private int stepIndex;

	/**
	 * A step missing from the leg yields 0, the first step.
	 */
	private int getNextStepIndex() {
		return Arrays.asList(getSteps2()).indexOf(getState().step) + 1;
	}

	@Override
	public final void consume(Location location) {
		super.consume(location);

		if (getNextStepIndex() >= getSteps2().length) {
			if (isAtCurrentLocation()) {
				this.stepIndex = 0;
				changeState(getNavigator().routeResetState);
				getNavigator().onLocation(location);
				return;
			}
		} else {
			this.stepIndex = getNextStepIndex();
			DirectionsStep newStep = getSteps2()[stepIndex];
			post(new StepChangeEvent(getState().step, newStep));
			getState().setStep(newStep);
			setSegment(newStep);
		}
		if (isForward()) {
			changeState(getNavigator().routeLeftState);
		} else {
			changeState(getNavigator().routeEnteredState);
		}
	}
}
