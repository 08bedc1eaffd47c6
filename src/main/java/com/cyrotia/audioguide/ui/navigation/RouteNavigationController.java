/*
 * Shared logic for route-following states, all working on the presenter's RouteProgress: waypoint,
 * stop, step, segment ends, distances and mode. The mode also serves as the direction: MODE_ACTIVE
 * moves to the next waypoint and any other value to the previous one. Checks compare the last
 * stored location with segments and points through the locator. StepCounters give hysteresis, so
 * checkArrival, checkApproach and checkDeparture act only after repeated readings.
 */
package com.cyrotia.audioguide.ui.navigation;

import android.location.Location;

import com.cyrotia.audioguide.ui.playback.WalkRouteController;
import com.cyrotia.mtg.model.mobile.DirectionsStep;
import com.cyrotia.mtg.model.mobile.LatLng;
import com.cyrotia.mtg.model.mobile.RouteStop;
import com.cyrotia.mtg.model.mobile.Waypoint;

import java.util.Arrays;
import java.util.List;

/**
 * Контроллер отвечающий за манипуляцией с маршрутом
 */
public abstract class RouteNavigationController extends
		BaseNavigationController {

	/**
	 * Each state instance owns its own counters; counts are not shared between states.
	 */
	private StepCounters counters = new StepCounters();

	public RouteNavigationController(WalkRouteController presenter) {
		super(presenter);
	}

	protected static boolean isNonZero(double distance) {
		return distance != 0;
	}

	/**
	 * Returns false when the locator puts the location between the two points; otherwise it
	 * records them as the segment, sets currentDistance to the near radius and totalDistance to
	 * the far radius, and returns true.
	 */
	private boolean advanceSegment(LatLng currentPoint, LatLng nextPoint) {
		if (!isOutsideSegment(currentPoint, nextPoint))
			return false;

		((WalkRouteController) getPresenter()).progress.currentPoint = currentPoint;
		((WalkRouteController) getPresenter()).progress.nextPoint = nextPoint;

		setDistance(((WalkRouteController) getPresenter()).locator.getNearRadius());
		setTrackedValue(getTotalDistance());

		return true;
	}

	private boolean isOutsideSegment(LatLng first, LatLng last) {
		return !((WalkRouteController) getPresenter()).locator.isBetween(getLocation(),
				first, last);
	}

	private LatLng getCurrentPosition() {
		return getState().stop.getLocation();
	}

	private List<Waypoint> getWaypoints() {
		return getState().route.getWaypoints();
	}

	/**
	 * Выбирает точку маршрута в заданном направлении, переключает остановку
	 * <code>RouteStop</code> и подбирает текущий шаг и сегмент пути
	 *
	 * @param index
	 *            - направление движения по маршруту
	 */
	protected final void selectStep(int index) {
		// Index is treated as a direction and compared with mode constants; it is not a list
		// position.
		selectWaypoint(index);

		// The old stop is read before switching, so the current step is located within the old
		// leg.
		RouteStop stop = ((WalkRouteController) getPresenter()).progress.stop;
		if (((WalkRouteController) getPresenter()).progress.waypoint != null) {
			// MODE_IDLE selects the reverse stop and any other value the forward stop; a null
			// alternative keeps the old stop.
			if (index == RouteProgress.Mode.MODE_IDLE) {
				if (((WalkRouteController) getPresenter()).progress.waypoint
						.getRouteStopReverse() != null) {
					((WalkRouteController) getPresenter()).progress.stop = ((WalkRouteController) getPresenter()).progress.waypoint
							.getRouteStopReverse();
				}
			} else if (((WalkRouteController) getPresenter()).progress.waypoint
					.getRouteStop() != null) {
				((WalkRouteController) getPresenter()).progress.stop = ((WalkRouteController) getPresenter()).progress.waypoint
						.getRouteStop();
			}
		}

		DirectionsStep currentStep = ((WalkRouteController) getPresenter()).progress.step;
		int currentIndex = Arrays.asList(stop.getLeg().getSteps()).indexOf(
				currentStep);
		// Mirrors the position: with 5 steps and the current step at 1, this gives 5-1-1=3.
		int nextIndex = stop.getLeg().getSteps().length - currentIndex - 1;
		((WalkRouteController) getPresenter()).progress
				.setStep(((WalkRouteController) getPresenter()).progress.stop
						.getLeg().getSteps()[nextIndex]);

		DirectionsStep newStep = ((WalkRouteController) getPresenter()).progress.step;

		// Segment i runs from path[i-1], or from the step start when i is 1, to path[i]; the first
		// one advanceSegment accepts ends the method. A 4-point path tries i=1 and 2, then path[2]
		// to the end.
		for (int i = 1; i < newStep.getPath().length - 1; i++) {
			LatLng waypoint = newStep.getPath()[i];
			LatLng currentPoint = i == 1 ? newStep.getStartLocation() : newStep
					.getPath()[i - 1];
			if (advanceSegment(currentPoint, waypoint)) {
				((WalkRouteController) getPresenter()).progress
						.setStep(newStep);
				return;
			}
		}
		// начало => первая вершина, последняя вершина => finish
		boolean s1 = advanceSegment(
				newStep.getPath()[newStep.getPath().length - 2],
				newStep.getEndLocation());
		if (s1) {
			((WalkRouteController) getPresenter()).progress.setStep(newStep);
		}

	}

	@Override
	public void consume(Location location) {
		super.consume(location);
	}

	/**
	 * Countdown counters: a qualifying reading decrements one, it fires on reaching zero and is
	 * then reset to initialCount. With 2, the second qualifying reading fires.
	 */
	protected final class StepCounters {
		/** начальное значение счетчиков */
		private int initialCount;

		/**
		 * initialCount must be set first, because every reset copies it.
		 */
		private StepCounters() {
			initialCount = 2;
			resetIn();
			resetLeft();
			resetRight();

			currentCount = initialCount;

			resetOut();
		}

		private int currentCount;
		/**
		 * счетчик нахождения на сегменте маршрута
		 */
		int outCount;
		/** счетчик приближения вне радиуса startRadius */
		int inCount;
		/** отдаление по маршруту */
		int leftCount;
		/** приближение по маршруту */
		int rightCount;

		/**
		 * Сбросить счетчик нахождения на сегменте маршрута
		 */
		final void resetOut() {
			outCount = initialCount;
		}

		/**
		 * Сбросить количество приближения к точке маршрута
		 */
		final void resetIn() {
			inCount = initialCount;
		}

		/**
		 * Сбросить количество отдаления от точки маршрута
		 */
		final void resetLeft() {
			leftCount = initialCount;
		}

		/**
		 * Сбросить количество приближения к точке маршрута
		 */
		final void resetRight() {
			rightCount = initialCount;
		}
	}

	/**
	 * The segment ends at the second path point, or at the step end when the path has at most one
	 * point.
	 */
	protected final void setSegment(DirectionsStep newStep) {
		((WalkRouteController) getPresenter()).progress.currentPoint = newStep
				.getStartLocation();
		((WalkRouteController) getPresenter()).progress.nextPoint = newStep
				.getPath().length > 1 ? newStep.getPath()[1] : newStep
				.getEndLocation();
	}

	/**
	 * Counts readings nearer than progress.currentDistance while the user is more than
	 * endpointRadius from the step start; the firing reading flips mode between active and idle
	 * and returns true. Any other reading restarts the count, and currentDistance is left
	 * unchanged.
	 */
	protected final boolean checkApproach(double distance) {
		if (distance < ((WalkRouteController) getPresenter()).progress.currentDistance
				&& !isWithinRadius(
						((WalkRouteController) getPresenter()).progress.step
								.getStartLocation().getLat(),
						((WalkRouteController) getPresenter()).progress.step
								.getStartLocation().getLng(),
						((WalkRouteController) getPresenter()).endpointRadius)) {
			if (--counters.inCount <= 0) {
				counters.resetIn();
				((WalkRouteController) getPresenter()).progress.mode = ((WalkRouteController) getPresenter()).progress
						.isActive() ? RouteProgress.Mode.MODE_IDLE : RouteProgress.Mode.MODE_ACTIVE;
				return true;
			}
			return false;
		}
		counters.resetIn();
		return false;

	}

	protected final boolean isWithinRadius(double lat, double lng, double radius) {
		return ((WalkRouteController) getPresenter()).locator.distanceBetween(
				getLocation().getLatitude(), getLocation().getLongitude(), lat,
				lng) <= radius;
	}

	/**
	 * Index -1 or size makes List.get throw; isLastWaypoint detects exactly those two values.
	 */
	protected final Waypoint selectWaypoint(int index) {
		Waypoint wp = waypointAt(index);
		((WalkRouteController) getPresenter()).progress.waypoint = wp;
		return wp;

	}

	private Waypoint waypointAt(int index) {
		return getWaypoints().get(nextIndex(index));
	}

	/**
	 * With 3 waypoints and the current one at 2, MODE_ACTIVE gives 3 and any other mode gives 1.
	 */
	private int nextIndex(int direction) {
		int waypoint = getWaypoints().indexOf(
				((WalkRouteController) getPresenter()).progress.waypoint);
		return direction == RouteProgress.Mode.MODE_ACTIVE ? waypoint + 1 : waypoint - 1;
	}

	/**
	 * Growing distance counts down leftCount and then sets MODE_ACTIVE; shrinking distance counts
	 * down rightCount and then sets MODE_IDLE. Each direction resets the other counter, and an
	 * equal reading changes nothing. Returns true only on the reading that sets the mode.
	 */
	protected final boolean checkDeparture(double distance) {

		if (distance > ((WalkRouteController) getPresenter()).progress.currentDistance) {
			counters.resetRight();
			if (--counters.leftCount <= 0) {
				counters.resetLeft();
				((WalkRouteController) getPresenter()).progress.mode = RouteProgress.Mode.MODE_ACTIVE;
			} else {
				return false;
			}
		} else if (distance < ((WalkRouteController) getPresenter()).progress.currentDistance) {
			counters.resetLeft();
			if (--counters.rightCount <= 0) {
				counters.resetRight();
				((WalkRouteController) getPresenter()).progress.mode = RouteProgress.Mode.MODE_IDLE;
			} else {
				return false;
			}
		} else {
			return false;
		}
		return true;
	}

	protected final void setDistance(double distance) {
		((WalkRouteController) getPresenter()).progress.currentDistance = distance;
	}

	/**
	 * Taken from the locator's far radius, not from the route's own geometry.
	 */
	protected final double getTotalDistance() {
		return ((WalkRouteController) getPresenter()).locator.getFarRadius();
	}

	protected final void setTrackedValue(double f) {
		((WalkRouteController) getPresenter()).progress.totalDistance = f;
	}

	/**
	 * Counts readings inside the current segment; any reading outside restarts the count.
	 */
	protected final boolean checkArrival() {
		if (!isOutsideSegment(
				((WalkRouteController) getPresenter()).progress.currentPoint,
				((WalkRouteController) getPresenter()).progress.nextPoint)) {
			if (--counters.outCount <= 0) {
				counters.resetOut();
				return true;
			}
			return false;
		}
		counters.resetOut();
		return false;
	}

	/**
	 * currentDistance minus the near radius, zeroed unless its magnitude exceeds
	 * thresholdDistance: 30 against 20 gives 10 with threshold 5, and 0 with threshold 15.
	 */
	protected final double getStepDelta() {
		double expected = getTrackerDistance();
		double delta = ((WalkRouteController) getPresenter()).progress.currentDistance
				- expected;
		return Math.abs(delta) > ((WalkRouteController) getPresenter()).thresholdDistance ? delta
				: 0;
	}

	protected final double getTrackerDistance() {
		return ((WalkRouteController) getPresenter()).locator.getNearRadius();
	}

	/**
	 * True when one more move in the current mode would leave the list.
	 */
	protected final boolean isLastWaypoint() {
		int currentIndex = nextIndex(getState().mode);
		return (currentIndex == getWaypoints().size() || currentIndex == -1);
	}

	protected final boolean isAtCurrentLocation() {
		return isWithinRadius(getCurrentPosition().getLat(),
				getCurrentPosition().getLng(),
				((WalkRouteController) getPresenter()).routeStopNotificationDistance);
	}

	/**
	 * Returns the mode, not a position; ArrivalState passes it on as a direction.
	 */
	protected final int getCurrentIndex() {
		return ((WalkRouteController) getPresenter()).progress.mode;
	}

	protected final boolean isForward() {
		return ((WalkRouteController) getPresenter()).progress.isActive();
	}

	protected final boolean isBackward() {
		return !((WalkRouteController) getPresenter()).progress.isActive();
	}

	protected final RouteProgress getState() {
		return ((WalkRouteController) getPresenter()).progress;
	}

	protected final WalkRouteController getNavigator() {
		return (WalkRouteController) getPresenter();
	}

	protected final DirectionsStep[] getSteps2() {
		return getState().stop.getLeg().getSteps();
	}

	protected final DirectionsStep getCurrentStep() {
		return getState().step;
	}

	protected final void setReverseDistance() {
		this.getState().currentDistance = ((WalkRouteController) getPresenter()).locator
				.getHeading() * -1;
	}

}
